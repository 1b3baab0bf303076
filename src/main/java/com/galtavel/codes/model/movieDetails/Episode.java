/*
 * One episode of a season, filled by Gson from the series details or built through its setters.
 * Its id and season id are ints, while video_id and stream_key stay text.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

/**
 * One episode of a season.
 */
public class Episode {

    /**
     * A non-numeric id in the JSON makes Gson throw a JsonSyntaxException; a missing one leaves 0.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("episode_name")
    private String episodeName;

    /**
     * Also 0 when the key is absent.
     */
    @SerializedName("season_id")
    private int seasonId;

    @SerializedName("file_source")
    private String fileSource;

    /**
     * Same file_url key as Video.fileUrl.
     */
    @SerializedName("file_url")
    private String fileUrl;

    @SerializedName("video_id")
    private String videoId;

    @SerializedName("source_type")
    private String sourceType;

    @SerializedName("stream_key")
    private String streamKey;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getSeasonId() {
        return seasonId;
    }

    public void setSeasonId(int seasonId) {
        this.seasonId = seasonId;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }
}
