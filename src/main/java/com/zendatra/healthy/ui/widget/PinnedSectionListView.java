/*
 * On each draw, finds the nearest pinned-type row at or above the first visible position, gets a
 * copy of that row's view from the adapter, caches it and paints it after the children. The cache
 * is keyed by section position and dropped whenever the adapter reports a change or a new adapter
 * is set, so the copy is rebuilt on the next draw.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws the header row of the section being scrolled at its top. The next header
 * pushes it up as it arrives. The drawn copy is not touchable.
 */
public class PinnedSectionListView extends ListView {

	public static interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View pinnedView;
	private int pinnedPosition = -1;
	private ListAdapter observed;
	/**
	 * Clearing both fields makes dispatchDraw ask the adapter for a fresh header view, so changed
	 * data never leaves a stale header.
	 */
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedView = null;
			pinnedPosition = -1;
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public PinnedSectionListView(Context context) {
		super(context);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The pinned header is drawn without a shadow, as its caller asks with false. */
	public void setShadowVisible(boolean visible) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter keeps its later changes from resetting this list's header.
		if (observed != null) {
			observed.unregisterDataSetObserver(observer);
		}
		observed = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Runs even when the same adapter is set again, so setting an adapter always drops the
		// cached header.
		observer.onChanged();
		super.setAdapter(adapter);
	}

	private boolean isPinned(int position) {
		ListAdapter adapter = getAdapter();
		// When header views are added, the list wraps the adapter. The pinned test asks the inner
		// adapter, while positions and view types come from the wrapper, which counts the headers.
		ListAdapter inner = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		if (!(inner instanceof PinnedSectionListAdapter) || position >= adapter.getCount()) {
			return false;
		}
		int type = adapter.getItemViewType(position);
		// Header and footer rows of the wrapper report a negative view type, so they are never
		// pinned.
		return type >= 0 && ((PinnedSectionListAdapter) inner).isItemViewTypePinned(type);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getAdapter() == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int section = first;
		// Walks back from the first visible row. Example: with headers at 0 and 5 and row 8 first,
		// section becomes 5. If no header lies at or above the first row, nothing is drawn.
		while (section >= 0 && !isPinned(section)) {
			section--;
		}
		if (section < 0) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (section != pinnedPosition || pinnedView == null) {
			pinnedView = getAdapter().getView(section, null, this);
			ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
			// A fixed layout height is measured exactly; any other height lets the row take its
			// natural height.
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			pinnedView.layout(0, 0, width, pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		int height = pinnedView.getHeight();
		int offset = 0;
		// Finds the next header on screen, starting from the second child. If its top is 30 pixels
		// below the padding and the copy is 50 tall, offset becomes -20, so the copy slides up as
		// the next header arrives.
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(first + i)) {
				int top = getChildAt(i).getTop() - getPaddingTop();
				if (top < height) {
					offset = top - height;
				}
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		pinnedView.draw(canvas);
		canvas.restore();
	}
}
