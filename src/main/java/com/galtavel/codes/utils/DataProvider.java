/*
 * Each of the three public entry points names one ApiService call, the JSON path of its list and
 * the preference key, and passes them to fetch, which registers a cancel action and enqueues the
 * call. Results arrive on the main thread through RetrofitClient and are written with apply, so
 * the preference file is updated asynchronously. Until a fetch succeeds, readers of its key see
 * the old array or nothing. The calls can run in any order and overlap, since each writes only its
 * own key.
 */
package com.galtavel.codes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtavel.codes.model.api.ApiService;
import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposables;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the first page of the home data sets (movies, TV series, live TV) and keeps each as
 * the JSON array the server sent, in the SharedPreferences file PREFS_NAME, where the
 * MovieViewModel, TvSeriesViewModel and LiveTvViewModel read them. Each request is added to the
 * given CompositeDisposable, so disposing it cancels the requests still under way.
 */
public class DataProvider {
    public static final String PREFS_NAME = "home_data";
    public static final String MOVIES_KEY = "movies";
    public static final String TV_SERIES_KEY = "tv_series";
    public static final String LIVE_TV_KEY = "live_tv";
    private static final String TAG = "DataProvider";

    private final SharedPreferences store;
    private final CompositeDisposable disposable;

    public DataProvider(Context context, CompositeDisposable disposable) {
        this.store = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.disposable = disposable;
    }

    public void getMoviesFromServer(Context context) {
        fetch(apiService().getMovies(1, "newRelease"), "movies", MOVIES_KEY);
    }

    public void getTvSeriesDataFromServer(Context context) {
        fetch(apiService().getTvSeries(1), "shows", TV_SERIES_KEY);
    }

    public void getLiveTvDataFromServer(Context context) {
        fetch(apiService().getLiveTvList(1, ""), "live_tvs", LIVE_TV_KEY);
    }

    private ApiService apiService() {
        return RetrofitClient.getRetrofitInstance().create(ApiService.class);
    }

    /**
     * Stores data.[listName].data of the answer under storeKey; a failed request leaves what is
     * stored.
     */
    private void fetch(Call<JsonObject> call, String listName, String storeKey) {
        // The cancel action is added before the call is enqueued, so disposing the
        // CompositeDisposable at any later point stops the request. If the container is already
        // disposed, it disposes the action at once and cancels the call before it starts.
        disposable.add(Disposables.fromAction(call::cancel));
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String items = response.body().getAsJsonObject("data")
                            .getAsJsonObject(listName).getAsJsonArray("data").toString();
                    // The array is kept as its JSON text, and apply replaces any earlier value
                    // under the same key.
                    store.edit().putString(storeKey, items).apply();
                } else {
                    // A non-2xx code is only logged, and the stored array keeps its earlier value.
                    Log.e(TAG, storeKey + ": HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A cancellation through the disposable also arrives here, so a disposed fetch
                // logs as well.
                Log.e(TAG, storeKey + ": " + t.getMessage());
            }
        });
    }
}
