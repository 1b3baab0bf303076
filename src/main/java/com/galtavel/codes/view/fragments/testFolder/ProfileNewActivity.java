/*
 * Shows the signed-in user's profile and offers logout. onCreate binds the views, then either asks
 * the server for a fresh profile or, when the user is not logged in, wipes the stored data and
 * moves to LoginActivity. onResume fills the screen from DatabaseHelper through refreshProfileUI
 * and setLoggedData. The profile reply replaces the stored user record and calls setLoggedData
 * again, so the screen updates once data arrives. A 401 reply, like the logged-out path, clears
 * the same database tables and subscription preferences through clearUserData.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.ActiveStatus;
import com.galtavel.codes.model.subscription.LoginData;
import com.galtavel.codes.service.SubscriptionStatusUpdateTask;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.LogoutAlertDialogue;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.parser.ApiErrorUtils;
import com.galtavel.codes.view.LoginActivity;
import com.google.gson.Gson;
import com.cyrotix.flixootv.R;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileNewActivity extends BaseActivity {
    LogoutAlertDialogue logoutAlertDialogue;
    private Button logoutBtn;
    private DatabaseHelper db;
    /**
     * The first three views form the header and name, email, mobile, dob and gender the detail
     * rows; setLoggedData writes the same userName and userEmail into both sets.
     */
    TextView userNameTv, userEmailTv, expireDateTv, name, email, mobile, dob, gender, packageTitleTv;
    CardView cardView;
    String userName, userEmail, expireDate, packageTitle, packageType;
    ImageView imageView;
    String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_account);

        logoutAlertDialogue = new LogoutAlertDialogue(ProfileNewActivity.this);

        //******** Views or Widgets ( Start ) ***************
        logoutBtn = findViewById(R.id.sign_out_button);
        userNameTv = findViewById(R.id.userNameTv);
        userEmailTv = findViewById(R.id.userEmailTv);
        expireDateTv = findViewById(R.id.expireDateTv);
        name = findViewById(R.id.userNameTvs);
        email = findViewById(R.id.userEmailTvs);
        mobile = findViewById(R.id.userPhoneTv);
        dob = findViewById(R.id.userDateOfBirthTv);
        gender = findViewById(R.id.userGenderTv);
        imageView = findViewById(R.id.profile_image);
        cardView = findViewById(R.id.cardViewRoot);
        // Focus starts on the root card rather than on the logout button.
        cardView.requestFocus();
        packageTitleTv = findViewById(R.id.activePlanTv);

        GradientDrawable gradientDrawableLogout = (GradientDrawable) logoutBtn.getBackground();
        // The stroke starts at width 0, so the button has no border until its focus listener
        // applies the width-2 stroke in setBorderColor.
        gradientDrawableLogout.setStroke(0, ContextCompat.getColor(this, R.color.grey_transparent));

        //******** Views or Widgets ( End ) ***************
        db = new DatabaseHelper(this);
        // Check login status
        if (PreferenceUtils.isLoggedIn(ProfileNewActivity.this)) {
            // db must already exist here, since the user id and later the token are read from it;
            // the request runs asynchronously, so this call returns before any reply.
            getUserProfile(String.valueOf(db.getUserData().getUser().getUserId()));
        } else {
            // Logged-out path: stored user, subscription and config data are removed before
            // LoginActivity opens, and finish() drops this screen from the back stack.
            db.deleteUserData();
            db.deleteAllActiveStatusData();
            db.deleteAllAppConfig();
            PreferenceUtils.clearSubscriptionSavedData(this);
            startActivity(new Intent(ProfileNewActivity.this, LoginActivity.class));
            finish();
        }

        //******** Click listeners ( Start ) ***************

        logoutBtn.setOnFocusChangeListener((view, hasFocus) -> {
            // Gaining focus draws a primary-colour border and losing it swaps in a transparent
            // one.
            if (hasFocus) {
                setBorderColor("logout");
            } else {
                // Reset stroke when focus is lost
                setBorderColor("none");
            }
        });

        logoutBtn.setOnClickListener(view -> {
            // A transparent, full-window background lets the dialog's own layout decide what is
            // drawn.
            logoutAlertDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            logoutAlertDialogue.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            logoutAlertDialogue.show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the local database on every resume, so returning from another screen shows
        // whatever the last profile fetch stored.
        refreshProfileUI();
    }


    public void refreshProfileUI() {
        // Logged out: every field is blanked and the avatar falls back to the bundled user_img
        // drawable.
        if (PreferenceUtils.isLoggedIn(ProfileNewActivity.this)) {
            setLoggedData();
        } else {
            // Clear all user-related fields when not logged in
            userNameTv.setText("");
            userEmailTv.setText("");
            expireDateTv.setText("");
            name.setText("");
            email.setText("");
            mobile.setText("");
            dob.setText("");
            gender.setText("");
            packageTitleTv.setText("");
            imageView.setImageResource(R.drawable.user_img); // Set to default or placeholder
        }
    }

    /**
     * Reads only local data: the user record from db and the active plan from getActiveStatusData,
     * pushing both into the views.
     */
    private void setLoggedData() {
        ActiveStatus activeStatusData = db.getActiveStatusData();
        // The display name is the name field if set; otherwise first and last name joined with no
        // separator (first "Ann", last "Lee" gives "AnnLee"); otherwise the first name alone,
        // which may itself be null.
        if (db.getUserData().getUser().getName() == null) {
            if (db.getUserData().getUser().getFirstName() != null && db.getUserData().getUser().getLastName() != null) {
                userName = db.getUserData().getUser().getFirstName() + db.getUserData().getUser().getLastName();
            } else {
                userName = db.getUserData().getUser().getFirstName();
            }
        } else {
            userName = db.getUserData().getUser().getName();
        }
        // Phone is written only when non-empty; otherwise mobile keeps whatever text it already
        // had.
        if (db.getUserData().getUser().getPhone() != null && !db.getUserData().getUser().getPhone().equalsIgnoreCase("")) {
            mobile.setText(db.getUserData().getUser().getPhone());
        }
        userEmail = db.getUserData().getUser().getEmail();
        if (db.getUserData().getUser().getImageUrl() != null) {
            db.getUserData().getUser().getImageUrl();
        }
        // Plan title and expiry show only when an expiry date exists; without one both are
        // blanked, even if a title is stored.
        if (activeStatusData != null && activeStatusData.getExpireDate() != null) {
            packageTitleTv.setText(activeStatusData.getPackageTitle());
            expireDateTv.setText(activeStatusData.getExpireDate() != null ? activeStatusData.getExpireDate() : "");
        } else {
            packageTitleTv.setText("");
            expireDateTv.setText("");
        }
        if (db.getUserData().getUser().getDateOfBirth() != null) {
            dob.setText(db.getUserData().getUser().getDateOfBirth());
        } else {
            dob.setText("xxxx");
        }
        userNameTv.setText(userName);
        userEmailTv.setText(userEmail);
        name.setText(userName);
        email.setText(userEmail);

        // Only the value 1 maps to "Male"; 0 and every other value show "Female".
        if (db.getUserData().getUser().getGender() == 1) { // Male
            gender.setText("Male");
        } else { // Female
            gender.setText("Female");
        }
        String imagePath;
        // A missing URL becomes a non-null string, and user_img serves both as the placeholder
        // during loading and as the image on failure.
        if (db.getUserData().getUser().getImageUrl() == null) {
            imagePath = "nothing";
        } else {
            imagePath = db.getUserData().getUser().getImageUrl();
        }
        Picasso.get().load(imagePath).error(R.drawable.user_img).placeholder(R.drawable.user_img).into(imageView);

    }

    // Set border color when focus changes
    private void setBorderColor(String itemName) {
        GradientDrawable gradientDrawableLogout = (GradientDrawable) logoutBtn.getBackground();
        gradientDrawableLogout.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        if (itemName.equalsIgnoreCase("logout")) {
            GradientDrawable gradientDrawable = (GradientDrawable) logoutBtn.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
    }

    /**
     * Fetches the profile for userId with the stored token, then on success replaces the stored
     * login record and refreshes the screen.
     */
    private void getUserProfile(String userId) {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        final String authToken;
        // With no stored token the header is an empty string rather than "Bearer ", and the
        // request is still sent.
        if (db.getUserData().getToken() != null) {
            authToken = "Bearer " + db.getUserData().getToken().trim(); // Trim token
        } else {
            authToken = "";
        }
        Call<ParsedResponse> call = apiService.getUserProfile(authToken, userId);
        // Log request details without header values
        Log.d("API Request", "URL: " + call.request().url());
        Log.d("API Request", "Headers: " + call.request().headers().names());

        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Handle successful response
                    Log.d("API Response", "Success: " + response.body().getStatus());
                    DatabaseHelper databaseHelper = new DatabaseHelper(ProfileNewActivity.this);
                    Gson gson = new Gson();
                    // The response data is turned back into JSON and parsed as LoginData so its
                    // fields map onto that model.
                    String json = gson.toJson(response.body().getData());
                    LoginData loginData = gson.fromJson(json, LoginData.class);

                    if (loginData != null) {
                        // clearUserData also writes login_status false; the true written a few
                        // lines below restores it once the new record is inserted.
                        clearUserData();
                        // The bare token is stored, without authToken's "Bearer " prefix (each call
                        // adds it again); the type is stored as "Bearer".
                        loginData.setToken(authToken.replaceFirst("^Bearer ", ""));
                        loginData.setType("Bearer");
                        databaseHelper.insertUserData(loginData);
                        SharedPreferences preferences = ProfileNewActivity.this.getSharedPreferences("login_status", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("login_status", true);
                        editor.apply();
                        // The screen is refreshed from the new record at once and again when
                        // SubscriptionStatusUpdateTask reports back, so updated plan data reaches
                        // the views.
                        setLoggedData();
                        new SubscriptionStatusUpdateTask(userId, ProfileNewActivity.this, success -> setLoggedData()).execute();
                        Log.d("User data is", databaseHelper.getUserData().getUser().getUserType());
                    }
                } else {
                    // 401: LoginActivity is opened and stored data is cleared, but this activity
                    // is not finished.
                    if (response.code() == 401) {
                        Log.e("API Error", "401 Unauthorized - Token may be invalid");
                        // Redirect to login
                        startActivity(new Intent(ProfileNewActivity.this, LoginActivity.class));
                        clearUserData();
                    } else {
                        Log.e("API Error", "Code: " + response.code() + ", Message: " + response.message());
                        // Other HTTP errors leave stored data untouched and only show the parsed
                        // server message.
                        String errorMessage = ApiErrorUtils.getErrorMessage(response);
                        new ToastMsg(ProfileNewActivity.this).toastIconError(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // On network failure the screen keeps showing the data already in the database.
                Log.e("API Failure", "Error: " + t.getMessage());
                Toast.makeText(ProfileNewActivity.this, "Network error: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes login_status false and removes the same tables and subscription preferences as the
     * logged-out path in onCreate.
     */
    private void clearUserData() {
        // Reset login status
        SharedPreferences preferences = ProfileNewActivity.this.getSharedPreferences("login_status", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("login_status", false);
        editor.apply();
        db.deleteUserData();
        db.deleteAllActiveStatusData();
        db.deleteAllAppConfig();
        PreferenceUtils.clearSubscriptionSavedData(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
