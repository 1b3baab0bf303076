/*
 * Serializable holder whose termsPolicy field is filled from the terms_and_conditions JSON key, so
 * the Java name differs from the key it reads.
 */
package com.galtavel.codes.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TermsModel implements Serializable {

    @SerializedName("terms_and_conditions")
    @Expose
    private String termsPolicy = null;

    public String getTermsPolicy() {
        return termsPolicy;
    }

    public void setTermsPolicy(String termsPolicy) {
        this.termsPolicy = termsPolicy;
    }
}
