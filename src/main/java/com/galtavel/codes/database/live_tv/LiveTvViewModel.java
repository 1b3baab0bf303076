package com.galtavel.codes.database.live_tv;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtavel.codes.model.Channel;
import com.galtavel.codes.utils.DataProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The live TV channels DataProvider stored; it holds the stored list from the start and follows
 * each new store.
 */
public class LiveTvViewModel extends AndroidViewModel {
    private final MutableLiveData<List<Channel>> liveTvLiveData = new MutableLiveData<>();
    private final SharedPreferences store;
    private final SharedPreferences.OnSharedPreferenceChangeListener storeListener = (prefs, key) -> {
        if (DataProvider.LIVE_TV_KEY.equals(key)) {
            load();
        }
    };

    public LiveTvViewModel(@NonNull Application application) {
        super(application);
        store = application.getSharedPreferences(DataProvider.PREFS_NAME, Context.MODE_PRIVATE);
        store.registerOnSharedPreferenceChangeListener(storeListener);
        load();
    }

    private void load() {
        String json = store.getString(DataProvider.LIVE_TV_KEY, null);
        if (json != null) {
            List<Channel> channels = new Gson().fromJson(json, new TypeToken<List<Channel>>() {}.getType());
            liveTvLiveData.setValue(channels);
        }
    }

    public LiveData<List<Channel>> getLiveTvLiveData() {
        return liveTvLiveData;
    }

    @Override
    protected void onCleared() {
        store.unregisterOnSharedPreferenceChangeListener(storeListener);
    }
}
