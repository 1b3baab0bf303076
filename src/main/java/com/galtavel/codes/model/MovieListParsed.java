/*
 * Gson target for data that carries a movies array; getMovies returns null when that key is
 * absent.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Movies read from the movies key of a favourites or genre answer.
 */
public class MovieListParsed {

    @SerializedName("movies")
    private List<Movie> movies;

    public List<Movie> getMovies() {
        return movies;
    }
}
