/*
 * One season of a series: a show id, a name and its episodes, filled by Gson or through the
 * setters.
 */
package com.galtavel.codes.model.movieDetails;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One season and its episodes.
 */
public class Season {

    @SerializedName("tv_show_id")
    private String tvShowId;

    @SerializedName("season_name")
    private String seasonName;

    /**
     * Null when the key is absent; an empty array gives an empty list.
     */
    @SerializedName("episodes")
    private List<Episode> episodes;

    public void setTvShowId(String tvShowId) {
        this.tvShowId = tvShowId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public List<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
    }
}
