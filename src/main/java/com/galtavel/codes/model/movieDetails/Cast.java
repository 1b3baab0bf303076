/*
 * Gson target for a person in a movie's credits: name, image URL and a type string. Director
 * extends it, so a field added here is read for directors too.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

/**
 * A cast member of a movie.
 */
public class Cast {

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
