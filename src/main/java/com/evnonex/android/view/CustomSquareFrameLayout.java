/*
 * Measures like a FrameLayout, then uses the width spec for both sides.
 */
package com.evnonex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// Keeps the layout square by using the width for both dimensions.
public class CustomSquareFrameLayout extends FrameLayout {

	public CustomSquareFrameLayout(Context context) {
		super(context);
	}
	
	public CustomSquareFrameLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}
	
	@Override 
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
	    // Passes the width to the superclass as the new height too.
	    super.onSizeChanged(w, w, oldw, oldh);
	}

}
