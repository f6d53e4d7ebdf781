/*
 * onInterceptTouchEvent records the down point and the row under it, and takes the gesture once a
 * mostly horizontal move passes the touch slop. onTouchEvent then scrolls that row and snaps it
 * open or shut on release. The caller's adapter is wrapped so that each row knows its position and
 * menu width. The list tracks at most one open row.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose rows slide left to show menu buttons. Every row view of the adapter is wrapped in
 * a MenuRow holding the buttons to its right; the creator fills a SwipeMenu per row by view type.
 * A row without items does not slide. A touch outside an open menu only closes it.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;
	private int touchSlop;
	private float downX, downY;
	/**
	 * The row's scroll when the swipe began, so dragging an open row continues from menuWidth
	 * instead of jumping to zero.
	 */
	private int startScroll;
	/**
	 * swiping means a row follows the finger. eating means this gesture closed an open row, and
	 * its remaining events are swallowed until up or cancel.
	 */
	private boolean swiping, eating;
	private MenuRow touchRow, openRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// After this, getAdapter returns the wrapper, not the adapter passed in.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void closeOpenRow() {
		if (openRow != null) {
			openRow.scrollTo(0, 0);
			openRow = null;
		}
	}

	private boolean canStartSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// Needs a row with buttons and a horizontal move past the slop that is larger than the
		// vertical one. With slop 8, dx 12 and dy 5 qualifies, but dx 12 and dy 15 does not.
		return touchRow != null && touchRow.menuWidth > 0 && dx > touchSlop
				&& dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			eating = false;
			// pointToPosition gives an adapter position while getChildAt counts visible children,
			// hence the subtraction.
			int position = pointToPosition((int) downX, (int) downY);
			View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			touchRow = child instanceof MenuRow ? (MenuRow) child : null;
			// The open row's buttons take the right-hand part of the screen. Example: width 480
			// scrolled 160 puts them from x 320. A down left of that, or on another row, closes
			// the menu and consumes the whole gesture.
			if (openRow != null && (touchRow != openRow || downX < openRow.getWidth() - openRow.getScrollX())) {
				closeOpenRow();
				eating = true;
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && canStartSwipe(ev)) {
			// Intercepting sends a cancel to the pressed child and routes the rest of the gesture
			// to onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		// While eating, nothing reaches ListView, so the tap that closed a menu does not also
		// click a row.
		if (eating) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				eating = false;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (!swiping && canStartSwipe(ev)) {
				swiping = true;
				startScroll = touchRow.getScrollX();
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchRow.position);
				}
				// Clears the list's pressed row and pending long press.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				// Moving left increases the scroll. Example: startScroll 0, down at 300, finger at
				// 220 gives 80, which is clamped to the range 0 to menuWidth.
				int x = startScroll + (int) (downX - ev.getX());
				touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, x)), 0);
				return true;
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			// Snaps open past half the menu: with menuWidth 160, a scroll of 81 opens and 80
			// closes.
			boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
			touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
			// Any other open row was already closed on the down, so at most one row stays open.
			openRow = open ? touchRow : null;
			if (onSwipeListener != null) {
				onSwipeListener.onSwipeEnd(touchRow.position);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** A row: the adapter's view at full width, the menu buttons just right of it. */
	private class MenuRow extends ViewGroup {
		private View content;
		private LinearLayout menuView;
		private int menuWidth;
		private int position;

		/**
		 * Buttons and menuWidth are built once per row. A recycled row keeps them, which works
		 * because ListView reuses rows only within the same view type, and menus are made by view
		 * type.
		 */
		MenuRow(Context context, final SwipeMenu menu) {
			super(context);
			menuView = new LinearLayout(context);
			for (int i = 0; i < menu.items.size(); i++) {
				SwipeMenuItem item = menu.items.get(i);
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setText(item.title);
				// Sizes of zero or less keep the TextView default; setTextSize takes sp.
				if (item.titleSize > 0) {
					tv.setTextSize(item.titleSize);
				}
				tv.setTextColor(item.titleColor);
				tv.setBackgroundDrawable(item.background);
				final int index = i;
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeOpenRow();
						if (onMenuItemClickListener != null) {
							// position is read at click time, so it is the row's current position
							// even after recycling.
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
					}
				});
				menuView.addView(tv, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
			addView(menuView);
		}

		void setContent(View view) {
			// Swaps content only when the adapter returned a different view, and keeps it as the
			// first child.
			if (view != content) {
				if (content != null) {
					removeView(content);
				}
				content = view;
				addView(view, 0);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Content gets the full list width and its own layout height. The menu is then forced
			// to that height, so the buttons match the row.
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int height = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			content.layout(0, 0, width, b - t);
			// The menu sits just past the right edge and stays off screen until the row scrolls
			// left, by up to menuWidth.
			menuView.layout(width, 0, width + menuWidth, b - t);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuRow row;
			if (convertView instanceof MenuRow) {
				row = (MenuRow) convertView;
				// A recycled row was scrolled for another position, so it is closed and no longer
				// counted as open.
				if (row == openRow) {
					openRow = null;
				}
				row.scrollTo(0, 0);
				// The wrapped adapter gets the old content as its convertView, so its own
				// recycling still works.
				row.setContent(adapter.getView(position, row.content, parent));
			} else {
				SwipeMenu menu = new SwipeMenu(adapter.getItemViewType(position));
				// Without a creator the menu stays empty, and the row never slides.
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new MenuRow(getContext(), menu);
				row.setContent(adapter.getView(position, null, parent));
			}
			// Set on every bind, because swipe callbacks and button clicks report this position.
			row.position = position;
			return row;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its change notices refresh this
			// list.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
