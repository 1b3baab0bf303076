/*
 * Runs the sign-in screen, which offers two routes. In the phone route, the validate button sends
 * the country code plus typed number to the server, and on success opens OtpActivity with that
 * number. In the Google route, the Google account picker's result is exchanged for a Firebase
 * credential, then for an OAuth2 access token on a worker thread. That token goes to the server,
 * which returns login data to store locally before the subscription refresh opens MainActivity. If
 * a stored login already exists at creation, its active subscription status is fetched and
 * MainActivity opens straight away.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.hbb20.CountryCodePicker;
import com.cyrotix.flixootv.R;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PhoneActivity extends BaseActivity {

    /**
     * Request code for the Google account picker; onActivityResult only handles results carrying
     * this value.
     */
    private static final int RC_SIGN_IN = 1001;
    /**
     * Built in onCreate from options that request an ID token and email; googleSignIn needs it to
     * get the picker intent, so that method must not run before onCreate.
     */
    private GoogleSignInClient googleSignInClient;
    private FirebaseAuth firebaseAuth;
    /**
     * Bordered row holding the country picker and number field; setBorderColor casts its
     * background to GradientDrawable, so the layout must give it a shape drawable.
     */
    private LinearLayout phoneNumberRow;
    private final String TAG = "PhoneActivity";
    private static final int RC_PHONE_SIGN_IN = 124;
    private static int RC_GOOGLE_SIGN_IN = 123;
    CountryCodePicker codePicker;
    private Button backButton;
    private ProgressBar progressBar;
    EditText phoneEditText;
    private Button validateButton, phoneSignInButton, googleSignInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        phoneNumberRow = findViewById(R.id.linearLayout);
        progressBar = findViewById(R.id.progress_login);
        validateButton = findViewById(R.id.validate_button);
        phoneSignInButton = findViewById(R.id.phone_button);
        googleSignInButton = findViewById(R.id.google_signIn_button);
        backButton = findViewById(R.id.backButton);
        codePicker = findViewById(R.id.country_code);
        phoneEditText = findViewById(R.id.phone_edit_text);
        firebaseAuth = FirebaseAuth.getInstance();

        // A user row already stored locally means an earlier login; its id drives a status check
        // that can skip this screen entirely.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        LoginData loginData = dbHelper.getUserData();
        if (loginData != null) {
            String userId= String.valueOf(loginData.getUser().getUserId());
            updateSubscriptionStatus(userId);
        }

        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential, so the web client id string must match the Firebase project.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);


        // onStart assigns this same handler again, so the later assignment replaces this one on
        // every start.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });
        // Update the border highlight when an item gains focus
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
        // Focusing the row highlights its border and then moves focus on to the country picker,
        // inside setBorderColor.
        phoneNumberRow.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("phoneNumber");
            }
        });
        validateButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("nothing");
            }
        });
        backButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                setBorderColor("nothing");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Click handlers are set on each start; setting a listener replaces the previous one, so
        // repeated starts do not stack handlers.
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleSignIn();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        validateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneSignIn();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are ignored here. A cancelled or failed picker still
        // reaches handleGoogleSignInResult, whose getResult call throws ApiException.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    /**
     * Joins the picker's code with the trimmed input, e.g. "+1" and " 5550100 " give "+15550100".
     * Only outer spaces are removed, so inner spaces the user typed stay in the number.
     */
    private String getFullPhoneNumber() {
        String countryCode = codePicker.getSelectedCountryCodeWithPlus();
        String phoneNumber = phoneEditText.getText().toString().trim();

        return countryCode + phoneNumber;
    }

    private void handleGoogleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed, and its status code is
            // shown in the toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            Toast.makeText(this, "Google sign-in failed: " + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void firebaseAuthWithGoogle(@NonNull GoogleSignInAccount account) {
        // Only the Google ID token is used; the access token argument is null because Firebase can
        // build a Google credential from the ID token alone.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    // Read inside the listener, but only the account is used later on; the token
                    // fetch makes its own request by account.
                    String idToken = account.getIdToken();
                    String serverAuthCode = account.getServerAuthCode();
                    if (task.isSuccessful()) {
                        getAccessTokenOAuth2Format(account, idToken, serverAuthCode);
                    } else {
                        Toast.makeText(PhoneActivity.this, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void getAccessTokenOAuth2Format(GoogleSignInAccount account, String idToken, String serverAuthCode) {
        // GoogleAuthUtil.getToken blocks on the network and may not run on the main thread, so it
        // runs on a new thread and the result is posted back with runOnUiThread.
        new Thread(() -> {
            try {
                // GoogleAuthUtil expects the "oauth2:" prefix followed by space-separated scopes.
                String scope = "oauth2:profile email";
                String accessToken = GoogleAuthUtil.getToken(PhoneActivity.this, account.getAccount(), scope);
                runOnUiThread(() -> useAccessToken(accessToken, firebaseAuth.getCurrentUser()));
            } catch (IOException | GoogleAuthException e) {
                // Failures are only logged, so the user sees no message and the sign-in stops
                // here.
                Log.e("AccessToken", "Error getting access token", e);
            }
        }).start();
    }

    /**
     * Holds the most recent Google access token; useAccessToken sets it right before the server
     * call reads it.
     */
    String accessToken = "";

    private void useAccessToken(String accessToken, FirebaseUser firebaseUser) {
        // Use the access token for your API calls or further authentication
        this.accessToken = accessToken;
        sendGoogleDataToServer(firebaseUser, accessToken);
    }


    /**
     * The server call sends only the stored access token and the provider name "google". The
     * Firebase user fields read here do not go into the request.
     */
    private void sendGoogleDataToServer(FirebaseUser user, String accessToken) {
        // Extract data from the Firebase user
        String displayName = user.getDisplayName();
        String userEmail = user.getEmail();
        String photoUrl = String.valueOf(user.getPhotoUrl());
        String userId = user.getUid();
        String phoneNumber = "";

        if (user.getPhoneNumber() != null) {
            phoneNumber = user.getPhoneNumber();
        }

        // Initialize Retrofit and create the API service
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);

        // Create the call for Google authentication
        Call<ParsedResponse> call = apiService.getGoogleAuthStatus(this.accessToken, "google");
        Log.d("Call d is ", call.toString());
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // All three checks must pass: HTTP 200, a body, and status "success". Anything
                // else shows the HTTP reason phrase.
                if (response.code() == 200 && response.body() != null && "success".equals(response.body().getStatus())) {
                    ParsedResponse body = response.body();
                    DatabaseHelper databaseHelper = new DatabaseHelper(PhoneActivity.this);
                    Gson gson = new Gson();
                    // Serialising the generic data field back to JSON and parsing it as LoginData
                    // converts whatever Gson built for it into the typed model.
                    String json = gson.toJson(body.getData());
                    LoginData loginDataFromJson = gson.fromJson(json, LoginData.class);
                    if (loginDataFromJson != null) {
                        // Clears the previous user, active statuses, app config and saved
                        // subscription data before inserting, so stored data from another account
                        // does not remain.
                        databaseHelper.deleteUserData();
                        databaseHelper.deleteAllActiveStatusData();
                        databaseHelper.deleteAllAppConfig();
                        PreferenceUtils.clearSubscriptionSavedData(PhoneActivity.this);
                        databaseHelper.insertUserData(loginDataFromJson);
                        SharedPreferences sharedPreferences = getSharedPreferences("login_status", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("login_status", true);
                        editor.apply();
                        // The user id is read back from the database after the insert rather than
                        // taken from the parsed object.
                        LoginData loginData = databaseHelper.getUserData();
                        String userId = String.valueOf(loginData.getUser().getUserId());
                        updateSubscriptionStatusForLogin(userId);
                    } else {
                        new ToastMsg(PhoneActivity.this).toastIconError(body.getMessage());
                    }
                } else {
                    Toast.makeText(PhoneActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // Handle the failure case
                Toast.makeText(PhoneActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Public with a View parameter so a layout onClick attribute can call it.
     */
    public void signUpBtn(View view) {
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
    }

    /**
     * Starts another instance of this same screen on top of the current one.
     */
    public void emailSignInBtn(View view) {
        Intent intent = new Intent(this, PhoneActivity.class);
        startActivity(intent);
    }

    private void phoneSignIn() {
        progressBar.setVisibility(View.VISIBLE);
        sendPhoneSignInDataToServer();
    }

    /**
     * The spinner is shown and hidden again before the picker opens, so it is not visible while
     * the user chooses an account.
     */
    private void googleSignIn() {
        progressBar.setVisibility(View.VISIBLE);
        FirebaseAuth auth = FirebaseAuth.getInstance();

        progressBar.setVisibility(View.GONE);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Runs on the main thread; the Retrofit callbacks below also arrive on the main thread, so
     * they can touch views directly.
     */
    private void sendPhoneSignInDataToServer() {
        progressBar.setVisibility(View.VISIBLE);
        String fullPhoneNumber;
        // A null from the picker or the field's text ends the attempt with a generic error toast.
        try {
            fullPhoneNumber = getFullPhoneNumber();
        } catch (NullPointerException e) {
            new ToastMsg(PhoneActivity.this).toastIconError(getResources().getString(R.string.something_went_wrong));
            return;
        }
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<ParsedResponse> call = apiService.getPhoneAuthStatus(fullPhoneNumber);
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                int responseCode = response.code();
                // Non-200 responses only hide the spinner and show no message.
                if (responseCode == 200) {
                    ParsedResponse body = response.body();
                    if (body != null && "success".equals(body.getStatus())) {
                        Intent intent = new Intent(PhoneActivity.this, OtpActivity.class);
                        // OtpActivity gets the number under the key "phone", in the same format as
                        // the request sent here.
                        intent.putExtra("phone", fullPhoneNumber);
                        startActivity(intent);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(PhoneActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(PhoneActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                Log.e("LoginTV", "response: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Called from onCreate when a stored login exists. On success it stores the active status,
     * marks the user as logged in and replaces the task with MainActivity.
     */
    public void updateSubscriptionStatus(String userId) {

        progressBar.setVisibility(View.VISIBLE);
        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);
        Call<SubscriptionResponse> call = apiService.getActiveStatus(userId);
        call.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(Call<SubscriptionResponse> call, Response<SubscriptionResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.code() == 200 && response.body()!=null) {
                    SubscriptionResponse activeStatusResponse = response.body();
                    // Compared ignoring case, unlike the sign-in calls, which require exactly
                    // "success".
                    if ("success".equalsIgnoreCase(activeStatusResponse.getStatus())){
                        ActiveStatus activeStatus = activeStatusResponse.getData();

                        // A success response with no data leaves the user on this screen with the
                        // spinner hidden and no message.
                        if (activeStatus!=null) {
                            DatabaseHelper databaseHelper = new DatabaseHelper(PhoneActivity.this);
                            databaseHelper.insertActiveStatusData(activeStatus);

                            SharedPreferences sharedPreferences = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();
                            Intent intent = new Intent(PhoneActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK removes this screen and anything below it,
                            // so Back from MainActivity does not come back here.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    }else {
                        new ToastMsg(PhoneActivity.this).toastIconError(activeStatusResponse.getMessage());
                    }
                } else {
                    // Non-200 or empty responses have their message pulled from the error body by
                    // ApiErrorUtils.
                    String errorMessage = ApiErrorUtils.getErrorMessage(response);
                    new ToastMsg(PhoneActivity.this).toastIconError(errorMessage);
                }
            }

            @Override
            public void onFailure(Call<SubscriptionResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(PhoneActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void loginBtn(View view) {
        Intent intent = new Intent(this, OtpActivity.class);
        startActivity(intent);
    }

    private void otp(String phoneNumber) {
        progressBar.setVisibility(View.VISIBLE);

        Retrofit retrofit = RetrofitClient.getRetrofitInstance();
        ApiService apiService = retrofit.create(ApiService.class);

    }

    /**
     * Runs after a successful Google login has been stored. MainActivity opens only if the task
     * reports success; on failure this method takes no action.
     */
    public void updateSubscriptionStatusForLogin(String userId) {

        new SubscriptionStatusUpdateTask(userId, this,success -> {
            if (success) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish();

                // Runs after finish(), which only schedules the activity to close, so the view is
                // still valid here.
                progressBar.setVisibility(View.GONE);
            }

        }).execute();
    }

    /**
     * Every call first resets the phone row's stroke to grey, 2 pixels wide, then applies the
     * highlight colour to the item matching the name, compared ignoring case. The focus listeners
     * pass only "nothing" or "phoneNumber", so "nothing" just clears the row highlight.
     */
    private void setBorderColor(String itemName) {
        // The cast throws ClassCastException if the background is not a GradientDrawable, so each
        // background used here must be a shape drawable.
        GradientDrawable rectangleDrawable = (GradientDrawable) phoneNumberRow.getBackground();
        rectangleDrawable.setStroke(2, ContextCompat.getColor(this, R.color.grey_90));
        if (itemName.equalsIgnoreCase("phone")) {
            GradientDrawable phoneButtonBg = (GradientDrawable) phoneSignInButton.getBackground();
            if (phoneButtonBg != null) {
                phoneButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (itemName.equalsIgnoreCase("google")) {
            GradientDrawable googleButtonBg = (GradientDrawable) googleSignInButton.getBackground();
            if (googleButtonBg != null) {
                googleButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (itemName.equalsIgnoreCase("phoneNumber")) {
            GradientDrawable phoneRowBg = (GradientDrawable) phoneNumberRow.getBackground();
            if (phoneRowBg != null) {
                phoneRowBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
                // Focus moves from the row to the country picker. The picker has no listener of
                // its own, so the highlight stays on until another listened view gains focus.
                codePicker.requestFocus();
            }
        }
        if (itemName.equalsIgnoreCase("otp")) {
            GradientDrawable validateButtonBg = (GradientDrawable) validateButton.getBackground();
            if (validateButtonBg != null) {
                validateButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
        if (itemName.equalsIgnoreCase("back")) {
            GradientDrawable backButtonBg = (GradientDrawable) backButton.getBackground();
            if (backButtonBg != null) {
                backButtonBg.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
    }
}
