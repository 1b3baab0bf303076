/*
 * Plain holder for a snapshot of player values, with no JSON mapping. The seven-argument
 * constructor fills every field at once, while the empty one leaves defaults for setters to fill.
 */
package com.galtavel.codes.model;

public class SavePlayerState {

    /**
     * position is an int and playbackPosition is a long; both are numeric, so swapping them in the
     * constructor's argument list still compiles and goes unnoticed.
     */
    private int position;
    private String streamUrl;
    private String posterUrl;
    private String videoType;
    private String channelName;
    private boolean isPlaying;
    private long playbackPosition;

    public SavePlayerState(
            int position,
            String streamUrl,
            String posterUrl,
            String videoType,
            String channelName,
            boolean isPlaying,
            long playbackPosition
    ) {
        this.position = position;
        this.streamUrl = streamUrl;
        this.posterUrl = posterUrl;
        this.videoType = videoType;
        this.channelName = channelName;
        this.isPlaying = isPlaying;
        this.playbackPosition = playbackPosition;
    }

    /**
     * Leaves both numbers at 0, isPlaying false and all strings null until setters run.
     */
    public SavePlayerState() {
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * The boolean getter uses the isX form and its setter is setPlaying, so bean tools see a
     * property named playing.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }
}
