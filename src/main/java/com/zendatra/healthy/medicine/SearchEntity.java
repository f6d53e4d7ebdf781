/*
 * Serializable record of one past search: the text searched, defaulting to an empty string, and a
 * time that stays -1 until set.
 */
package com.zendatra.healthy.medicine;

import java.io.Serializable;

/**
 * 历史记录
 */
public class SearchEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    private String searchName = "";// 查询名字
    private long searchTime = -1l;// 查询时间

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

}
