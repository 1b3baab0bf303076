/*
 * One subtitle of a server: its language label and file URL. Serializable so it can travel inside
 * Video and PlaybackModel.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One subtitle file of a server.
 */
public class Subtitle implements Serializable {

    @SerializedName("language")
    private String language;

    @SerializedName("url")
    private String url;

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }
}
