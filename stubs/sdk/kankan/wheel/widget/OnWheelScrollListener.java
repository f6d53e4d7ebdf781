// Stand-in for the kankan android-wheel library's OnWheelScrollListener: told when the user starts
// and stops dragging a WheelView.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
