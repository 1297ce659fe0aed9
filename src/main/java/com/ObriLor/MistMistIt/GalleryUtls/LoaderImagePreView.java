/*
 * Shows a spinner while a background thread downloads three preview frames for a video id from
 * i.ytimg.com, then shows an image that cycles through those frames. The worker thread only fills
 * mDrawable1 to mDrawable3 and posts COMPLETE or FAILED to imageLoadedHandler, which makes all
 * view changes on the thread that created the view. After COMPLETE, each ROTATE message shows the
 * next frame and posts the next ROTATE, so one delayed message keeps the cycle going. The id also
 * builds the watch link that getUrl returns.
 */
package com.ObriLor.MistMistIt.GalleryUtls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ObriLor.MistMistIt.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class LoaderImagePreView extends LinearLayout
{

	/**
	 * The loader thread fills these before it posts COMPLETE, and the handler reads them each time
	 * it shows a frame.
	 */
	public Drawable mDrawable1 = null, mDrawable2 = null, mDrawable3 = null;
	private ImageView mImage;
	private ProgressBar mSpinner;
	private Context mContext;
	private String theUrl;
	/**
	 * Static, so every instance shares it and each constructor overwrites it; the static
	 * getDrawableFromUrl falls back to it.
	 */
	private static Drawable defDrawable;
	
	/**
	 * Index of the frame on screen, 1 to 3; ROTATE reads it to pick the next frame.
	 */
	private int showing = 1;
	public String videoId="";
	
	/**
	 * Delay in milliseconds between frame changes.
	 */
	private final static int RITARDO = 2500;
	public static final int COMPLETE = 0;
	public static final int FAILED = 1;
	public static final int ROTATE = 46;

	public LoaderImagePreView(Context context, AttributeSet attrSet)
	{		
		super(context,attrSet);
		
		defDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
		// Reads the image attribute with no namespace; when it is absent the id is null and no
		// download starts.
		String imageUrl = attrSet.getAttributeValue(null,"image");
		
		instantiate(context,imageUrl);
	}
	
	public LoaderImagePreView(Context context, String path)
	{		
		super(context);		
		defDrawable = context.getResources().getDrawable(R.drawable.ic_launcher);
		instantiate(context, path);		
	}
	
	/**
	 * The spinner is added before the image, so with centred gravity it shows alone while the
	 * image is GONE.
	 */
	private void instantiate(Context context, String imageUrl) 
	{
		setGravity(Gravity.CENTER);
		videoId=imageUrl;
		theUrl="http://www.youtube.com/watch?v="+imageUrl;
		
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
	
	/**
	 * Each call starts its own thread, and the three frames load one after another, so COMPLETE is
	 * posted only after all three fetches have returned.
	 */
	public void setImageDrawable(final String imageUrl)
	{
		mSpinner.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		new Thread()
		{
			public void run() 
			{
				try  
				{
					Log.e("DRAWABLE", "http://i.ytimg.com/vi/"+imageUrl+"/1.jpg");
					Log.e("DRAWABLE", "http://i.ytimg.com/vi/"+imageUrl+"/2.jpg");
					Log.e("DRAWABLE", "http://i.ytimg.com/vi/"+imageUrl+"/3.jpg");
					mDrawable1 = getDrawableFromUrl("http://i.ytimg.com/vi/"+imageUrl+"/1.jpg");
					mDrawable2 = getDrawableFromUrl("http://i.ytimg.com/vi/"+imageUrl+"/2.jpg");
					mDrawable3 = getDrawableFromUrl("http://i.ytimg.com/vi/"+imageUrl+"/3.jpg");
					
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
	
	/**
	 * Any exception while fetching or decoding returns the shared default drawable instead of
	 * propagating.
	 */
	private static Drawable getDrawableFromUrl(String url) throws IOException, MalformedURLException
	{
		Drawable drawable=null;
		try
		{
			java.io.InputStream stream = (java.io.InputStream)new URL(url).getContent();
			drawable=Drawable.createFromStream(stream, "name");
			stream.close();
		}
		catch(Exception e)
		{
			drawable=defDrawable;
		}
		return drawable;
    }
	
	private final Handler imageLoadedHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case COMPLETE:
					mImage.setImageDrawable(mDrawable1);
					showing=1;
					mSpinner.setVisibility(View.GONE);
					mImage.setVisibility(View.VISIBLE);
					
					// COMPLETE starts the rotation chain, and each ROTATE then posts the next one.
					imageLoadedHandler.sendEmptyMessageDelayed(ROTATE, RITARDO);
					
				break;
				
				case FAILED:
					mImage.setImageResource(R.drawable.ic_launcher);					
				break;
				
				case ROTATE:

					// A preview taken off the screen ends the chain; onAttachedToWindow starts it
					// again.
					if (getWindowToken() == null)
						return;

					// cycle through the three preview frames
					switch(showing)
					{
						// Frame 1 moves to frame 2, case 2 moves to 3 and case 3 goes back to 1,
						// each posting one new ROTATE so exactly one stays pending.
						case 1:
							mImage.setImageDrawable(mDrawable2);
							showing++;
							imageLoadedHandler.sendEmptyMessageDelayed(ROTATE, RITARDO);
						return;
						
						case 2:
							mImage.setImageDrawable(mDrawable3);
							showing++;
							imageLoadedHandler.sendEmptyMessageDelayed(ROTATE, RITARDO);
						return;
						
						case 3:
							mImage.setImageDrawable(mDrawable1);
							showing=1;
							
							imageLoadedHandler.sendEmptyMessageDelayed(ROTATE, RITARDO);
						return;

						default:
						return;
					}
			}
		}
	};

	/**
	 * A spinner that is still visible means COMPLETE has not run, so there is nothing to cycle;
	 * the hasMessages check keeps a second chain from running beside a pending one, which would
	 * change frames twice as often.
	 */
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Back on the screen, a loaded preview cycles its frames again.
		if (mSpinner.getVisibility() == View.GONE && !imageLoadedHandler.hasMessages(ROTATE))
			imageLoadedHandler.sendEmptyMessageDelayed(ROTATE, RITARDO);
	}

	public void setScaleType(ImageView.ScaleType pType) 
	{
		mImage.setScaleType(pType);
	}
	
	/**
	 * Returns the watch link built from the id in instantiate.
	 */
	public String getUrl()
	{
		return theUrl;
	}
}
