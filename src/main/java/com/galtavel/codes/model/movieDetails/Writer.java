package com.galtavel.codes.model.movieDetails;

/**
 * A writer of a movie: served with the same keys as a cast member.
 */
public class Writer extends Cast {
}
