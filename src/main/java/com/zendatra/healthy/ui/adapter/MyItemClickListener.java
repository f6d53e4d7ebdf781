/*
 * Callback that hands the clicked row's data object of type T to the listener.
 */
package com.zendatra.healthy.ui.adapter;

public interface MyItemClickListener<T> {
    public void onItemClick(T obj);
}
