/*
 * One selectable option: its id, display title and whether it is currently selected.
 */
package com.zendatra.healthy.healthcircle;

/**
 * 单个选择信息
 */
public class SelectInfo {
	public String id;
	public String title;
	public boolean select;
	public SelectInfo(String id, String title,boolean select){
		this.id = id;
		this.title = title;
		this.select = select;
	}
}
