package com.galtavel.codes.model.api;

import com.galtavel.codes.model.CountryModel;
import com.galtavel.codes.model.FavoriteModel;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.PrivacyPolicyModel;
import com.galtavel.codes.model.TermsModel;
import com.galtavel.codes.model.subscription.SubscriptionResponse;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The content server's API. Paths are relative to RetrofitClient's base URL. Calls that name the
 * signed-in user send "Bearer &lt;token&gt;" (or "") in the Authorization header.
 */
public interface ApiService {

    // sign-in and account

    @FormUrlEncoded
    @POST("api/v1/login")
    Call<ParsedResponse> postLoginStatus(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/v1/signup")
    Call<ParsedResponse> signUp(@Field("name") String name, @Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/v1/phone-auth")
    Call<ParsedResponse> getPhoneAuthStatus(@Field("phone") String phone);

    @FormUrlEncoded
    @POST("api/v1/otp-verify")
    Call<ParsedResponse> otpVerify(@Field("phone") String phone, @Field("otp") String otp);

    @FormUrlEncoded
    @POST("api/v1/social-login")
    Call<ParsedResponse> getGoogleAuthStatus(@Field("access_token") String accessToken, @Field("provider") String provider);

    @GET("api/v1/profile")
    Call<ParsedResponse> getUserProfile(@Header("Authorization") String auth, @Query("user_id") String userId);

    @GET("api/v1/subscription/status")
    Call<SubscriptionResponse> getActiveStatus(@Query("user_id") String userId);

    // pages

    @GET("api/v1/home")
    Call<ParsedResponse> getHomePageData();

    @GET("api/v1/privacy-policy")
    Call<PrivacyPolicyModel> getPrivacyPolicy();

    @GET("api/v1/terms")
    Call<TermsModel> getTerms();

    // lists

    @GET("api/v1/search")
    Call<ParsedResponse> getSearchData(@Query("q") String query, @Query("page") int page, @Query("type") String type);

    @GET("api/v1/movies")
    Call<JsonObject> getMovies(@Query("page") int page, @Query("type") String type);

    @GET("api/v1/movies/country/{countryId}")
    Call<JsonObject> getMovieByCountry(@Path("countryId") String countryId, @Query("page") int page);

    @GET("api/v1/tvseries")
    Call<JsonObject> getTvSeries(@Query("page") int page);

    @GET("api/v1/tvseries/country/{countryId}")
    Call<JsonObject> getTVSeriesByCountry(@Path("countryId") String countryId, @Query("page") int page);

    @GET("api/v1/livetv")
    Call<JsonObject> getLiveTvList(@Query("page") int page, @Query("category_id") String categoryId);

    @GET("api/v1/countries")
    Call<List<CountryModel>> getAllCountry();

    @GET("api/v1/genres")
    Call<ParsedResponse> getGenres();

    @GET("api/v1/genres/{genreId}/content")
    Call<ParsedResponse> getContentByGenre(@Path("genreId") String genreId, @Query("page") int page);

    // details

    @GET("api/v1/movies/{id}")
    Call<JsonObject> getSingleDetail(@Header("Authorization") String auth, @Query("user_id") String userId, @Path("id") String id);

    @GET("api/v1/tvseries/{id}")
    Call<JsonObject> getTVSeriesDetail(@Header("Authorization") String auth, @Query("user_id") String userId, @Path("id") String id);

    // favourites

    @GET("api/v1/favorites")
    Call<ParsedResponse> getFavoriteList(@Header("Authorization") String auth);

    @FormUrlEncoded
    @POST("api/v1/favorites/toggle")
    Call<FavoriteModel> addToFavorite(@Header("Authorization") String auth, @Field("content_type") String contentType, @Field("videos_id") String videosId);

    @GET("api/v1/favorites/verify")
    Call<FavoriteModel> verifyFavoriteList(@Query("user_id") String userId, @Query("videos_id") String videosId);

    @FormUrlEncoded
    @POST("api/v1/favorites/remove")
    Call<FavoriteModel> removeFromFavorite(@Field("user_id") String userId, @Field("videos_id") String videosId);
}
