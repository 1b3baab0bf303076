/*
 * Holds one page of LiveTv entries as Gson reads it, with the current and last page numbers kept
 * next to the list.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveTvList {

    @SerializedName("current_page")
    private int currentPage;

    /**
     * Null, not empty, when the JSON has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    private List<LiveTv> data;

    @SerializedName("last_page")
    private int lastPage;

    public int getCurrent_page() {
        return currentPage;
    }

    public void setCurrent_page(int current_page) {
        this.currentPage = current_page;
    }

    public List<LiveTv> getData() {
        return data;
    }

    public void setData(List<LiveTv> data) {
        this.data = data;
    }

    public int getLast_page() {
        return lastPage;
    }

    public void setLast_page(int last_page) {
        this.lastPage = last_page;
    }
}
