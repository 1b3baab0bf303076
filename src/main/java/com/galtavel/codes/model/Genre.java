/*
 * Gson target for one genre; its string id is what getContentByGenre takes as genreId.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

/**
 * One genre.
 */
public class Genre {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
