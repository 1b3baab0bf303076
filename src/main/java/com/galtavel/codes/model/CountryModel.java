/*
 * Gson target for one country: its string id and its name, read as served.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

/**
 * A country, from the country list and from filter.country[].
 */
public class CountryModel {

    /**
     * Kept as text; getMovieByCountry and getTVSeriesByCountry take it as a path segment.
     */
    @SerializedName("country_id")
    private String countryId;

    @SerializedName("name")
    private String name;

    public String getCountryId() {
        return countryId;
    }

    public String getName() {
        return name;
    }
}
