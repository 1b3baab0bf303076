/*
 * One server of a title as Gson reads it: label, file type, source type, file URL and subtitles.
 * It is Serializable, and so is Subtitle, so a Video can travel inside PlaybackModel.
 */
package com.galtavel.codes.model;

import com.galtavel.codes.model.movieDetails.Subtitle;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One server (source) of a title: its file and type, a label and its subtitles.
 */
public class Video implements Serializable {

    @SerializedName("label")
    private String label;

    @SerializedName("file_type")
    private String fileType;

    @SerializedName("source_type")
    private String sourceType;

    @SerializedName("file_url")
    private String fileUrl;

    /**
     * Null when the server sends no subtitle key, so check before iterating.
     */
    @SerializedName("subtitle")
    private List<Subtitle> subtitle;

    public String getLabel() {
        return label;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public List<Subtitle> getSubtitle() {
        return subtitle;
    }
}
