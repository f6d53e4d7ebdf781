/*
 * Builds label options from a circle's paired id and name lists, and splits a label list into
 * pages. getTotalPages and getObjects both use the list and page size given to the constructor.
 */
package com.zendatra.healthy.healthcircle;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子标签: 由 typeid/typename 生成选项, 并按页拆分
 */
public class LabelUtils {
	private final List<SelectInfo> objects;
	private final int pageSize;

	public LabelUtils(List<SelectInfo> objects, int pageSize) {
		this.objects = objects;
		this.pageSize = pageSize;
	}

	public int getTotalPages() {
		// Rounds up: 7 labels with pageSize 3 give (7 + 2) / 3 = 3 pages, and an empty list gives
		// 0.
		return (objects.size() + pageSize - 1) / pageSize;
	}

	/**
	 * @param page 从 1 开始
	 */
	public List<SelectInfo> getObjects(int page) {
		int from = (page - 1) * pageSize;
		// The last page may be shorter: page 3 of 7 labels with size 3 holds index 6 only. A page
		// past the end makes subList throw. The result is a new list, so changing it leaves the
		// shared list alone.
		return new ArrayList<SelectInfo>(objects.subList(from, Math.min(from + pageSize, objects.size())));
	}

	/**
	 * 按位置配对的 typeid/typename, 全角逗号与空格同 CircleDetailFragment 一样处理; 数目不同时没有标签
	 */
	public static List<SelectInfo> getLabelStrById(CircleEntity circle) {
		List<SelectInfo> labels = new ArrayList<SelectInfo>();
		String typeId = circle.getTypeid().replace(" ", "").replace("，", ",");
		String typeName = circle.getTypename().replace(" ", "").replace("，", ",");
		if (typeId.isEmpty() || typeName.isEmpty()) {
			return labels;
		}
		String[] ids = typeId.split(",");
		String[] names = typeName.split(",");
		if (ids.length == names.length) {
			for (int i = 0; i < ids.length; i++) {
				labels.add(new SelectInfo(ids[i], names[i], false));
			}
		}
		return labels;
	}
}
