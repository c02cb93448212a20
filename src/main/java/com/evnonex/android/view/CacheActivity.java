package com.evnonex.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Base activity of screens that show many drawable thumbnails in a grid. Each drawable is decoded
 * once, downsampled to about the size of the cell, and kept in a memory cache shared by every
 * screen, so scrolling back does not decode it again.
 */
public class CacheActivity extends Activity {

	/** Decoded thumbnails by drawable id, limited to an eighth of the heap. */
	public static LruCache<Integer, Bitmap> thumbnailCache;

	/**
	 * Shows the drawable in the view. The image is set on every call, because grid cells are
	 * recycled and may still show another thumbnail. A drawable that is no bitmap (such as a shape)
	 * is set as it is.
	 */
	public void loadThumbnail(int drawableResId, ImageView target) {
		if (thumbnailCache == null) {
			int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
			thumbnailCache = new LruCache<Integer, Bitmap>(cacheKb) {
				@Override
				protected int sizeOf(Integer key, Bitmap bitmap) {
					return bitmap.getByteCount() / 1024;
				}
			};
		}
		Bitmap bitmap = thumbnailCache.get(drawableResId);
		if (bitmap == null) {
			bitmap = decodeThumbnail(drawableResId, targetSize(target));
			if (bitmap != null) {
				thumbnailCache.put(drawableResId, bitmap);
			}
		}
		if (bitmap != null) {
			target.setImageBitmap(bitmap);
		} else {
			target.setImageResource(drawableResId);
		}
	}

	/**
	 * The side in pixels that the thumbnail needs: the view's width or fixed height, or else a third
	 * of the screen width.
	 */
	public int targetSize(ImageView target) {
		if (target.getWidth() > 0) {
			return target.getWidth();
		}
		ViewGroup.LayoutParams params = target.getLayoutParams();
		if (params != null && params.height > 0) {
			return params.height;
		}
		return getResources().getDisplayMetrics().widthPixels / 3;
	}

	/**
	 * Decodes the drawable with the largest power-of-two sample size that keeps both sides at least
	 * reqSize. Returns null when the drawable is no bitmap.
	 */
	public Bitmap decodeThumbnail(int drawableResId, int reqSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), drawableResId, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= reqSize
				&& options.outHeight / (sampleSize * 2) >= reqSize) {
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeResource(getResources(), drawableResId, options);
	}
}
