package com.evnonex.stickygridheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps a grid adapter and puts a header row before each section. The header starts a new row,
 * spans the whole width of the grid and is followed by invisible cells up to the end of its row;
 * the last row of the section before it is filled up with invisible cells too. Headers and filler
 * cells cannot be clicked. Item cells keep the wrapped adapter's views and ids, so getItemId of an
 * item is the id that the wrapped adapter gives for it.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

	/** A section starts at a position of the wrapped adapter and has a title for its header. */
	public static class Section {
		public int firstPosition;
		public CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}

		public CharSequence getTitle() {
			return title;
		}
	}

	public static final int CELL_ITEM = 0;
	public static final int CELL_HEADER = 1;
	public static final int CELL_HEADER_FILLER = 2;
	public static final int CELL_EMPTY = 3;

	public Context context;
	public BaseAdapter baseAdapter;
	public LayoutInflater inflater;
	public int sectionResourceId;
	public int headerLayoutResId;
	public int headerTextResId;
	public GridView gridView;
	public Section[] sections = new Section[0];
	public int numColumns = 1;

	/** For each cell of the grid: its kind, and the wrapped position or the section index. */
	public ArrayList<Integer> cellKinds = new ArrayList<Integer>();
	public ArrayList<Integer> cellValues = new ArrayList<Integer>();

	/**
	 * sectionResourceId is the layout of a header, headerLayoutResId the header's container in it
	 * (stretched to the width of the grid) and headerTextResId the TextView that shows the title.
	 */
	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter,
			int sectionResourceId, int headerLayoutResId, int headerTextResId) {
		this.context = context;
		this.baseAdapter = baseAdapter;
		this.sectionResourceId = sectionResourceId;
		this.headerLayoutResId = headerLayoutResId;
		this.headerTextResId = headerTextResId;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				buildCells();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				buildCells();
				notifyDataSetInvalidated();
			}
		});
		buildCells();
	}

	/** The grid whose column count decides how many filler cells each header row needs. */
	public void setGridView(GridView gridView) {
		this.gridView = gridView;
		setNumColumns(gridView.getNumColumns());
	}

	/**
	 * Called when the grid knows its column count (after it is measured); rebuilds the cells when
	 * the count has changed. A count below 1 (not measured yet) is ignored.
	 */
	public void setNumColumns(int columns) {
		if (columns > 0 && columns != numColumns) {
			numColumns = columns;
			buildCells();
			notifyDataSetChanged();
		}
	}

	public void setSections(Section[] sections) {
		this.sections = sections.clone();
		Arrays.sort(this.sections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return Integer.compare(a.firstPosition, b.firstPosition);
			}
		});
		buildCells();
		notifyDataSetChanged();
	}

	/**
	 * Lays out the cells row by row: the items before a section, empty cells up to the end of the
	 * row, the header and header fillers for a whole row, then the section's items.
	 */
	public final void buildCells() {
		cellKinds.clear();
		cellValues.clear();
		int count = baseAdapter.getCount();
		int position = 0;
		for (int s = 0; s < sections.length; s++) {
			int first = Math.min(sections[s].firstPosition, count);
			while (position < first) {
				addCell(CELL_ITEM, position++);
			}
			int lastItem = position - 1;
			while (cellKinds.size() % numColumns != 0) {
				addCell(CELL_EMPTY, lastItem);
			}
			addCell(CELL_HEADER, s);
			for (int i = 1; i < numColumns; i++) {
				addCell(CELL_HEADER_FILLER, s);
			}
		}
		while (position < count) {
			addCell(CELL_ITEM, position++);
		}
	}

	public final void addCell(int kind, int value) {
		cellKinds.add(kind);
		cellValues.add(value);
	}

	public boolean isItem(int position) {
		return cellKinds.get(position) == CELL_ITEM;
	}

	/** The position in the wrapped adapter of an item cell. */
	public int sectionedPositionToPosition(int position) {
		return cellValues.get(position);
	}

	@Override
	public int getCount() {
		return cellKinds.size();
	}

	@Override
	public Object getItem(int position) {
		switch (cellKinds.get(position)) {
		case CELL_ITEM:
			return baseAdapter.getItem(cellValues.get(position));
		case CELL_HEADER:
		case CELL_HEADER_FILLER:
			return sections[cellValues.get(position)];
		default:
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		if (isItem(position)) {
			return baseAdapter.getItemId(cellValues.get(position));
		}
		return -1;
	}

	@Override
	public boolean hasStableIds() {
		return baseAdapter.hasStableIds();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return isItem(position) && baseAdapter.isEnabled(cellValues.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return baseAdapter.getViewTypeCount() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		int wrappedTypes = baseAdapter.getViewTypeCount();
		switch (cellKinds.get(position)) {
		case CELL_ITEM:
			return baseAdapter.getItemViewType(cellValues.get(position));
		case CELL_HEADER:
			return wrappedTypes;
		case CELL_HEADER_FILLER:
			return wrappedTypes + 1;
		default:
			return wrappedTypes + 2;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int value = cellValues.get(position);
		switch (cellKinds.get(position)) {
		case CELL_ITEM:
			return baseAdapter.getView(value, convertView, parent);
		case CELL_HEADER: {
			HeaderFrame header = (HeaderFrame) convertView;
			if (header == null) {
				header = new HeaderFrame(context);
				View layout = inflater.inflate(sectionResourceId, header, false);
				header.addView(layout);
				View container = layout.findViewById(headerLayoutResId);
				if (container != null && container != layout) {
					container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			}
			setTitle(header, value);
			return header;
		}
		case CELL_HEADER_FILLER: {
			// A header that does not show, so the row is as tall as the header over it.
			View filler = convertView;
			if (filler == null) {
				filler = inflater.inflate(sectionResourceId, parent, false);
				filler.setVisibility(View.INVISIBLE);
			}
			setTitle(filler, value);
			return filler;
		}
		default: {
			// The last item of the row, not showing, so the row keeps the items' height.
			View empty = baseAdapter.getView(value, convertView, parent);
			empty.setVisibility(View.INVISIBLE);
			return empty;
		}
		}
	}

	public final void setTitle(View header, int section) {
		TextView title = (TextView) header.findViewById(headerTextResId);
		if (title != null) {
			title.setText(sections[section].title);
		}
	}

	/**
	 * Holds a header and measures it as wide as the grid's content, so that it covers its whole row
	 * (the grid places it in the first column; the other cells of the row don't show).
	 */
	public class HeaderFrame extends FrameLayout {

		public HeaderFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = 0;
			if (gridView != null) {
				width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
			}
			if (width <= 0) {
				width = MeasureSpec.getSize(widthMeasureSpec);
			}
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}
}
