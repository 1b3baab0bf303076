/*
 * Mirrors one JSON list kept in DataProvider's SharedPreferences file under storeKey. The
 * constructor registers a change listener and loads once, so data holds the stored list from the
 * start and is set again each time that key is written. Subclasses supply the key, the list's Gson
 * Type and wrap, and onCleared unregisters the listener.
 */
package com.galtavel.codes.database;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtavel.codes.utils.DataProvider;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A list DataProvider stored under one key: the ViewModel holds the stored list from the start
 * and follows each new store.
 */
public abstract class StoredListViewModel<T, D> extends AndroidViewModel {
    protected final MutableLiveData<D> data = new MutableLiveData<>();
    private final SharedPreferences store;
    private final String storeKey;
    private final Type listType;
    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly; a lambda passed
     * without a strong reference could be collected and stop firing.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener storeListener;

    protected StoredListViewModel(@NonNull Application application, String storeKey, Type listType) {
        super(application);
        this.storeKey = storeKey;
        this.listType = listType;
        storeListener = (prefs, key) -> {
            if (storeKey.equals(key)) {
                load();
            }
        };
        store = application.getSharedPreferences(DataProvider.PREFS_NAME, Context.MODE_PRIVATE);
        store.registerOnSharedPreferenceChangeListener(storeListener);
        load();
    }

    /** What the screens observe, made from the stored list. */
    protected abstract D wrap(List<T> list);

    private void load() {
        String json = store.getString(storeKey, null);
        // A missing key leaves data without any value, so observers get nothing until the list is
        // first stored.
        if (json != null) {
            // listType carries the element type, so Gson builds T objects rather than maps.
            List<T> list = new Gson().fromJson(json, listType);
            // setValue must run on the main thread, which is also where SharedPreferences calls
            // its change listeners.
            data.setValue(wrap(list));
        }
    }

    @Override
    protected void onCleared() {
        store.unregisterOnSharedPreferenceChangeListener(storeListener);
    }
}
