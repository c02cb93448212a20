package com.evnonex.stickygridheader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evnonex.stickygridheader.SimpleSectionedGridAdapter;

/**
 * The grid of a SimpleSectionedGridAdapter. Once measured, it tells the adapter its column count,
 * which the adapter needs to give each header a row of its own.
 */
public class PinnedSectionGridView extends GridView {

	/** Whether a shadow is wanted under a pinned header; this grid pins no header. */
	public boolean shadowVisible = true;

	public PinnedSectionGridView(Context context) {
		super(context);
	}

	public PinnedSectionGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedSectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof SimpleSectionedGridAdapter) {
			((SimpleSectionedGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}
}
