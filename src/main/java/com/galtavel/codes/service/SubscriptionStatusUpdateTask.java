/*
 * A one-shot request for the subscription of a given user id: execute enqueues
 * ApiService.getActiveStatus and reports the outcome to the listener once. Each execute builds a
 * fresh ApiService from RetrofitClient, and a fresh DatabaseHelper on success, so the task itself
 * holds only the id, the context and the listener.
 */
package com.galtavel.codes.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.SubscriptionResponse;
import com.galtavel.codes.utils.RetrofitClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches a user's subscription status and stores it (DatabaseHelper.insertActiveStatusData).
 * The callback runs on the main thread (RetrofitClient's callbacks do): true once a status is
 * stored, false when the server gave none or could not be reached.
 */
public class SubscriptionStatusUpdateTask {
    private final String userId;
    private final Context context;
    private final OnSubscriptionStatusUpdateListener listener;

    public interface OnSubscriptionStatusUpdateListener {
        void onSubscriptionStatusUpdated(boolean success);
    }

    public SubscriptionStatusUpdateTask(String userId, Context context, OnSubscriptionStatusUpdateListener listener) {
        this.userId = userId;
        this.context = context;
        this.listener = listener;
    }

    public void execute() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.getActiveStatus(userId).enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionResponse> call, @NonNull Response<SubscriptionResponse> response) {
                // Only a 200 with a parsed body that carries data counts. Any other 2xx code, an
                // error status or a reply without data reports false and leaves the stored status
                // untouched.
                if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                    // The status is stored before the listener runs, so a listener that reads
                    // DatabaseHelper.getActiveStatusData sees the new status.
                    new DatabaseHelper(context).insertActiveStatusData(response.body().getData());
                    listener.onSubscriptionStatusUpdated(true);
                } else {
                    listener.onSubscriptionStatusUpdated(false);
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionResponse> call, @NonNull Throwable t) {
                // Network errors and bodies that cannot be parsed end up here, and nothing is
                // stored.
                listener.onSubscriptionStatusUpdated(false);
            }
        });
    }
}
