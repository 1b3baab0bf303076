/*
 * Serializable wrapper for a list of Movie objects read from the tv_shows key. The constructor
 * that takes a list stores that same reference, not a copy.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TVShowListParsed implements Serializable {

    @SerializedName("tv_shows")
    @Expose
    private List<Movie> tvShows;

    public List<Movie> getTVShows() {
        return tvShows;
    }

    public void setTVShows(List<Movie> tvShows) {
        this.tvShows = tvShows;
    }

    public TVShowListParsed() {
    }

    public TVShowListParsed(List<Movie> tvShows) {
        this.tvShows = tvShows;
    }

}
