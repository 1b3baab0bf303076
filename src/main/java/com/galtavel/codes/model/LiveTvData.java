/*
 * Wraps a response holding a LiveTvList under live_tvs and a Filter under filter; Gson builds both
 * nested objects, and either is null when its key is absent.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

public class LiveTvData {

    @SerializedName("live_tvs")
    private LiveTvList liveTvs;

    @SerializedName("filter")
    private Filter filter;

    public LiveTvList getLive_tvs() {
        return liveTvs;
    }

    public void setLive_tvs(LiveTvList liveTvs) {
        this.liveTvs = liveTvs;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
