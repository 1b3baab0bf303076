/*
 * Gson target for a series' details block and its seasons. As in the movie details, rating and
 * runtime stay strings, is_free and is_rental are ints and is_favorite is a boolean.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A TV series' details (data.shows) with its seasons.
 */
public class TVSeriesDetails {

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("release")
    private String release;

    /**
     * Public with no getter, so it is read directly.
     */
    @SerializedName("imdb_rating")
    public String imdbRating;

    @SerializedName("runtime")
    private String runtime;

    /**
     * Public and also exposed through getisFree; both give the same value.
     */
    @SerializedName("is_free")
    public int isFree;

    @SerializedName("is_rental")
    private int isRental;

    @SerializedName("is_favorite")
    private boolean isFavorite;

    /**
     * Null when the key is absent; each Season brings its own episodes.
     */
    @SerializedName("seasons")
    private List<Season> seasons;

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

    public String getRuntime() {
        return runtime;
    }

    public int getisFree() {
        return isFree;
    }

    public int getIsRental() {
        return isRental;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public List<Season> getSeasons() {
        return seasons;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
