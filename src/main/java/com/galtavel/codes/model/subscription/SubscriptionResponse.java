/*
 * Gson maps the whole reply body here. SubscriptionStatusUpdateTask looks only at data and stores
 * it when it is not null, so that task never checks status or message.
 */
package com.galtavel.codes.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the subscription status call.
 */
public class SubscriptionResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private ActiveStatus data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ActiveStatus getData() {
        return data;
    }
}
