/*
 * Event that carries an int tag fixed at construction; getMsg returns that tag.
 */
package com.zendatra.healthy.eventbus.event;

public class ChangeGiftMallTagEvent {
    private int tag;

    public ChangeGiftMallTagEvent(int tag) {
        this.tag = tag;
    }

    public int getMsg() {
        return this.tag;
    }
}
