/*
 * Binds the stored-list ViewModel to DataProvider.TV_SERIES_KEY: the stored JSON is read as a
 * List<Movie> and handed out wrapped in a MovieList through getTvSeriesLiveData.
 */
package com.galtavel.codes.database.TvSeries;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galtavel.codes.database.StoredListViewModel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieList;
import com.galtavel.codes.utils.DataProvider;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The TV series DataProvider stored, as a MovieList. */
public class TvSeriesViewModel extends StoredListViewModel<Movie, MovieList> {

    public TvSeriesViewModel(@NonNull Application application) {
        // The anonymous TypeToken subclass keeps List<Movie> at runtime, so Gson builds Movie
        // objects.
        super(application, DataProvider.TV_SERIES_KEY, new TypeToken<List<Movie>>() {}.getType());
    }

    @Override
    protected MovieList wrap(List<Movie> tvSeries) {
        return new MovieList(tvSeries);
    }

    public LiveData<MovieList> getTvSeriesLiveData() {
        return data;
    }
}
