/*
 * Gson target for a list answer's filter block; the private lists are filled by reflection and
 * have no getters here.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The filter block of a list answer: live TV categories and countries.
 */
public class Filter {

    @SerializedName("categories")
    private List<CategoryModel> categories;

    @SerializedName("country")
    private List<CountryModel> country;
}
