/*
 * Shows a spinner while a background thread downloads one image from a URL, then shows that image,
 * or the launcher icon for any other message. getDrawableFromUrl first decodes the stream as it
 * is; if that throws, it fetches the URL twice more, once to read only the bounds and once to
 * decode a subsampled bitmap, and last falls back to the shared default drawable. The worker sets
 * mDrawable and posts a message, and the handler callback applies it and swaps the spinner for the
 * image.
 */
package com.ObriLor.MistMistIt.GalleryUtls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ObriLor.MistMistIt.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LoaderImageView extends LinearLayout
{

	private Drawable mDrawable;
	private ImageView mImage;
	private ProgressBar mSpinner;
	private Context mContext;
	/**
	 * Static and shared by all instances; each constructor replaces it.
	 */
	private static Drawable defDrawable;
	private String theUrl;
	
	public static final int COMPLETE=0;
	public static final int FAILED=1;
	
	/**
	 * Position given to the constructor.
	 */
	int thePos;
	
	public LoaderImageView(Context context, Handler handle, int pPos, AttributeSet attrSet)
	{		
		super(context,attrSet);
		
		defDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
		// Reads the image attribute with no namespace; if it is missing, the view keeps its
		// spinner and no download starts.
		String imageUrl = attrSet.getAttributeValue(null,"image");
		thePos=pPos;
		instantiate(context,imageUrl);
	}
	
	public LoaderImageView(Context context, Handler handle, int pPos, String path)
	{		
		super(context);

		thePos=pPos;
		defDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
		instantiate(context, path);
	}
	
	private void instantiate(Context context, String imageUrl) 
	{
		setGravity(Gravity.CENTER);
		
		theUrl=imageUrl;
		
		mContext = context;
        mImage = new ImageView(mContext);
        mImage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mSpinner = new ProgressBar(mContext);
        mSpinner.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSpinner.setIndeterminate(true);
        
        addView(mSpinner);
        addView(mImage);
        
        if(imageUrl!=null)
        	setImageDrawable(imageUrl);
	}
	
	public void setImageDrawable(final String imageUrl)
	{
		// Reset so the field does not keep the previous image while the new one loads.
		mDrawable = null;
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		new Thread()
		{
			public void run() 
			{
				try  
				{
					mDrawable = getDrawableFromUrl(imageUrl);
					imageLoadedHandler.sendEmptyMessage(COMPLETE);
		        } 
				catch (MalformedURLException e) 
		        {
					imageLoadedHandler.sendEmptyMessage(FAILED);
		        }
				catch (IOException e) 
		        {
					imageLoadedHandler.sendEmptyMessage(FAILED);
		        }
			}
			
		}.start();
	}
	
	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException
	{
		Drawable drawable=null;
		try
		{
			java.io.InputStream stream = (java.io.InputStream)new URL(url).getContent();
			drawable=Drawable.createFromStream(stream, "name");
			stream.close();
		}
		catch(Exception err)
		{
			err.printStackTrace();
			try
			{
				final int REQUIRED_SIZE=70;
			    int scale=1;
			    BitmapFactory.Options o = new BitmapFactory.Options();
			    // This first pass fills only the dimensions in o and allocates no bitmap.
			    o.inJustDecodeBounds = true;
		        java.io.InputStream stream = (java.io.InputStream)new URL(url).getContent();
		        BitmapFactory.decodeStream(stream, null, o);
		        stream.close();
		     
				    // pick a power-of-two sample size that keeps both sides at least REQUIRED_SIZE
				    while(o.outWidth/scale/2>=REQUIRED_SIZE && o.outHeight/scale/2>=REQUIRED_SIZE)
				        scale*=2;
				    
		        // Example: a 500x400 image goes to scale 2 (125 and 100 both reach 70), then to 4,
		        // where 500/4/2 is 62 and the loop stops, so the bitmap decodes at about 125x100.
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize=scale;
		        stream = (java.io.InputStream)new URL(url).getContent();
		        Bitmap temp= BitmapFactory.decodeStream(stream, null, o2);
		        stream.close();
		        drawable= new BitmapDrawable(temp);
	        }
	        catch(Exception err2)
	        {
	        	err2.printStackTrace();
	        	drawable=defDrawable;
	        }
		}
		return drawable;
    }
	
	/**
	 * Returns what the inner ImageView shows, not mDrawable, so until the handler applies a load
	 * it is whatever was shown before, null at first.
	 */
	public Drawable getDrawable()
	{
		return mImage.getDrawable();
	}
	
	/**
	 * Any code other than COMPLETE, including FAILED, shows the launcher icon, and in both cases
	 * the image then replaces the spinner.
	 */
	private final Handler imageLoadedHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case COMPLETE:
					mImage.setImageDrawable(mDrawable);
				break;
				
				default:
					mImage.setImageResource(R.drawable.ic_launcher);
				break;
			}
			mImage.setVisibility(View.VISIBLE);
			mSpinner.setVisibility(View.GONE);
			return true;
		}
	});
	
	public void setScaleType(ImageView.ScaleType pType) 
	{
		mImage.setScaleType(pType);
	}
	
	public String getUrl()
	{
		return theUrl;
	}
}
