/*
 * Top-level result of a search call as Gson reads it: one SearchedData object under searched_data,
 * or null when that key is missing.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SearchResponse {

    @SerializedName("searched_data")
    @Expose
    private SearchedData searchedData;

    public SearchedData getSearchedData() {
        return searchedData;
    }

    public void setSearchedData(SearchedData searchedData) {
        this.searchedData = searchedData;
    }

}
