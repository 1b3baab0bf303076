/*
 * Finishes sign-in in two ways: it verifies a one-time code typed into the PIN view for the phone
 * number passed in the launching intent, or it signs in with a Google account through Firebase.
 * Both routes end the same way. The server's data is parsed into LoginData, then the stored user,
 * active-status and app-config tables and the saved subscription preferences are cleared. After
 * that the new user is inserted, the "login_status" flag is set, and
 * updateSubscriptionStatusForLogin opens MainActivity once its task reports success. On creation,
 * a user already in the database has its active status refreshed, which can jump straight to
 * MainActivity. Network calls use Retrofit's enqueue, so results arrive in callbacks, while the
 * Google token fetch runs on its own thread and returns to the UI thread.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.chaos.view.PinView;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OtpActivity extends BaseActivity {

    private FirebaseAuth firebaseAuth;
    private GoogleSignInClient googleSignInClient;
    /**
     * Request code passed to startActivityForResult in googleSignIn and matched in
     * onActivityResult; the two uses must agree or the sign-in result is never handled.
     */
    private static final int RC_SIGN_IN = 1001;
    private Button phoneSignInButton;
    private Button googleSignInButton;
    private ProgressBar progressBar;
    private PinView pinView;
    private Button validateButton;

    private final String TAG = OtpActivity.class.getSimpleName();
    /**
     * accessToken is overwritten by useAccessToken and is the value the Google request actually
     * sends; phoneNumber is replaced in onCreate by the "phone" extra, which is null if the
     * launching intent lacks it.
     */
    String accessToken = "", phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        progressBar = findViewById(R.id.progress_login);
        validateButton = findViewById(R.id.validate_button);
        phoneSignInButton = findViewById(R.id.phone_button);
        googleSignInButton = findViewById(R.id.google_signIn_button);
        pinView = findViewById(R.id.pinView);
        firebaseAuth = FirebaseAuth.getInstance();
        phoneNumber = getIntent().getStringExtra("phone");

        // Initialize SQLite database helper
        DatabaseHelper dbHelper = new DatabaseHelper(this);

        // A non-null row means a user signed in earlier; its numeric id is turned into a string
        // for the active-status endpoint.
        LoginData localLoginData = dbHelper.getUserData();

        if (localLoginData != null) {
            int userId = localLoginData.getUser().getUserId();
            String user_id = String.valueOf(userId);

            // A user is already stored locally, refresh the active status
            updateSubscriptionStatus(user_id);
        }

        // Configure Google Sign-In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The client is built with requestIdToken, which is what makes account.getIdToken()
        // available for the Firebase credential in firebaseAuthWithGoogle.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleSignInButton.setOnClickListener(v -> {
            googleSignIn();
        });

        // The phone number captured at creation is sent together with whatever the PIN view holds
        // at the moment of the click.
        validateButton.setOnClickListener(view -> {
            otp(phoneNumber);
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Set onClickListeners for phone and Google sign-in buttons

        googleSignInButton.setOnClickListener(view -> {
            googleSignIn();
        });

        // finish() closes this screen and returns to the activity beneath it in the back stack.
        phoneSignInButton.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are left to the superclass only.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when the sign-in failed or was cancelled; its status
            // code is shown in the toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            firebaseAuthWithGoogle(account);
        } catch (ApiException e) {
            Toast.makeText(this, "Google sign-in failed: " + e.getStatusCode(), Toast.LENGTH_SHORT).show();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The Firebase credential is built from the Google ID token alone; the null second
        // argument means no access token is supplied.
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> {
                    String idToken = account.getIdToken();
                    String serverAuthCode = account.getServerAuthCode();
                    if (task.isSuccessful()) {
                        // Sign in success, fetch an OAuth2 access token for the account
                        getAccessTokenOAuth2Format(account, idToken, serverAuthCode);

                    } else {
                        // If sign in fails, display a message to the user.
                        Toast.makeText(OtpActivity.this, "Authentication Failed.", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    private void getAccessTokenOAuth2Format(GoogleSignInAccount account, String idToken, String serverAuthCode) {
        // Get the access token on a separate thread
        new Thread(() -> {
            try {
                // The "oauth2:" prefix followed by space-separated scopes is the scope format
                // getToken expects; here it asks for profile and email.
                String scope = "oauth2:profile email";
                String accessToken = GoogleAuthUtil.getToken(OtpActivity.this, account.getAccount(), scope);

                // Work continues on the UI thread, and the current Firebase user read here is the
                // one signed in by the earlier credential.
                runOnUiThread(() -> useAccessToken(accessToken, firebaseAuth.getCurrentUser()));


            } catch (IOException | GoogleAuthException e) {
                // Errors are only logged, so the Google flow stops here without any message on
                // screen.
                Log.e("AccessToken", "Error getting access token", e);
            }
        }).start();
    }

    private void useAccessToken(String token, FirebaseUser user) {
        Log.d("Access token", "Access token received");
        // The token is kept in the field because sendGoogleDataToServer builds its request from
        // the field.
        accessToken = token;
        sendGoogleDataToServer(user, accessToken);
    }


    private void sendGoogleDataToServer(FirebaseUser firebaseUser, String token) {
        String name = firebaseUser.getDisplayName();
        String email = firebaseUser.getEmail();
        Uri profilePictureUri = firebaseUser.getPhotoUrl();
        String uid = firebaseUser.getUid();
        // Falls back to an empty string when the Firebase user has no phone number.
        String phoneNo = "";
        if (firebaseUser.getPhoneNumber() != null) {
            phoneNo = firebaseUser.getPhoneNumber();
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        String provider = "google";
        Log.d("Token is : ", "token present: " + (token != null && !token.isEmpty()));
        // The request sends the accessToken field set by useAccessToken. The token argument is only
        // checked for presence in the log line above.
        Call<ParsedResponse> call = apiService.getGoogleAuthStatus(accessToken, provider);
        Log.d("Call d is ", call.toString());
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParsedResponse> call, @NonNull Response<ParsedResponse> response) {
                // Success needs HTTP 200, a body, and a status exactly equal to "success"; unlike
                // otp, which uses equalsIgnoreCase, "Success" would fall to the else branch here.
                if (response.code() == 200 && response.body() != null && "success".equals(response.body().getStatus())) {
                    DatabaseHelper db = new DatabaseHelper(OtpActivity.this);

                    Gson gson = new Gson();
                    // Serializing getData() back to JSON and parsing it as LoginData turns the
                    // payload into the typed model; a JSON null parses to a null LoginData, which
                    // the check below handles.
                    String gsonString = gson.toJson(response.body().getData());
                    LoginData loginData = gson.fromJson(gsonString, LoginData.class);
                    if (loginData != null) {
                        // Everything tied to the previous user is cleared before the insert, so
                        // the getUserData call below reads back only the new user's row.
                        db.deleteUserData();
                        db.deleteAllActiveStatusData();
                        db.deleteAllAppConfig();
                        PreferenceUtils.clearSubscriptionSavedData(OtpActivity.this);
                        db.insertUserData(loginData);

                        SharedPreferences sharedPref = getSharedPreferences("login_status", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putBoolean("login_status", true);
                        editor.apply();

                        // The user id is read back from the database rather than from loginData,
                        // so it is the id of the row just stored.
                        updateSubscriptionStatusForLogin(String.valueOf(db.getUserData().getUser().getUserId()));
                    } else {
                        new ToastMsg(OtpActivity.this).toastIconError(response.body().getMessage());
                    }
                } else {
                    // Non-200 responses, a missing body or a non-success status all show the HTTP
                    // response message.
                    Toast.makeText(OtpActivity.this, response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ParsedResponse> call, @NonNull Throwable t) {
                // Network or conversion failures show the throwable's message.
                Toast.makeText(OtpActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The public (View) signature is the form a layout's onClick attribute requires.
     */
    public void signUpBtn(View v) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    public void emailSignInBtn(View v) {
        startActivity(new Intent(this, OtpActivity.class));
    }

    private void googleSignIn() {
        progressBar.setVisibility(View.VISIBLE);
        firebaseAuth = FirebaseAuth.getInstance();

        progressBar.setVisibility(View.GONE);
        // The chosen account comes back through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Fetches the active subscription status for the given id. It moves to MainActivity only when
     * the status equals "success" ignoring case and data is non-null. A success with null data
     * leaves the user on this screen with no message. Any other status shows the server's message.
     */
    public void updateSubscriptionStatus(String userId) {
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<SubscriptionResponse> call = apiService.getActiveStatus(userId);

        call.enqueue(new Callback<SubscriptionResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubscriptionResponse> call, @NonNull Response<SubscriptionResponse> response) {
                progressBar.setVisibility(View.GONE);
                if (response.code() == 200 && response.body() != null) {
                    SubscriptionResponse subscriptionResponse = response.body();
                    if ("success".equalsIgnoreCase(subscriptionResponse.getStatus())) {
                        ActiveStatus data = subscriptionResponse.getData();

                        if (data != null) {
                            // Insert status data
                            DatabaseHelper db = new DatabaseHelper(OtpActivity.this);
                            // The status row is stored before MainActivity starts, so it is
                            // already in the database when MainActivity opens.
                            db.insertActiveStatusData(data);

                            SharedPreferences sharedPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();

                            Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a
                            // fresh task and removes this screen, so Back cannot return to login.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        new ToastMsg(OtpActivity.this).toastIconError(subscriptionResponse.getMessage());
                    }
                } else {
                    // Non-200 responses and empty bodies are turned into a readable message by
                    // ApiErrorUtils before being shown.
                    String errorMessage = ApiErrorUtils.getErrorMessage(response);
                    new ToastMsg(OtpActivity.this).toastIconError(errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Transport failures are printed to the log and shown as a generic string
                // resource.
                t.printStackTrace();
                Toast.makeText(OtpActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends the phone number and the PIN text to the verification endpoint; an empty PIN view is
     * sent as an empty string.
     */
    private void otp(String phoneNumber) {
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.otpVerify(phoneNumber, pinView.getText().toString());
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParsedResponse> call, @NonNull Response<ParsedResponse> response) {
                Log.e(TAG, "onResponse: " + response.code());
                if (response.code() == 200) {
                    assert response.body() != null;
                    // The status is compared ignoring case, so "success" and "SUCCESS" both count
                    // as verified.
                    if (response.body().getStatus().equalsIgnoreCase("success")) {
                        // Successful verification, store the logged-in user
                        Gson gson = new Gson();
                        String gsonString = gson.toJson(response.body().getData());
                        LoginData loginData = gson.fromJson(gsonString, LoginData.class);
                        if (loginData != null) {
                            DatabaseHelper db = new DatabaseHelper(OtpActivity.this);
                            // Clearing follows the same order as the Google path: user, active
                            // statuses, app config, saved subscription preferences, then the new
                            // user is inserted.
                            db.deleteUserData();
                            db.deleteAllActiveStatusData();
                            db.deleteAllAppConfig();
                            PreferenceUtils.clearSubscriptionSavedData(OtpActivity.this);
                            db.insertUserData(loginData);

                            SharedPreferences sharedPref = getSharedPreferences("login_status", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putBoolean("login_status", true);
                            editor.apply();

                            // The subscription task's outcome decides whether MainActivity opens;
                            // the progress bar is hidden right after the task starts, not when it
                            // completes.
                            updateSubscriptionStatusForLogin(String.valueOf(db.getUserData().getUser().getUserId()));

                            progressBar.setVisibility(View.GONE);
                        } else {
                            new ToastMsg(OtpActivity.this).toastIconError(response.body().getMessage());
                            progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        new ToastMsg(OtpActivity.this).toastIconError(response.body().getMessage());
                        progressBar.setVisibility(View.GONE);
                    }
                } else {
                    // Non-200 replies show a fixed message without reading the error body, unlike
                    // updateSubscriptionStatus, which goes through ApiErrorUtils.
                    new ToastMsg(OtpActivity.this).toastIconError(getString(R.string.something_went_wrong));
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ParsedResponse> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                // Failures such as no connection or an unparseable body show a generic error
                // string.
                new ToastMsg(OtpActivity.this).toastIconError(getString(R.string.error_toast));
            }
        });
    }


    /**
     * Starts SubscriptionStatusUpdateTask for the given id and opens MainActivity as the root of a
     * new task only when the callback reports success; on false nothing happens and the user stays
     * on this screen.
     */
    public void updateSubscriptionStatusForLogin(String userId) {
        // Run SubscriptionStatusUpdateTask on a background thread
        new SubscriptionStatusUpdateTask(userId, OtpActivity.this, success -> {
            if (success) {
                Intent intent = new Intent(OtpActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                finish(); // to clear the OtpActivity and its views
                progressBar.setVisibility(View.GONE);
            }
        }).execute();
    }


}
