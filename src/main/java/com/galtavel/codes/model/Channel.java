/*
 * Holds one live TV channel, either filled by Gson from a list answer or built by hand through its
 * setters. It is Serializable so it can travel inside PlaybackModel's channel list. Unlike Movie,
 * its id key is "id", its thumbnail key is "thumbnail" and is_free is text rather than a number.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One live TV channel, read by Gson from live_tvs.data[] or filled from a search item.
 * is_free is kept as text: "1" free, "0" premium.
 */
public class Channel implements Serializable {

    /**
     * Mapped from the JSON key id, not videos_id as in Movie.
     */
    @SerializedName("id")
    private String liveTvId;

    @SerializedName("tv_name")
    private String tvName;

    @SerializedName("description")
    private String description;

    @SerializedName("slug")
    private String slug;

    @SerializedName("stream_from")
    private String streamFrom;

    @SerializedName("stream_label")
    private String streamLabel;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("poster_url")
    private String posterUrl;

    @SerializedName("thumbnail")
    private String thumbnailUrl;

    /**
     * Kept as a String, so "1" versus "0" must be compared as text; a missing key leaves it null.
     */
    @SerializedName("is_free")
    private String isFree;

    /**
     * An int, unlike isFree; a missing key leaves it 0.
     */
    @SerializedName("is_rental")
    private int isRental;

    @SerializedName("video_type")
    private String videoType;

    public String getLiveTvId() {
        return liveTvId;
    }

    public void setLiveTvId(String liveTvId) {
        this.liveTvId = liveTvId;
    }

    public String getTvName() {
        return tvName;
    }

    public void setTvName(String tvName) {
        this.tvName = tvName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getStreamFrom() {
        return streamFrom;
    }

    public void setStreamFrom(String streamFrom) {
        this.streamFrom = streamFrom;
    }

    public void setStreamLabel(String streamLabel) {
        this.streamLabel = streamLabel;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    /**
     * Gson reads and writes the field itself, so renaming these accessors does not change parsing.
     */
    public String getisFree() {
        return isFree;
    }

    public void setisFree(String isFree) {
        this.isFree = isFree;
    }

    public int getIsRental() {
        return isRental;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
