/*
 * An ImageView drawn through mtx that the user drags with one finger and pinch-zooms with two. At
 * the start of each gesture mtx is copied into savedMtx, and every move rebuilds mtx from that
 * copy plus the offset or scale since the start, so changes do not compound event by event.
 * setImageDrawable resets mtx to show a new drawable at its own size, centred against the parent
 * RelativeLayout.
 */
package com.ObriLor.MistMistIt.GalleryUtls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PinchableImageView extends ImageView
{

	Matrix mtx = new Matrix();
	Matrix savedMtx = new Matrix();
	   
	   static final int NONE = 0;
	   static final int DRAG = 1;
	   static final int ZOOM = 2;
	   int mode = NONE;
	   
	   PointF start = new PointF();
	   PointF mid = new PointF();
	   float oldDist;
	public PinchableImageView(Context pCtx) 
	{
		super(pCtx);
		
		setScaleType(ImageView.ScaleType.MATRIX);
		
		setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent evt)
			{
				switch (evt.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_DOWN:
					savedMtx.set(mtx);
					start.set(evt.getX(), evt.getY());
					mode = DRAG;
					break;
					
					case MotionEvent.ACTION_POINTER_DOWN:
					// At 5 pixels or less no zoom starts, which keeps the later newDist/oldDist
					// division away from a divisor near zero.
					oldDist = spacing(evt);
					if (oldDist > 5f) 
					{
				    	savedMtx.set(mtx);
				    	midPoint(mid, evt);
				        mode = ZOOM;
				    }
					break;
					
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
				    // Lifting any finger ends the gesture, so moving the finger that remains does
				    // nothing until the next down event.
				    mode = NONE;
				    break;
				    
					case MotionEvent.ACTION_MOVE:
						
				    if (mode == DRAG) 
				    {
				        mtx.set(savedMtx);
				        mtx.postTranslate(evt.getX() - start.x, evt.getY() - start.y);
				    } 
				    else if (mode == ZOOM) 
				    {
				       float newDist = spacing(evt);
				       if (newDist > 5f) 
				       {
				          mtx.set(savedMtx);
				          // Example: fingers 100 pixels apart at the start and 150 now give scale
				          // 1.5 around the starting midpoint.
				          float scale = (newDist / oldDist);
				          mtx.postScale(scale, scale, mid.x, mid.y);
				       }
				    }
					break;
				}
				setImageMatrix(mtx);
				// Returning true consumes the event, so the view keeps receiving the rest of the
				// gesture.
				return true;
			}
		});
	}
	
	@Override
	public void setImageDrawable(Drawable newDr) 
	{
		super.setImageDrawable(newDr);
		
		// Needs a non-null drawable and a RelativeLayout parent, or this throws. The target
		// rectangle has the drawable's own size, so the mapping only moves it: for a 400x300 view
		// and a 200x100 drawable, viewRect is (100,100) to (300,200).
		RectF drawableRect = new RectF(0, 0, newDr.getIntrinsicWidth(), newDr.getIntrinsicHeight());
		RectF viewRect = new RectF(
						getWidth()/2-newDr.getIntrinsicWidth()/2, 
						getHeight()/2-newDr.getIntrinsicHeight()/2, 
						getWidth()/2+newDr.getIntrinsicWidth()/2, 
						getHeight()/2+newDr.getIntrinsicHeight()/2
					);
		mtx.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
		// viewRect already centres the image in the view, so this only moves the view's centre onto
		// the parent's: the whole way while the view is not laid out yet and has no size.
		mtx.postTranslate( (((RelativeLayout)getParent()).getWidth()-getWidth())/2,(((RelativeLayout)getParent()).getHeight()-getHeight())/2);
		setImageMatrix(mtx);
	}
	
	
	/**
	 * Distance between the first two pointers, so the event must carry at least two.
	 */
	private float spacing(MotionEvent evt) 
	{
	   float x = evt.getX(0) - evt.getX(1);
	   float y = evt.getY(0) - evt.getY(1);
	   return FloatMath.sqrt(x * x + y * y);
	}
	
	private void midPoint(PointF pnt, MotionEvent evt) 
	{
	   float x = evt.getX(0) + evt.getX(1);
	   float y = evt.getY(0) + evt.getY(1);
	   pnt.set(x / 2, y / 2);
	}
}
