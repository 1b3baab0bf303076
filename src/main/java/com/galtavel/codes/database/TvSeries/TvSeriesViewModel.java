package com.galtavel.codes.database.TvSeries;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieList;
import com.galtavel.codes.utils.DataProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The TV series DataProvider stored, as a MovieList; it holds the stored list from the start and
 * follows each new store.
 */
public class TvSeriesViewModel extends AndroidViewModel {
    private final MutableLiveData<MovieList> tvSeriesLiveData = new MutableLiveData<>();
    private final SharedPreferences store;
    private final SharedPreferences.OnSharedPreferenceChangeListener storeListener = (prefs, key) -> {
        if (DataProvider.TV_SERIES_KEY.equals(key)) {
            load();
        }
    };

    public TvSeriesViewModel(@NonNull Application application) {
        super(application);
        store = application.getSharedPreferences(DataProvider.PREFS_NAME, Context.MODE_PRIVATE);
        store.registerOnSharedPreferenceChangeListener(storeListener);
        load();
    }

    private void load() {
        String json = store.getString(DataProvider.TV_SERIES_KEY, null);
        if (json != null) {
            List<Movie> tvSeries = new Gson().fromJson(json, new TypeToken<List<Movie>>() {}.getType());
            tvSeriesLiveData.setValue(new MovieList(tvSeries));
        }
    }

    public LiveData<MovieList> getTvSeriesLiveData() {
        return tvSeriesLiveData;
    }

    @Override
    protected void onCleared() {
        store.unregisterOnSharedPreferenceChangeListener(storeListener);
    }
}
