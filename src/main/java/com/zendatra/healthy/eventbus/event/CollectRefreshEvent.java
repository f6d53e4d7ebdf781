package com.zendatra.healthy.eventbus.event;

/**
 * 收藏变化后刷新收藏列表: type "1" 医院, "2" 医生, "3" 资讯, "4" 帖子
 */
public class CollectRefreshEvent {
	private String type;

	public CollectRefreshEvent(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
