/*
 * Holds one title as the list, search and favourite answers send it, filled only by Gson since it
 * has no setters. The type string tells a movie, a series and a live channel apart, and is_free
 * and is_rental are numbers here, unlike Channel and PlaybackModel, which keep is_free as text.
 * Being Serializable, it can be written whole into a Bundle or Intent.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One title as the lists, search and favourites send it: a movie, a TV series or a live
 * channel, told apart by type ("movie", "tvshow", "live_tv"). is_free 1 is free, 0 premium.
 */
public class Movie implements Serializable {

    /**
     * A String id; the favourite calls send it as videos_id.
     */
    @SerializedName("videos_id")
    private String videosId;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("slug")
    private String slug;

    @SerializedName("type")
    private String type;

    @SerializedName("poster_url")
    private String posterUrl;

    /**
     * Read from thumbnail_url, while Channel uses thumbnail.
     */
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    /**
     * A missing is_free key leaves 0, which reads as premium.
     */
    @SerializedName("is_free")
    private int isFree;

    @SerializedName("is_rental")
    private int isRental;

    @SerializedName("stream_from")
    private String streamFrom;

    @SerializedName("stream_label")
    private String streamLabel;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("video_type")
    private String videoType;

    public String getVideosId() {
        return videosId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSlug() {
        return slug;
    }

    public String getType() {
        return type;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getisFree() {
        return isFree;
    }

    public int getIsRental() {
        return isRental;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public String getStreamLabel() {
        return streamLabel;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getVideoType() {
        return videoType;
    }
}
