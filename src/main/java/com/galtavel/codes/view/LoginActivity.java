/*
 * Runs the login screen, which offers email/password login and Google sign-in through Firebase,
 * and skips straight to MainActivity when a user is already stored locally and the server returns
 * subscription data. Email login goes loginBtn, then login, then updateSubscriptionStatusForLogin.
 * Google login goes googleSignIn, onActivityResult, handleGoogleSignInResult,
 * firebaseAuthWithGoogle, getAccessTokenOAuth2Format on a worker thread, then useAccessToken back
 * on the UI thread, then sendGoogleDataToServer, which ends in the same subscription update. Both
 * paths store a LoginData row through DatabaseHelper and set the "login_status" flag in shared
 * preferences before the subscription check. The progress bar, the accessToken field and the
 * remember-me preference are shared across these steps.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.ActiveStatus;
import com.galtavel.codes.model.subscription.LoginData;
import com.galtavel.codes.model.subscription.SubscriptionResponse;
import com.galtavel.codes.service.SubscriptionStatusUpdateTask;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.PreferenceUtils;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.parser.ApiErrorUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.cyrotix.flixootv.R;

import java.io.IOException;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Request code that is not compared anywhere in this class; onActivityResult only checks
     * RC_SIGN_IN.
     */
    private static int RC_GOOGLE_SIGN_IN = 123;
    private static final int RC_PHONE_SIGN_IN = 124;
    /**
     * Request code passed to startActivityForResult in googleSignIn; onActivityResult only passes
     * on results that carry it.
     */
    private static final int RC_SIGN_IN = 1001;
    private final String TAG = "LoginActivity";
    private CheckBox checkBox;
    /**
     * Mirrors the remember-me checkbox. It stays null until the box changes state after onCreate
     * has registered its listener.
     */
    private Boolean isChecked;
    private Button phoneSignInButton;
    private Button googleSignInButton;
    private ProgressBar progressBar;
    private FirebaseAuth firebaseAuth;
    /*
    Sign-in code for google with firebase
     */
    private GoogleSignInClient googleSignInClient;

    /**
     * Holds the OAuth token from the Google flow. It is empty until useAccessToken sets it on the
     * UI thread, and sendGoogleDataToServer sends this field to the server.
     */
    String accessToken = "";

    private Button validateButton;

    private EditText etEmail, etPass;

    /**
     * Binds the views, starts the auto-login check for a stored user, configures Google sign-in,
     * restores the remembered email and wires the focus and checkbox listeners. The subscription
     * request starts before the listeners are attached, but its callback runs later on the main
     * thread, after onCreate has finished.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.email_edit_text);
        etPass = findViewById(R.id.password_edit_text);
        progressBar = findViewById(R.id.progress_login);
        checkBox = findViewById(R.id.checkbox_remember_me);
        validateButton = findViewById(R.id.validate_button);
        phoneSignInButton = findViewById(R.id.phone_button);
        googleSignInButton = findViewById(R.id.google_signIn_button);
        firebaseAuth = FirebaseAuth.getInstance();

        // A non-null stored user means an earlier login succeeded. updateSubscriptionStatus can
        // then open MainActivity and finish this screen without any input.
        DatabaseHelper databaseHelper = new DatabaseHelper(this);
        LoginData userData = databaseHelper.getUserData();

        if (userData != null) {

            String userId = String.valueOf(userData.getUser().getUserId());
            updateSubscriptionStatus(userId);
        }

        // Requesting the ID token with the web client id is what makes account.getIdToken()
        // non-null later. firebaseAuthWithGoogle builds its Firebase credential from that token.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)) // Requesting the ID token for authentication
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        // Start Google sign-in when the button is clicked
        googleSignInButton.setOnClickListener(v -> googleSignIn());

        // Only the email field is filled from the saved values.
        if (PreferenceUtils.isRememberMeChecked(this)) {
            String savedEmail = PreferenceUtils.getEmailFromSharedPreferences(this);
            String savedPassword = PreferenceUtils.getPasswordFromSharedPreferences(this);
            etEmail.setText(savedEmail);
            // setChecked runs before the checked-change listener is registered at the end of
            // onCreate. Restoring the box therefore does not write the remember-me preference
            // again or touch the isChecked field.
            checkBox.setChecked(true);
        }

        // Each focus listener calls setBorderColor, which first resets both text fields to the
        // grey stroke. The "nothing" key used by the two buttons matches no highlight branch, so
        // their focus only clears the field highlight.
        phoneSignInButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("nothing");
            }
        });

        googleSignInButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("nothing");
            }
        });

        etEmail.setOnFocusChangeListener((view, b) -> {
            if (b) {
                setBorderColor("email");
            }
        });

        etPass.setOnFocusChangeListener((view, b) -> {
            if (b) {
                setBorderColor("password");
            }
        });

        // This local lookup returns the same view as the checkBox field and shadows it inside the
        // lambdas below.
        CheckBox checkBox = findViewById(R.id.checkbox_remember_me);

        // The "check" key matches no highlight branch in setBorderColor. The checkbox's own focus
        // cue is its tint: primary color while focused, translucent white otherwise.
        checkBox.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("check");
                checkBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.primary_color)));
            } else {
                checkBox.setButtonTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_transparent_20)));
            }
        });

        // Each state change is persisted at once. login reads the preference, not this field, to
        // decide whether to save the email.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                this.isChecked = true;
                PreferenceUtils.setRememberMeChecked(true, this);
            } else {
                this.isChecked = false;
                PreferenceUtils.setRememberMeChecked(false, this);
            }
        });

    }

    /**
     * Runs on every start, so the phone button is hidden again each time the activity returns to
     * the foreground. The Google click listener set here replaces the identical one from onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();

        phoneSignInButton.setVisibility(View.GONE);


        googleSignInButton.setOnClickListener(v -> googleSignIn());
        phoneSignInButton.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, PhoneActivity.class);
            startActivity(intent);
        });

    }

    /**
     * Only results tagged RC_SIGN_IN are handled; results with other request codes are passed to
     * the superclass and otherwise ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * getResult(ApiException.class) rethrows a failed sign-in as ApiException. Its status code is
     * shown in the toast and the flow stops there.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {

            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            // Google sign-in failed
            Toast.makeText(this, "Google sign-in failed: " + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase session. The null second argument means no
     * Google access token goes into the credential. The listener is bound to this activity, so
     * Task delivers it only while the activity is started.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    // These values are read on every completion but are used only by being passed
                    // into getAccessTokenOAuth2Format on success.
                    String idToken = account.getIdToken();
                    String authCode = account.getServerAuthCode();

                    if (task.isSuccessful()) {
                        // Sign in success, fetch an access token and send it to the server
                        getAccessTokenOAuth2Format(account, idToken, authCode);
                    } else {
                        // If sign in fails, display a message to the user.
                        Toast.makeText(LoginActivity.this, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * GoogleAuthUtil.getToken blocks on network I/O and may not be called on the main thread, so
     * it runs on a new plain Thread. The result is handed back through runOnUiThread. On
     * IOException or GoogleAuthException the error is only logged, so the user sees no message and
     * the flow ends silently.
     */
    private void getAccessTokenOAuth2Format(@NonNull GoogleSignInAccount account, String idToken, String authCode) {
        new Thread(() -> {
            try {
                // Get the access token using the account
                String accessToken = GoogleAuthUtil.getToken(
                        LoginActivity.this,
                        account.getAccount(),
                        "oauth2:profile email"
                );

                // Update UI on the main thread
                runOnUiThread(() -> {
                    // Use the access token
                    useAccessToken(accessToken, firebaseAuth.getCurrentUser());
                });
            } catch (IOException | GoogleAuthException e) {
                // Handle exceptions
                Log.e("AccessToken", "Error getting access token", e);
            }
        }).start();
    }

    /**
     * Runs on the UI thread. The FirebaseUser is the one Firebase holds at the time the token
     * arrives.
     */
    private void useAccessToken(String accessToken, FirebaseUser user) {
        Log.d("Access token", "Access token received");
        // This assignment must happen before sendGoogleDataToServer, because the Retrofit call
        // there reads this field rather than its token parameter.
        this.accessToken = accessToken;
        // Send user data to the server
        sendGoogleDataToServer(user, accessToken);
    }


    /**
     * Reads the profile fields of the Firebase user, then authenticates against the backend with
     * the stored access token and the provider name "google". A successful response replaces all
     * locally stored account data.
     */
    private void sendGoogleDataToServer(FirebaseUser user, String token) {
        // Get user information
        String name = user.getDisplayName();
        String email = user.getEmail();
        // getPhotoUrl can return null, so toString is only called when a URL exists.
        String photoUrl = user.getPhotoUrl() == null ? null : user.getPhotoUrl().toString();
        String uid = user.getUid();
        String phoneNumber = user.getPhoneNumber() != null ? user.getPhoneNumber() : null;

        // Send data to server using Retrofit
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Logs only whether the token is present, not its value.
        Log.d("Token is : ", token != null ? "present" : "null");
        Call<ParsedResponse> call = apiService.getGoogleAuthStatus(accessToken, "google");
        Log.d("Call d is ", call.toString());
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // Success needs HTTP 200, a body and a status exactly equal to "success". Unlike
                // the email path, this comparison is case-sensitive.
                if (response.code() == 200 && response.body() != null && "success".equals(response.body().getStatus())) {
                    DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);
                    Gson gson = new Gson();
                    // getData is converted to LoginData by serializing it to JSON with Gson and
                    // parsing that JSON back. For example, a map-shaped data object becomes a
                    // typed LoginData.
                    String responseString = gson.toJson(response.body().getData());
                    LoginData loginData = gson.fromJson(responseString, LoginData.class);
                    if (loginData != null) {
                        // Clears the user, active-status and app-config tables and the saved
                        // subscription preferences before inserting. This keeps data from an
                        // earlier account from mixing with the new one.
                        databaseHelper.deleteUserData();
                        databaseHelper.deleteAllActiveStatusData();
                        databaseHelper.deleteAllAppConfig();
                        PreferenceUtils.clearSubscriptionSavedData(LoginActivity.this);
                        databaseHelper.insertUserData(loginData);
                        // Store the login status in shared preferences
                        SharedPreferences loginPreferences = getSharedPreferences("login_status", MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginPreferences.edit();
                        editor.putBoolean("login_status", true);
                        editor.apply();
                        // The user id is read back from the database row just inserted, not from
                        // loginData directly.
                        updateSubscriptionStatusForLogin(String.valueOf(databaseHelper.getUserData().getUser().getUserId()));
                    } else {
                        ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                        toastMsg.toastIconError(response.body().getMessage());
                    }
                } else {
                    // Failed to send data
                    Toast.makeText(LoginActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // Handle failure
                Toast.makeText(LoginActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The public, single-View signature matches what an android:onClick layout attribute requires.
     */
    public void signUpBtn(View view) {
        Intent s = new Intent(this, SignUpActivity.class);
        startActivity(s);
    }

    /**
     * Starts another instance of this same activity on top of the current one.
     */
    public void emailSignInBtn(View view) {
        Intent e = new Intent(this, LoginActivity.class);
        startActivity(e);
    }

    private void phoneSignIn() {
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * The progress bar is shown and hidden again before the sign-in intent launches, so it does
     * not stay visible while the Google picker is open.
     */
    private void googleSignIn() {
        progressBar.setVisibility(View.VISIBLE);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        progressBar.setVisibility(View.GONE);
        // onActivityResult only hands results with RC_SIGN_IN to handleGoogleSignInResult.
        startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);


    }

    /**
     * Used for auto-login. Stores the server's active status, sets "login_status" and opens
     * MainActivity with NEW_TASK and CLEAR_TASK, which empties the back stack, then finishes this
     * activity. If the reply is 200 but its data is null, nothing happens beyond hiding the
     * progress bar.
     */
    public void updateSubscriptionStatus(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        // Initialize the Retrofit interface
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        // Request the active subscription status
        Call<SubscriptionResponse> call = apiService.getActiveStatus(userId);
        // Enqueue the request
        call.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionResponse> call, @NonNull Response<SubscriptionResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    ActiveStatus activeStatus = response.body().getData();
                    if (activeStatus != null) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);
                        // Save the active status to the database
                        databaseHelper.insertActiveStatusData(activeStatus);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // Store the login status in shared preferences
                        SharedPreferences loginPreferences = getSharedPreferences("login_status", MODE_PRIVATE);
                        SharedPreferences.Editor editor = loginPreferences.edit();
                        editor.putBoolean("login_status", true);
                        editor.apply();
                        editor.commit();
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // For non-200 replies or a missing body, ApiErrorUtils extracts the message
                    // shown to the user.
                    String message = ApiErrorUtils.getErrorMessage(response);
                    ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                    toastMsg.toastIconError(message);
                }
                // Runs for every onResponse outcome, including the navigation branch.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                t.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks the email format first and the password second, stopping at the first failure. The
     * password is not trimmed, so a single space counts as entered.
     */
    public void loginBtn(View view) {
        if (!isValidEmailAddress(etEmail.getText().toString())) {
            ToastMsg toastMsg = new ToastMsg(this);
            toastMsg.toastIconError("Please enter valid email");
            return;
        }
        if (etPass.getText().toString().equals("")) {
            ToastMsg toastMsg = new ToastMsg(this);
            toastMsg.toastIconError("Please enter password");
            return;
        }
        login(etEmail.getText().toString(), etPass.getText().toString());
    }

    /**
     * Posts the credentials and, on a successful status, stores LoginData and starts the
     * subscription update. Every response path ends by hiding the progress bar.
     */
    private void login(String email, String pass) {
        progressBar.setVisibility(View.VISIBLE);
        final ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.postLoginStatus(email, pass);
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                Log.e(TAG, "onResponse: " + response.code());
                if (response.code() == 200 && response.body() != null) {
                    // The status is compared ignoring case.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        // Only the email is saved, and only while the remember-me preference is
                        // set at the time the response arrives.
                        if (PreferenceUtils.isRememberMeChecked(LoginActivity.this)) {
                            PreferenceUtils.saveEmailToSharedPreferences(email, LoginActivity.this);
                        }
                        // Convert the data object to LoginData
                        Gson gson = new Gson();
                        // Same Gson round trip as in sendGoogleDataToServer: getData is converted
                        // to JSON and parsed back as LoginData.
                        String responseString = gson.toJson(response.body().getData());
                        LoginData loginData = gson.fromJson(responseString, LoginData.class);
                        if (loginData != null) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(LoginActivity.this);
                            // Save the LoginData object to the database
                            databaseHelper.insertUserData(loginData);
                            // Store the login status in shared preferences
                            SharedPreferences loginPreferences = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor editor = loginPreferences.edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            // The progress bar is hidden right after the update task is started,
                            // not when it reports back.
                            updateSubscriptionStatusForLogin(String.valueOf(databaseHelper.getUserData().getUser().getUserId()));
                            progressBar.setVisibility(View.GONE);
                        } else {
                            ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                            toastMsg.toastIconError(response.body().getMessage());
                        }
                    } else {
                        ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                        toastMsg.toastIconError(response.body().getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Handle failed response
                    String message = ApiErrorUtils.getErrorMessage(response);
                    ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                    toastMsg.toastIconError(message);
                    progressBar.setVisibility(View.GONE);
                }
                // Repeats the hiding done in the branches, so it also covers the path where
                // loginData is null.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                ToastMsg toastMsg = new ToastMsg(LoginActivity.this);
                toastMsg.toastIconError(getString(R.string.error_toast));
            }
        });
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Hands the user id to SubscriptionStatusUpdateTask. Only a true result opens MainActivity,
     * clearing the task and finishing this screen. A false result leaves the user on this screen
     * with no message from this method.
     */
    public void updateSubscriptionStatusForLogin(String userId) {
        SubscriptionStatusUpdateTask subscriptionStatusUpdateTask = new SubscriptionStatusUpdateTask(userId, this, isUpdatedSuccess -> {
            if (isUpdatedSuccess) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();
                progressBar.setVisibility(View.GONE);
            }
        });
        subscriptionStatusUpdateTask.execute();
    }

    /**
     * Resets both text fields to a grey stroke of width 2, then gives the element named by item
     * the primary-color stroke. Matching ignores case, and a key that matches no branch leaves
     * only the reset. Each background must be a GradientDrawable, or the cast throws
     * ClassCastException.
     */
    private void setBorderColor(String item) {

        // Change the border color for the EditText elements
        GradientDrawable emailDrawable = (GradientDrawable) etEmail.getBackground();
        emailDrawable.setStroke(2, ContextCompat.getColor(this, R.color.grey_90));
        GradientDrawable passDrawable = (GradientDrawable) etPass.getBackground();
        passDrawable.setStroke(2, ContextCompat.getColor(this, R.color.grey_90));

        // The null checks come after the casts, so they only cover views that have no background
        // at all.
        if (item.equalsIgnoreCase("phone")) {
            GradientDrawable phoneButtonBg = (GradientDrawable) phoneSignInButton.getBackground();
            if (phoneButtonBg != null) {
                phoneButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (item.equalsIgnoreCase("google")) {
            GradientDrawable googleButtonBg = (GradientDrawable) googleSignInButton.getBackground();
            if (googleButtonBg != null) {
                googleButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (item.equalsIgnoreCase("email")) {
            GradientDrawable emailFieldBg = (GradientDrawable) etEmail.getBackground();
            if (emailFieldBg != null) {
                emailFieldBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (item.equalsIgnoreCase("password")) {
            GradientDrawable passwordFieldBg = (GradientDrawable) etPass.getBackground();
            if (passwordFieldBg != null) {
                passwordFieldBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (item.equalsIgnoreCase("login")) {
            GradientDrawable loginButtonBg = (GradientDrawable) validateButton.getBackground();
            if (loginButtonBg != null) {
                loginButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
    }

}
