/*
 * Shows a bitmap that can be dragged with one finger and pinch-zoomed with two, all through one
 * image matrix. setupView switches to matrix scaling and installs a touch listener: a press saves
 * the matrix, and each move rebuilds it from that copy plus the drag offset or the ratio of finger
 * spacings. CheckView then limits the zoom and center realigns the image. A one-time layout
 * listener resizes the bitmap to the view once it has a size, then removes itself.
 */
package com.zendatra.healthy.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.zendatra.healthy.utils.PictureHelper;

/**
 * 图片查看类 可拖动可放大缩小
 */
public class ZoomImageView extends ImageView {
	/**
	 * savedMatrix holds the transform from the gesture's start, so each move applies to that state
	 * instead of stacking on the last move.
	 */
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	private Bitmap bitmap = null;

	// 缩放控制
	static final float MAX_SCALE = 3;
	float minScaleR = 1.0f;
	// 模式
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * DRAG after one finger goes down, ZOOM once a second finger lands more than 10 pixels away,
	 * NONE after a second finger lifts.
	 */
	int mode = NONE;
	// 拖动事件
	PointF prev = new PointF();
	PointF mid = new PointF();
	float dist = 1f;

	public ZoomImageView(Context context) {
		super(context);
		setupView();
	}

	public ZoomImageView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		setupView();
	}

	@Override
	public void setImageDrawable(Drawable paramDrawable) {

		// Also runs from the ImageView constructor, before this class's fields are set, which the
		// matrix check covers.
		super.setImageDrawable(paramDrawable);
		// setImageBitmap in the layout callback comes back through here. The null check keeps the
		// resized bitmap and skips a second CheckView. Only a BitmapDrawable is taken.
		if (bitmap == null && matrix != null && getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) getDrawable();
			bitmap = bd.getBitmap();
			CheckView();
		}
	}

	/**
	 * 缩放主方法
	 */
	public void setupView() {
		// 设置可缩放
		setScaleType(ImageView.ScaleType.MATRIX);
		setImageMatrix(matrix);
		setImageDrawable(getDrawable());
		getViewTreeObserver().addOnGlobalLayoutListener(
				mOnGlobalLayoutListener);
		
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					dist = spacing(event);
					// 如果连续两点距离大于10，则判定为多点模式
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
					setImageMatrix(matrix);
					CheckView();
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					setImageMatrix(matrix);
					CheckView();
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						// A drag of (30, -20) from the press point moves the image 30 right and 20
						// up from its position at the press.
						matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Fingers moving from 100 to 150 pixels apart scale by 1.5 around the
							// starting midpoint.
							float tScale = (newDist / dist);
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					setImageMatrix(matrix);
					CheckView();
					break;
				}

				return true;
			}
		});
	}

	
	/*
	 * 选中图片在View中居中
	 */
	protected void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();
		float deltaX = 0, deltaY = 0;
		// 竖直方向居中
		if (vertical) {
			// 图片小于view的大小
			float view_height = getHeight();
			// A shorter image is centered and a taller one is pulled to close any gap at the top
			// or bottom: view 800, image 600 with top 50 gives (800 - 600) / 2 - 50 = 50.
			if (view_height != 0 && height < view_height) {
				deltaY = (view_height - height) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < view_height) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			// 水平方向居中
			float view_width = getWidth();
			if (width < view_width) {
				deltaX = (view_width - width) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < view_width) {
				deltaX = view_width - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	// 限制最大最小缩放比例
	private void CheckView() {
		float p[] = new float[9];
		matrix.getValues(p);
		if (mode == ZOOM) {
			if (p[0] < minScaleR) {
				// setScale replaces the whole matrix, dropping the translation, and the centering
				// below places the image again.
				matrix.setScale(minScaleR, minScaleR);
			}
			if (p[0] > MAX_SCALE) {
				matrix.set(savedMatrix);
				matrix.setScale(MAX_SCALE, MAX_SCALE);
			}
		}
		if (bitmap != null)
			center(true, true);
	}

	// 获取距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 取中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		/**
		 * 监听layout的改变，之后调整配图尺寸
		 */
		@Override
		public void onGlobalLayout() {
			// Posted to run after the current layout pass, when getWidth and getHeight hold the
			// view's size.
			postDelayed(new Runnable() {
				@Override
				public void run() {
					if (bitmap != null) {
						// Once set again, bitmap is not null, so setImageDrawable keeps this
						// resized copy; the listener stays until a bitmap exists.
						bitmap = PictureHelper.resizeImage(bitmap,
								getWidth(), getHeight());
						setImageBitmap(bitmap);
						CheckView();
						setImageMatrix(matrix);
						getViewTreeObserver().removeGlobalOnLayoutListener(
								mOnGlobalLayoutListener);
					}
				}
			}, 0);

		}
	};
}
