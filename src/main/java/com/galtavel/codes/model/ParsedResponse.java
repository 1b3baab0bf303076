/*
 * Outer envelope of most answers; data is declared as Object, so Gson parses it into maps, lists,
 * strings and doubles.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's common answer: a status ("success" or "error"), a message and untyped data,
 * which callers turn back into JSON and read as the model they expect.
 */
public class ParsedResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    /**
     * Numbers come back as Double: an id of 5 becomes 5.0 when data is turned back into JSON.
     */
    @SerializedName("data")
    private Object data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
