/*
 * Comparator that orders SearchRes items in ascending numeric order of their sort value.
 */
package com.zendatra.healthy.medicine.utils;

import com.zendatra.healthy.medicine.entity.SearchRes;

import java.util.Comparator;

/**
 * 给药品搜索结果排序
 * 
 */
public class SeelPillsSort implements Comparator<SearchRes> {

	@Override
	public int compare(SearchRes lhs, SearchRes rhs) {
		// The sort strings are parsed as integers, so "2" comes before "10", unlike string order.
		// Non-numeric text throws NumberFormatException.
		if (Integer.valueOf(lhs.getSort()) > Integer.valueOf(rhs.getSort())) {
			return 1;
		} else if (Integer.valueOf(lhs.getSort()).equals(Integer.valueOf(rhs.getSort()))) {
			return 0;
		} else {
			return -1;
		}

	}
}
