/*
 * Binds the stored-list ViewModel to DataProvider.LIVE_TV_KEY and hands out the parsed
 * List<Channel> through getLiveTvLiveData.
 */
package com.galtavel.codes.database.live_tv;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galtavel.codes.database.StoredListViewModel;
import com.galtavel.codes.model.Channel;
import com.galtavel.codes.utils.DataProvider;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The live TV channels DataProvider stored. */
public class LiveTvViewModel extends StoredListViewModel<Channel, List<Channel>> {

    public LiveTvViewModel(@NonNull Application application) {
        super(application, DataProvider.LIVE_TV_KEY, new TypeToken<List<Channel>>() {}.getType());
    }

    @Override
    protected List<Channel> wrap(List<Channel> channels) {
        // Identity wrap: observers get the very list Gson parsed.
        return channels;
    }

    /**
     * Returns the base class's MutableLiveData under its read-only type, so screens can observe it
     * but not set it.
     */
    public LiveData<List<Channel>> getLiveTvLiveData() {
        return data;
    }
}
