/*
 * Called with a failed Retrofit reply. errorBody can be read only once, so any later reader finds
 * it consumed.
 */
package com.galtavel.codes.utils.parser;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.Response;

/**
 * The message to show for a failed server reply: the "message" of its JSON error body, or else
 * the HTTP status line.
 */
public class ApiErrorUtils {

    public static String getErrorMessage(Response<?> response) {
        if (response.errorBody() != null) {
            try {
                JsonElement body = new JsonParser().parse(response.errorBody().string());
                if (body.isJsonObject()) {
                    JsonObject object = body.getAsJsonObject();
                    // A message that is an object or an array is skipped, and a number is returned
                    // as its text.
                    if (object.has("message") && object.get("message").isJsonPrimitive()) {
                        return object.get("message").getAsString();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // not JSON: fall back to the status line
            }
        }
        // For example, a 404 with an HTML body and reason phrase "Not Found" gives "404 Not
        // Found".
        return response.code() + " " + response.message();
    }
}
