/*
 * Binds the stored-list ViewModel to DataProvider.MOVIES_KEY: the stored JSON is read as a
 * List<Movie> and handed out wrapped in a MovieList through getMovieLiveData.
 */
package com.galtavel.codes.database.movie;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.galtavel.codes.database.StoredListViewModel;
import com.galtavel.codes.model.Movie;
import com.galtavel.codes.model.MovieList;
import com.galtavel.codes.utils.DataProvider;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** The movies DataProvider stored, as a MovieList. */
public class MovieViewModel extends StoredListViewModel<Movie, MovieList> {

    public MovieViewModel(@NonNull Application application) {
        super(application, DataProvider.MOVIES_KEY, new TypeToken<List<Movie>>() {}.getType());
    }

    @Override
    protected MovieList wrap(List<Movie> movies) {
        // A new MovieList is made on every load, so observers receive a fresh object each time the
        // movies key is written.
        return new MovieList(movies);
    }

    public LiveData<MovieList> getMovieLiveData() {
        return data;
    }
}
