/*
 * A lazily built singleton guarded by the class lock. Each call compares the current property with
 * the URL the instance was built from and rebuilds on any difference, so callers should not hold
 * on to an old instance.
 */
package com.galtavel.codes.utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance every screen uses. Its base URL is the system property
 * "app.api.url" (default "http://127.0.0.1:8080/"), read again on each call so that a changed
 * setting gives a new instance. Callbacks run on the main thread.
 */
public class RetrofitClient {
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/";
    private static Retrofit retrofit;
    private static String baseUrl;

    public static synchronized Retrofit getRetrofitInstance() {
        String url = System.getProperty("app.api.url", DEFAULT_BASE_URL);
        if (retrofit == null || !url.equals(baseUrl)) {
            // Posting callbacks through a main-looper Handler lets listeners such as those of
            // SubscriptionStatusUpdateTask and DataProvider touch views and preferences directly.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Retrofit rejects a base URL that does not end in a slash, so the property must keep
            // one.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
            baseUrl = url;
        }
        return retrofit;
    }
}
