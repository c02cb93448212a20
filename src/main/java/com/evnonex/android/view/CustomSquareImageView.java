package com.evnonex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Keeps the image view square by using the width for both dimensions.
public class CustomSquareImageView extends ImageView {

	public CustomSquareImageView(Context context) {
		super(context);
	}
	
	public CustomSquareImageView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The width spec is used for both dimensions, so the height follows the width and ignores
		// the height spec.
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}
	

}
