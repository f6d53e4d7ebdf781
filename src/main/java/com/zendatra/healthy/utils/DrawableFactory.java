/*
 * Builds background drawables in code: GradientDrawable rectangles with one radius or four corner
 * radii, optional strokes, ovals, and state lists that swap in another look when pressed or
 * selected. The stroke builders call the no-stroke builders and then add setStroke. getTopBG,
 * getMiddleBG and getBottomBG combine these into white list-item backgrounds with PRESSED_COLOR
 * for the pressed state, using DensityUtil.radius for the rounded corners. Each call returns new
 * drawables.
 */
package com.zendatra.healthy.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 代码生成背景: 纯色/描边圆角矩形、圆形、按下状态
 */
public class DrawableFactory {

	/**
	 * Fill used for the pressed and selected state in the three list backgrounds.
	 */
	private static final int PRESSED_COLOR = 0xffe6e6e6;

	public static GradientDrawable makeNoStrokeGradientDrawable(int color) {
		// A radius of 0 gives square corners.
		return makeNoStrokeGradientDrawable(color, 0f);
	}

	public static GradientDrawable makeNoStrokeGradientDrawable(int color, float radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/**
	 * 四个角分别为 左上、右上、右下、左下
	 */
	public static GradientDrawable makeNoStrokeGradientDrawable(int color, float topLeft, float topRight,
			float bottomRight, float bottomLeft) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// setCornerRadii takes eight values, an x and a y radius for each corner in the order
		// top-left, top-right, bottom-right, bottom-left, so each radius is given twice to make
		// circular corners.
		drawable.setCornerRadii(new float[] { topLeft, topLeft, topRight, topRight, bottomRight, bottomRight,
				bottomLeft, bottomLeft });
		return drawable;
	}

	/**
	 * 1dp 描边, 通用圆角
	 */
	public static GradientDrawable makeStrokeGradientDrawable(Context context, int color, int strokeColor) {
		// The stroke is 1 dp converted to px, for example 2 px at density 2; the radius is
		// DensityUtil.radius as it stands at call time.
		return makeStrokeGradientDrawable(color, DensityUtil.radius, DensityUtil.dip2px(context, 1), strokeColor);
	}

	public static GradientDrawable makeStrokeGradientDrawable(int color, float radius, int strokeWidth,
			int strokeColor) {
		GradientDrawable drawable = makeNoStrokeGradientDrawable(color, radius);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static GradientDrawable makeStrokeGradientDrawable(int color, float topLeft, float topRight,
			float bottomRight, float bottomLeft, int strokeWidth, int strokeColor) {
		GradientDrawable drawable = makeNoStrokeGradientDrawable(color, topLeft, topRight, bottomRight, bottomLeft);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	public static GradientDrawable makeOvalDrawable(int color, int strokeColor) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		// The oval's stroke is 1 px, not 1 dp.
		drawable.setStroke(1, strokeColor);
		return drawable;
	}

	/**
	 * 按下或选中时显示 pressed
	 */
	public static StateListDrawable makeStateListDrawable(Drawable normal, Drawable pressed) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state that matches, in the order added. Pressed and
		// selected therefore come before the empty set, which matches every state; if normal were
		// added first, the pressed look would never show.
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressed);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	public static ColorStateList makeColorStateList(int normal, int pressed) {
		// The same order rule as the state lists applies: the empty state set goes last as the
		// fallback for the normal colour.
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_selected },
				{} }, new int[] { pressed, pressed, normal });
	}

	/**
	 * 选项列表首项: 上方圆角
	 */
	public static Drawable getTopBG() {
		// The radius is read when this runs, so later changes to DensityUtil.radius do not reach
		// drawables that were already made.
		float r = DensityUtil.radius;
		return makeStateListDrawable(makeNoStrokeGradientDrawable(Color.WHITE, r, r, 0, 0),
				makeNoStrokeGradientDrawable(PRESSED_COLOR, r, r, 0, 0));
	}

	/**
	 * Middle items have square corners on all sides, in both states.
	 */
	public static Drawable getMiddleBG() {
		return makeStateListDrawable(makeNoStrokeGradientDrawable(Color.WHITE),
				makeNoStrokeGradientDrawable(PRESSED_COLOR));
	}

	/**
	 * 选项列表末项: 下方圆角
	 */
	public static Drawable getBottomBG() {
		float r = DensityUtil.radius;
		return makeStateListDrawable(makeNoStrokeGradientDrawable(Color.WHITE, 0, 0, r, r),
				makeNoStrokeGradientDrawable(PRESSED_COLOR, 0, 0, r, r));
	}
}
