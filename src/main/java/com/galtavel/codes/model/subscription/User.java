/*
 * Gson-mapped user record nested in LoginData.user; nothing changes it after parsing.
 */
package com.galtavel.codes.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * The user of a LoginData.
 */
public class User {

    /**
     * PreferenceUtils.getUserId turns this into the string id sent to the server. A missing
     * user_id key leaves 0, which that method also returns when no user is stored, so 0 reads as
     * no signed-in user.
     */
    @SerializedName("user_id")
    private int userId;

    @SerializedName("name")
    private String name;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("phone")
    private String phone;

    @SerializedName("email")
    private String email;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("date_of_birth")
    private String dateOfBirth;

    /**
     * Gender is a number here, not text, and a missing key gives 0.
     */
    @SerializedName("gender")
    private int gender;

    @SerializedName("user_type")
    private String userType;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public int getGender() {
        return gender;
    }

    public String getUserType() {
        return userType;
    }
}
