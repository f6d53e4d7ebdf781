/*
 * Clips everything the ImageView draws to a centred circle whose diameter is the view's shorter
 * side. The circle is rebuilt into one reused Path on each draw, so it follows any size change
 * without a layout hook.
 */
package com.zendatra.healthy.fragment.cricleimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the image is clipped to the largest circle that fits the view.
 */
public class CircleImageView extends ImageView {

	private final Path path = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// clipPath has no hardware support before API 18.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		path.reset();
		// Example: a 200x120 view gives centre (100, 60) and radius 60, so 40 pixels are cut from
		// each side.
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
				Path.Direction.CW);
		// save and restore keep the clip from reaching anything the canvas draws after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
