/*
 * Gson target for a movie's details block: text fields, with rating and runtime as strings,
 * is_free as an int and is_favorite as a boolean. It has no setters apart from videoType, which
 * can be set after parsing.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

/**
 * A movie's details (data.details).
 */
public class MovieSingleDetails {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("release")
    private String release;

    @SerializedName("imdb_rating")
    private String imdbRating;

    @SerializedName("runtime")
    private String runtime;

    /**
     * A missing key leaves 0, the premium value.
     */
    @SerializedName("is_free")
    private int isFree;

    /**
     * Expects a JSON boolean; a numeric 1 or 0 here makes Gson throw.
     */
    @SerializedName("is_favorite")
    private boolean isFavorite;

    @SerializedName("poster_url")
    private String posterUrl;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("video_type")
    private String videoType;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getRelease() {
        return release;
    }

    public String getImdbRating() {
        return imdbRating;
    }

    public String getRuntime() {
        return runtime;
    }

    public int getisFree() {
        return isFree;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
