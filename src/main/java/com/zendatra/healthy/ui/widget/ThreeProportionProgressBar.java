/*
 * Draws a horizontal bar split into three colored segments whose lengths follow the X, Y and Z
 * values, with a rounded start and a filled circle past the end. setXYZ stores the values and
 * redraws, and onDraw turns each share into a width and paints the segments left to right. The
 * last non-empty segment gets a short extension and a white ring. The end circle in CIRCLE_COLOR
 * is drawn last, over that ring.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zendatra.healthy.R;
import com.zendatra.healthy.utils.DensityUtil;

public class ThreeProportionProgressBar extends View {

	Paint mPaint;
	/**
	 * MARGIN is 10 dp in pixels, the gap between the segments' end and the end circle.
	 */
	int CIRCLE_COLOR ,MARGIN =  DensityUtil.dip2px(getContext(),10);
	int X_COLOR = 0xFF00FF00;
	int Y_COLOR = 0xFFFF0000;
	int Z_COLOR = 0xFF0000FF;
	int X, Y , Z;// X, Y , Z占的比例

	public ThreeProportionProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ThreeProportionProgressBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setCircleColor(int color){
		this.CIRCLE_COLOR = color;
	}
	
	
	private void init(){
		X_COLOR = Color.parseColor("#4CD087");
		Y_COLOR = Color.parseColor("#FFA749");
		Z_COLOR = Color.parseColor("#E5E5E5");
		CIRCLE_COLOR = Y_COLOR;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(getContext().getResources().getDimension(R.dimen.font_size_18));
		mPaint.setTypeface(Typeface.DEFAULT);
	}
	
	/**
	 * Values are relative: (1, 1, 2) gives X and Y a quarter of the bar each and Z half.
	 */
	public void setXYZ(int X ,int Y , int Z){
		this.X = X;
		this.Y= Y;
		this.Z = Z;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int measured_width = getMeasuredWidth();
		int measured_height = getMeasuredHeight();

		// Width less MARGIN and two bar heights, one for the start cap and one for the end cap and
		// circle: width 300, height 20 and MARGIN 30 leave 230.
		int progress_width = measured_width - MARGIN - 2 * measured_height;
		
		// With all three zero, Z becomes 1, so the whole bar draws in the Z color and the
		// divisions have a nonzero total; the field keeps that 1 until the next setXYZ.
		if(X==0&&Y==0&&Z==0){
			Z =1;
		}
			
		// With (1, 1, 2) and 230 pixels, X and Y get 57.5 each and Z gets 115; segments start at x
		// = measured_height.
		float X_width = (float) X / (X + Y + Z) * progress_width;
		float Y_width = ((float) Y / (X + Y + Z) * progress_width);
		float Z_width = ((float) Z / (X + Y + Z) * progress_width);
	
		if (X_width > 0) {
			// 绘制绿色进度条
			mPaint.setColor(X_COLOR);
			RectF X_Rec = new RectF();
			X_Rec.left = measured_height;
			X_Rec.right = measured_height + X_width ;
			X_Rec.top = 0;
			X_Rec.bottom = measured_height;

			// A rectangle and a half-height circle then fill the cap area left of the segment,
			// rounding the bar's start.
			canvas.drawRect(X_Rec, mPaint);
			// 绘制绿色到原点的矩形
			canvas.drawRect(measured_height / 2f, 0, measured_height,
					measured_height, mPaint);
			// 绘制原点
			canvas.drawCircle(measured_height / 2f, measured_height / 2f,
					measured_height / 2f, mPaint);
			// 绘制圆点

			if (Z_width == 0 && Y_width == 0) {
				canvas.drawRect(measured_height + X_width + Y_width
						+ Z_width - 1, 0, measured_height
						+ (measured_height / 2) + X_width + Y_width + Z_width,
						measured_height, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(measured_height + X_width + Y_width
						+ Z_width + (float) measured_height / 2 + MARGIN, measured_height / 2f, (float) measured_height / 1.5f, mPaint);
			}
		}

		if (Y_width > 0) {
			mPaint.setColor(Y_COLOR);
			RectF Y_Rec = new RectF();
			Y_Rec.left = measured_height + X_width ;
			Y_Rec.right = measured_height + Y_width + X_width;
			Y_Rec.top = 0;
			Y_Rec.bottom = measured_height;

			canvas.drawRect(Y_Rec, mPaint);// 连接线

			// The start cap is drawn only by the first non-empty segment, so it takes that
			// segment's color.
			if (X_width == 0) {
				canvas.drawRect(measured_height / 2f, 0, measured_height,
						measured_height, mPaint);
				canvas.drawCircle(measured_height / 2f, measured_height / 2f,
						measured_height / 2f, mPaint);// 起始点
			}

			if (Z_width == 0) {// 如果Z的进度为0 需要加圆点
				// The extension starts one pixel inside the segment so no seam shows.
				canvas.drawRect(Y_Rec.right - 1, 0, Y_Rec.right
						+ (measured_height / 2), measured_height, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(measured_height + X_width + Y_width
						+ Z_width + (float) measured_height / 2 + MARGIN, measured_height / 2f, (float) measured_height / 1.5f, mPaint);
			}
		}

		if (Z_width > 0) {
			mPaint.setColor(Z_COLOR);
			RectF Y_Rec = new RectF();
			Y_Rec.left = measured_height + X_width + Y_width;
			Y_Rec.right = measured_height + X_width + Y_width + Z_width;
			Y_Rec.top = 0;
			Y_Rec.bottom = measured_height;

			canvas.drawRect(Y_Rec, mPaint);// 连接线

			if (X_width == 0 && Y_width == 0) {
				canvas.drawRect(measured_height / 2f, 0, measured_height,
						measured_height, mPaint);
				canvas.drawCircle(measured_height / 2f, measured_height / 2f,
						measured_height / 2f, mPaint);// 起始点
			}

			if (Z_width > 0) {
				canvas.drawRect(Y_Rec.right - 1, 0, Y_Rec.right
						+ (measured_height / 2), measured_height, mPaint);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(measured_height + X_width + Y_width
						+ Z_width + (float) measured_height / 2 + MARGIN, measured_height / 2f, (float) measured_height / 1.5f, mPaint);
			}
		}
		
		// Its center is half a bar height plus MARGIN past the segments, the same as the white
		// ring's, which has the larger radius of height / 1.5.
		mPaint.setColor(CIRCLE_COLOR);
		canvas.drawCircle(measured_height + X_width + Y_width
				+ Z_width + (float) measured_height / 2 + MARGIN, measured_height / 2f, measured_height / 2f, mPaint);
	}
	
	private void resetCounts(){
		X = 0;
		Y =0;
		Z =0;
	}

	
}
