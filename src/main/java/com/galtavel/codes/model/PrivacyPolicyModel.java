/*
 * Serializable holder for one privacy_policy string from JSON. @Expose matters only when Gson is
 * built to skip unannotated fields, and the value stays null if the key is absent.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PrivacyPolicyModel implements Serializable {

    @SerializedName("privacy_policy")
    @Expose
    private String privacyPolicy = null;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

}
