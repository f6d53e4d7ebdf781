// Stand-in for the kankan android-wheel library's AbstractWheelTextAdapter: the items of a
// WheelView as texts, with their size (sp) and colour.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;

public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private int textColor = Color.BLACK;
	private int textSize = 24;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/** In sp. */
	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/** The text the wheel draws for the item. */
	public CharSequence textAt(int index) {
		return getItemText(index);
	}
}
