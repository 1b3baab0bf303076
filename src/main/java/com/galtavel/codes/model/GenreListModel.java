/*
 * Gson target holding the genres array; the list is null if the key is absent.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The genre list.
 */
public class GenreListModel {

    @SerializedName("genres")
    private List<Genre> genres;

    public List<Genre> getGenres() {
        return genres;
    }
}
