/*
 * Plain holder built by the movie and TV series ViewModels; it keeps the list it is given without
 * copying it.
 */
package com.galtavel.codes.model;

import java.util.List;

/**
 * The titles a list screen shows when it opens.
 */
public class MovieList {

    private List<Movie> movieList;

    public MovieList(List<Movie> movieList) {
        this.movieList = movieList;
    }

    public List<Movie> getMovieList() {
        return movieList;
    }
}
