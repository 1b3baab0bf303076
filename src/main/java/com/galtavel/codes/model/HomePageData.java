/*
 * Holds three policy texts that Gson reads from a JSON object. There are no setters, so Gson fills
 * the private fields by reflection, and any absent key makes its getter return null.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.SerializedName;

public class HomePageData {

    @SerializedName("privacy_policy")
    private String privacyPolicy;

    @SerializedName("payment_policy")
    private String paymentPolicy;

    @SerializedName("terms_and_conditions")
    private String termsAndConditions;

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getPaymentPolicy() {
        return paymentPolicy;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }
}
