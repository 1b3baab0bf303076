/*
 * Gson target for the favourite toggle, verify and remove answers: a status string and a message,
 * both null if the server omits them.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the favourite calls.
 */
public class FavoriteModel {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
