/*
 * Draws one bitmap that the user can zoom with a pinch and pan with a drag, and cuts out the part
 * in view. setImageBitmap stores the bitmap and sets needsFit; the next onDraw computes fitScale,
 * the smallest scale at which the bitmap covers the whole view, and each draw raises scaleFactor
 * to at least that and clamps the pan to the bitmap's edges. onTouchEvent feeds ScaleListener,
 * which changes scaleFactor, and moves posX and posY on drags. cropBitmap reads the same scale,
 * pan and view size, the last taken from onSizeChanged, to cut out the visible region.
 */
package com.evnonex.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PanZoomView extends View {
	public ScaleGestureDetector scaleDetector;
	/**
	 * Canvas scale used in onDraw; ScaleListener keeps it within 0.1 to 5, and onDraw raises it to
	 * at least fitScale.
	 */
	public float scaleFactor = 1.f;
	
	public float getScaleFactor() {
		return scaleFactor;
	}

	public float getPosX() {
		return posX;
	}

	public float getPosY() {
		return posY;
	}

	public float getViewHeight() {
		return viewHeight;
	}

	public float getViewWidth() {
		return viewWidth;
	}

	/**
	 * Pan offset in bitmap units, at most 0 once onDraw has clamped it; the bitmap ends up shifted
	 * by twice this value, as onDraw and cropBitmap show.
	 */
	public float posX = 0.f;
	public float posY = 0.f;
	
	public float viewHeight;
	public float viewWidth;
	
	/**
	 * Scale at which the bitmap just covers the view, recomputed in onDraw while needsFit is set.
	 */
	public float fitScale;
	
	/**
	 * Set by setImageBitmap so the next draw fits the new bitmap; cleared once a bitmap with
	 * nonzero size has been fitted.
	 */
	public boolean needsFit = true;
	
	public boolean panEnabled = true;
	public boolean zoomEnabled = true;
	
	public float lastTouchX;
	public float lastTouchY;
	public Bitmap image;
	
	/**
	 * Pointer whose movement drives panning; INVALID_POINTER_ID between gestures.
	 */
	public int activePointerId = MotionEvent.INVALID_POINTER_ID;
	
	public PanZoomView(Context context) {
		super(context);
        initDetector();
	}
	
	public PanZoomView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    initDetector();
	}
	
	public PanZoomView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    initDetector();
	}
	
	public final void initDetector() {
		// Called by every constructor, so onTouchEvent can use the detector without a null check.
		scaleDetector = new ScaleGestureDetector(this.getContext(), this.new ScaleListener());
	}

	
	
	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}
	
	public Bitmap getBitmap() {
		return getImageBitmap();
	}

	public Bitmap getCroppedBitmap() {
		// Sizes of 0 mean no rescale, so the region comes back at bitmap resolution.
		return cropBitmap(0, 0);
	}
	
	public Bitmap getImageBitmap() {
		return image;
		
	}
	
	public BitmapDrawable getImageDrawable() {
		// Wraps the current bitmap in a new drawable on each call.
		return new BitmapDrawable(getContext().getResources(), image);
	}

	public BitmapDrawable getDrawable() {
		return getImageDrawable();
	}

	public void setImageDrawable(Drawable imageDrawable) {
		// Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException
		// here.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
		setImageBitmap(bitmapDrawable.getBitmap());
	}

	public void setImageBitmap(Bitmap bitmap) {
		// A new bitmap discards the old zoom and pan; needsFit makes the next onDraw compute a fit
		// for it.
		image = bitmap;
		resetScale();
		resetPan();
		needsFit  = true;
		invalidate();
	}
	
	public void resetScale() {
		scaleFactor = 1.f;
	}

	public void resetPan() {
		posX = 0.f;
		posY = 0.f;
	}

	@Override
	public void onDraw(Canvas canvas) {		
		if(image == null) {
			super.onDraw(canvas);
			return;
		}
		
		if (needsFit ) {
			if(image.getHeight() > 0 && image.getWidth() > 0) {
				// Example: a 1000 by 500 view and a 2000 by 2000 bitmap give max(0.5, 0.25) = 0.5,
				// so the bitmap shows 1000 by 1000, filling the width and overflowing the height.
				scaleFactor = fitScale = Math.max(viewWidth / image.getWidth(), viewHeight / image.getHeight());
				posX = posY = 0.f;
				needsFit = false;
			}
		}
		
		// Zooming out past the fit is undone at the next draw, so the bitmap still covers the
		// view.
		scaleFactor = Math.max(scaleFactor , fitScale);
		// The pan stays within the image. The view shows bitmap x from -2 * posX to
		// -2 * posX + viewWidth / scaleFactor (see below), so posX is kept between
		// (viewWidth / scaleFactor - imageWidth) / 2 and 0, and posY likewise.
		posX = Math.max(Math.min(posX, 0), (viewWidth / scaleFactor - image.getWidth()) / 2);
		// With the numbers above, posX is held at (2000 - 2000) / 2 = 0 and posY between (1000 -
		// 2000) / 2 = -500 and 0.
		posY = Math.max(Math.min(posY, 0), (viewHeight / scaleFactor - image.getHeight()) / 2);
		
		canvas.save();

		// Scaling first and translating second keeps posX in bitmap units; drawing at posX again
		// after the translate puts the bitmap's corner at 2 * posX, the doubling the pan and crop
		// math relies on.
		canvas.scale(scaleFactor, scaleFactor);
		canvas.translate(posX, posY);
			
		super.onDraw(canvas);
		canvas.drawBitmap(image, posX , posY , null);
				
		canvas.restore();
	}
	
    public Bitmap cropBitmap(int newSizeX, int newSizeY) {
    	// Example: posX -100, scaleFactor 2 and a view 800 wide give viewX 200 and sizeX 400, the
    	// 400 bitmap columns the view shows. The cast truncates before doubling, so viewX is
    	// always even.
    	int viewX = (int) (posX * -1) * 2;
    	int viewY = (int) (posY * -1) * 2;
    	int sizeX = (int) (viewWidth / scaleFactor);
    	int sizeY = (int) (viewHeight / scaleFactor);
    	// onDraw keeps the pan within the image, so this region does not extend past the image
    	// bounds, where Bitmap.createBitmap would throw IllegalArgumentException.
    	Bitmap bitmap = Bitmap.createBitmap(image, viewX, viewY, sizeX, sizeY);
    	// Only two positive target sizes trigger rescaling; otherwise the crop is returned as cut.
    	if(newSizeX > 0 && newSizeY > 0) return Bitmap.createScaledBitmap(bitmap, newSizeX, newSizeY,true);
    	return bitmap;
    }
    

	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // These sizes feed fitScale, the pan limits and cropBitmap.
	    viewHeight = h;
	    viewWidth = w;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event first, so isInProgress below reflects the current
		// gesture.
		if(zoomEnabled) scaleDetector.onTouchEvent(event);
		
		if(panEnabled) {
		
		final int action = event.getAction();
	    switch (action & MotionEvent.ACTION_MASK) {
	    case MotionEvent.ACTION_DOWN: {
	        final float x = event.getX();
	        final float y = event.getY();

	        lastTouchX = x;
	        lastTouchY = y;

	        // Save the ID of this pointer.
	        activePointerId = event.getPointerId(0);
	        break;
	    }

	    case MotionEvent.ACTION_MOVE: {
	        // Find the index of the active pointer and fetch its position.
	        final int pointerIndex = event.findPointerIndex(activePointerId);
	        final float x = event.getX(pointerIndex);
	        final float y = event.getY(pointerIndex);

	        // Calculate the distance moved.
	        final float dx = x - lastTouchX;
	        final float dy = y - lastTouchY;

	        // Panning pauses during a pinch, but lastTouch is still updated, so the image does not
	        // jump when the pinch ends.
	        if(!scaleDetector.isInProgress()) {
		        // Divided by twice the scale because the bitmap is drawn at 2 * posX in bitmap
		        // units and then scaled: a finger moving 100 pixels at scale 2 adds 25 to posX,
		        // shifting the bitmap 2 * 25 * 2 = 100 pixels.
		        posX += dx / (scaleFactor * 2);
		        posY += dy / (scaleFactor * 2);
		        
				invalidate();
	        }

	        // Remember this touch position for the next move event.
	        lastTouchX = x;
	        lastTouchY = y;

	        break;
	    }

	    case MotionEvent.ACTION_UP: {
	        activePointerId = MotionEvent.INVALID_POINTER_ID;
	        break;
	    }

	    case MotionEvent.ACTION_CANCEL: {
	        activePointerId = MotionEvent.INVALID_POINTER_ID;
	        break;
	    }

	    case MotionEvent.ACTION_POINTER_UP: {
	        // Index of the lifted pointer, taken from the action's pointer-index bits.
	        final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	        final int pointerId = event.getPointerId(pointerIndex);
	        if (pointerId == activePointerId) {
	            // This was our active pointer going up. Choose a new
	            // active pointer and adjust accordingly.
	            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
	            lastTouchX = event.getX(newPointerIndex);
	            lastTouchY = event.getY(newPointerIndex);
	            activePointerId = event.getPointerId(newPointerIndex);
	        }
	        break;
	    }
	    }       
		}
	    // Consumes every event so the view keeps receiving the rest of the gesture.
	    return true;
	}
	
	
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Multiplies by the detector's ratio of the current finger span to the previous one.
			scaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

			invalidate();
			return true;
		}

	}
	
	public void setPanEnabled(boolean panEnabled) {
		this.panEnabled = panEnabled;
	}
	
	public void setZoomEnabled(boolean zoomEnabled) {
		this.zoomEnabled = zoomEnabled;
	}

}
