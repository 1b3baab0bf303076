package com.galtavel.codes.model.movieDetails;

/**
 * A director of a movie: served with the same keys as a cast member.
 */
public class Director extends Cast {
}
