/*
 * Carries everything the player needs in one Serializable object, built by hand through its
 * setters rather than parsed. A title plays from video, a single server, or from videoList,
 * several servers; a live channel brings channelList instead. isFree is text here, so the int from
 * Movie or the details models has to be turned into "1" or "0".
 */
package com.galtavel.codes.model;

import java.io.Serializable;
import java.util.List;

/**
 * What the player is given: the title, its video (or channel list) and whether it is free
 * ("1") or premium ("0").
 */
public class PlaybackModel implements Serializable {

    /**
     * A long, unlike the String ids in the parsed models, so those must be converted before setId.
     */
    private long id;

    private String title;

    private String description;

    private String category;

    /**
     * Video and Channel both implement Serializable; any new field type must too, or serialising
     * this object throws NotSerializableException.
     */
    private Video video;

    private List<Video> videoList;

    private String videoUrl;

    private String videoType;

    private String bgImageUrl;

    private String cardImageUrl;

    private String isFree;

    private List<Channel> channelList;

    private String movieId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public List<Video> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    public String getCardImageUrl() {
        return cardImageUrl;
    }

    public void setCardImageUrl(String cardImageUrl) {
        this.cardImageUrl = cardImageUrl;
    }

    public String getisFree() {
        return isFree;
    }

    public void setisFree(String isFree) {
        this.isFree = isFree;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    public String getMovieId() {
        return movieId;
    }
}
