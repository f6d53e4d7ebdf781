/*
 * ImageView that draws a text string over its image using an orange, anti-aliased paint sized from
 * a dimension resource. setText stores the string and invalidates the view, so onDraw repaints
 * with it.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendatra.healthy.R;
import com.zendatra.healthy.log.Logger;
import com.zendatra.healthy.utils.StringUtils;

public class MineCoinView extends ImageView {
	Paint mPaint;
	String content;
	public MineCoinView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MineCoinView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(getContext().getResources().getColor(R.color.orange));
		mPaint.setTextSize(getContext().getResources().getDimension(R.dimen.font_size_18));
		mPaint.setTypeface(Typeface.DEFAULT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!StringUtils.isEmpty(content)) {
			// Text starts a quarter of the width in, with its baseline near the vertical middle;
			// for a height of 100 and a text size of 36, y is 50 + 18 - 5 = 63.
			canvas.drawText(content, getWidth()/4, getHeight()/2+mPaint.getTextSize()/2-5, mPaint);
		}
		Logger.e("MineCoinHead width "+getWidth());
		Logger.e("MineCoinHead width "+getHeight());
	}
	
	/**
	 * Overrides nothing, since ImageView has no setText; the string only feeds onDraw, and a null
	 * or empty value skips the drawing.
	 */
	public void setText(String content){
		this.content = content;
		invalidate();
	}

}
