/*
 * Gson target for one search page's data array of Movie hits; null if the key is missing.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The hits of one search page.
 */
public class SearchedData {

    @SerializedName("data")
    private List<Movie> data;

    public List<Movie> getData() {
        return data;
    }
}
