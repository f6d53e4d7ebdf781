package com.zendatra.healthy.eventbus.event;

/**
 * Posted when a collection changes, so that the collection lists refresh. type is "1" hospitals,
 * "2" doctors, "3" information, "4" topics.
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
