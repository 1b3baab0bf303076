/*
 * Gson target for one live TV category: a string id and its display name, read from the
 * live_tv_category key.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

/**
 * A live TV category from filter.categories[].
 */
public class CategoryModel {

    @SerializedName("id")
    private String id;

    @SerializedName("live_tv_category")
    private String liveTvCategory;

    public String getId() {
        return id;
    }

    public String getLiveTvCategory() {
        return liveTvCategory;
    }
}
