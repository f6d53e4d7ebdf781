/*
 * Static helpers over a list of SelectInfo options. They set every selection flag at once, or find
 * the title, id or index of the first selected option.
 */
package com.zendatra.healthy.healthcircle;

import java.util.List;

/**
 * 功能描述：单个选择操作信息
 */
public class SelectInfoUtils {

	/**
	 * 使所有都选中或取消选中
	 */
	public static void changeAll(List<SelectInfo> objs,boolean state){
		int size = objs.size();
		for (int i = 0; i < size; i++) {
			SelectInfo bs = objs.get(i);
			bs.select = state;
		}
	}

	/**
	 * 获取被选中值
	 */
	public static String getSelect(List<SelectInfo> objs){
		// Returns null when the list is empty or nothing is selected. When several options are
		// selected, the first one wins.
		String by = null;
		int size = objs.size();
		for (int i = 0; i < size; i++) {
			SelectInfo bs = objs.get(i);
			if (bs.select) {
				by = bs.title;
				break;
			}
		}
		return by;
	}
	/**
	 * 获取被选中id
	 */
	public static String getSelectId(List<SelectInfo> objs){
		String by = null;
		int size = objs.size();
		for (int i = 0; i < size; i++) {
			SelectInfo bs = objs.get(i);
			if (bs.select) {
				by = bs.id;
				break;
			}
		}
		return by;
	}

	public static int getSelectPosition(List<SelectInfo> objs){
		// -1 means no option is selected.
		int position = -1;
		int size = objs.size();
		for (int i = 0; i < size; i++) {
			SelectInfo bs = objs.get(i);
			if (bs.select) {
				position =  i;
				break;
			}
		}
		return position;
	}
}
