/*
 * Describes one live TV entry mapped from JSON by Gson: each @SerializedName key fills the
 * matching private field by reflection, and the setters let other code change an entry afterward.
 * The accessors use underscore names such as getTv_name rather than the camel-case field names, so
 * callers must use those exact names.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

public class LiveTv {

    @SerializedName("id")
    private int id;

    @SerializedName("tv_name")
    private String tvName;

    @SerializedName("slug")
    private String slug;

    @SerializedName("description")
    private String description;

    /**
     * Category and country are kept only as numeric ids, and a missing key leaves 0; no category
     * or country object is held here.
     */
    @SerializedName("live_tv_category_id")
    private int liveTvCategoryId;

    @SerializedName("country_id")
    private int countryId;

    @SerializedName("language")
    private String language;

    /**
     * The three stream fields arrive as separate strings and are returned unchanged; no URL is
     * checked or built in this class.
     */
    @SerializedName("stream_from")
    private String streamFrom;

    @SerializedName("stream_label")
    private String streamLabel;

    @SerializedName("stream_url")
    private String streamUrl;

    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * Kept as an int rather than a boolean, so the JSON must carry a number, and callers compare
     * the value themselves through getisFree.
     */
    @SerializedName("is_free")
    private int isFree;

    /**
     * Like isFree, status stays 0 when its key is absent, so a 0 here cannot be told apart from a
     * missing value.
     */
    @SerializedName("status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTv_name() {
        return tvName;
    }

    public void setTv_name(String tv_name) {
        this.tvName = tv_name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getLive_tv_category_id() {
        return liveTvCategoryId;
    }

    public void setLive_tv_category_id(int live_tv_category_id) {
        this.liveTvCategoryId = live_tv_category_id;
    }

    public int getCountry_id() {
        return countryId;
    }

    public void setCountry_id(int country_id) {
        this.countryId = country_id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getStream_from() {
        return streamFrom;
    }

    public void setStream_from(String stream_from) {
        this.streamFrom = stream_from;
    }

    public String getStream_label() {
        return streamLabel;
    }

    public void setStream_label(String stream_label) {
        this.streamLabel = stream_label;
    }

    public String getStream_url() {
        return streamUrl;
    }

    public void setStream_url(String stream_url) {
        this.streamUrl = stream_url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getisFree() {
        return isFree;
    }

    public void setisFree(int isFree) {
        this.isFree = isFree;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
