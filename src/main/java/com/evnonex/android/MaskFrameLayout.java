package com.evnonex.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame layout that masks its drawn content with a mask drawable.
 */
public class MaskFrameLayout extends FrameLayout {

	public Drawable maskDrawable = null;
	public Bitmap maskBitmap = null;
	public PorterDuffXfermode maskXfermode = null;
	public Bitmap cachedMask = null;

	public MaskFrameLayout(Context context) {
		super(context);
		maskPaint = initPaint();
	}

	public MaskFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every constructor creates maskPaint; while it is null dispatchDraw draws without a mask.
		maskPaint = initPaint();
	}

	public MaskFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maskPaint = initPaint();
	}

	public Paint maskPaint = null;

	/**
	 * The paint object for bit masking with PIXEL In Out
	 */
	public final Paint initPaint() {
		maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
		Paint newPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A software layer makes the Xfermode blend with this view's own drawn pixels.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		newPaint.setXfermode(maskXfermode);
		return newPaint;
	}

	/**
	 * Render the mask drawable into bitmap
	 */
	public final Bitmap renderMask(Drawable maskDrawable) {
		if (null != maskDrawable) {
			try {
				// Before measurement this returns null. dispatchDraw then tries again on the next
				// draw because maskBitmap is still null.
				if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0) {
					if (cachedMask != null && !cachedMask.isRecycled()) {
						cachedMask.recycle();
						cachedMask = null;
					}
					// ARGB_8888 uses 4 bytes per pixel, so 1080x1080 takes about 4.7 MB. The
					// bitmap that was returned is also cachedMask, so it is recycled on the next
					// render.
					cachedMask = Bitmap.createBitmap(this.getMeasuredWidth(),
							this.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvasMask = new Canvas(cachedMask);
					maskDrawable.setBounds(0, 0, this.getMeasuredWidth(), this
							.getMeasuredHeight());
					maskDrawable.draw(canvasMask);
					return cachedMask;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.gc();
				return null;
			}
		}

		return null;
	}

	/*
	 * Dispatches the draw call to the frame layout, and masks the results.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The mask is rendered again when the view's size no longer matches it.
		if (maskBitmap == null || maskBitmap.getWidth() != getMeasuredWidth() || maskBitmap.getHeight() != getMeasuredHeight())
			maskBitmap = renderMask(maskDrawable);
		if (null != maskBitmap && null != maskPaint) {
			// The mode from initPaint, DST_IN, keeps the children's pixels only where the mask is
			// opaque; setMode replaces it.
			maskPaint.setXfermode(maskXfermode);
			canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
		}
	}

	public Bitmap getMaskBitmap() {
		return maskBitmap;
	}

	public Drawable getmDrawableMask() {
		return maskDrawable;
	}

	public void setMode(PorterDuffXfermode maskXfermode) {
		this.maskXfermode = maskXfermode;
	}

	public void setmDrawableMask(Drawable newDrawable) {
		this.maskDrawable = newDrawable;
		if (null != maskBitmap && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
			maskBitmap = null;
		}
		maskBitmap = renderMask(newDrawable);
	}

}
