package com.zendatra.healthy.ui.widget;

/**
 * A simple call back to allow User to create menu conveniently.
 */
public interface SwipeMenuCreator {

    /**
     * Implementations fill the menu that the caller passes in.
     */
    void create(SwipeMenu menu);
}
