/*
 * Gson target for one related title: its id from videos_id, a video type and a thumbnail URL, all
 * strings.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

/**
 * A related title (related_movie[], related_tv_shows[]).
 */
public class RelatedMovie {

    /**
     * Same videos_id key as Movie.videosId, so ids compare as text.
     */
    @SerializedName("videos_id")
    private String id;

    @SerializedName("video_type")
    private String videoType;

    @SerializedName("thumbnail_url")
    private String thumbnail;

    public String getId() {
        return id;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
