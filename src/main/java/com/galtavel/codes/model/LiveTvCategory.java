/*
 * Maps one live TV category object from JSON through Gson annotations and has setters for later
 * edits. The getters use underscore names that match the JSON keys instead of the field names.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

public class LiveTvCategory {

    @SerializedName("id")
    private int id;

    /**
     * The display name and description come from separate keys; either is null if the server omits
     * it, and nothing here trims or checks them.
     */
    @SerializedName("live_tv_category")
    private String liveTvCategory;

    @SerializedName("slug")
    private String slug;

    @SerializedName("live_tv_category_desc")
    private String liveTvCategoryDesc;

    @SerializedName("status")
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLive_tv_category() {
        return liveTvCategory;
    }

    public void setLive_tv_category(String live_tv_category) {
        this.liveTvCategory = live_tv_category;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLive_tv_category_desc() {
        return liveTvCategoryDesc;
    }

    public void setLive_tv_category_desc(String live_tv_category_desc) {
        this.liveTvCategoryDesc = live_tv_category_desc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
