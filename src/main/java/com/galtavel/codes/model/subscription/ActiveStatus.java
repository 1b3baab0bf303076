/*
 * Gson maps this subscription record from SubscriptionResponse.data, and
 * SubscriptionStatusUpdateTask hands it to DatabaseHelper.insertActiveStatusData. A field stays
 * null when the JSON lacks its key, and nothing sets it after parsing.
 */
package com.galtavel.codes.model.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A user's subscription: status "active" or "inactive", the plan and its expiry date.
 */
public class ActiveStatus {

    @SerializedName("status")
    private String status;

    @SerializedName("package_title")
    private String packageTitle;

    @SerializedName("expire_date")
    private String expireDate;

    public String getStatus() {
        return status;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
