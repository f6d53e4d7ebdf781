package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局: children are placed left to right and wrap to a new line when the row is full.
 * paddingHor/paddingVertical are given to each child added afterwards, sideMargin is kept free
 * at both sides, textMargin is the gap between children and between lines.
 */
public class WrapViewLayout extends ViewGroup {

	private int paddingHor;
	private int paddingVertical;
	private int sideMargin;
	private int textMargin;

	public WrapViewLayout(Context context) {
		super(context);
	}

	public WrapViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaddingHor(int paddingHor) {
		this.paddingHor = paddingHor;
	}

	public void setPaddingVertical(int paddingVertical) {
		this.paddingVertical = paddingVertical;
	}

	public void setSideMargin(int sideMargin) {
		this.sideMargin = sideMargin;
		requestLayout();
	}

	public void setTextMargin(int textMargin) {
		this.textMargin = textMargin;
		requestLayout();
	}

	@Override
	public void addView(View child, int index, LayoutParams params) {
		child.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
		super.addView(child, index, params);
	}

	/** Places the children in a row width; measure=true only measures. Returns the used height. */
	private int place(int rowWidth, boolean measure) {
		int left = getPaddingLeft() + sideMargin;
		int x = 0, y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (measure) {
				child.measure(MeasureSpec.makeMeasureSpec(rowWidth, MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > rowWidth) {
				x = 0;
				y += lineHeight + textMargin;
				lineHeight = 0;
			}
			if (!measure) {
				child.layout(left + x, y, left + x + w, y + h);
			}
			x += w + textMargin;
			lineHeight = Math.max(lineHeight, h);
		}
		return y + lineHeight + getPaddingBottom();
	}

	private int rowWidth(int width) {
		return Math.max(0, width - getPaddingLeft() - getPaddingRight() - 2 * sideMargin);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = place(rowWidth(width), true);
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(rowWidth(r - l), false);
	}
}
