package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

/**
 * A writer of a movie.
 */
public class Writer {

    @SerializedName("star_name")
    private String starName;

    @SerializedName("star_image")
    private String starImage;

    @SerializedName("star_type")
    private String starType;

    public String getStarName() {
        return starName;
    }

    public String getStarImage() {
        return starImage;
    }

    public String getStarType() {
        return starType;
    }
}
