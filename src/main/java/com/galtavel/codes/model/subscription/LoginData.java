/*
 * DatabaseHelper.getUserData returns this Gson-mapped account record, and
 * PreferenceUtils.getUserId reads its user. The token and type can be replaced after parsing; the
 * user cannot.
 */
package com.galtavel.codes.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A signed-in account: its token and the user.
 */
public class LoginData {

    @SerializedName("token")
    private String token;

    @SerializedName("type")
    private String type;

    @SerializedName("user")
    private User user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public User getUser() {
        return user;
    }
}
