/*
 * Sends one sign-up request per button press and reacts in the Retrofit callback. A refused HTTP
 * reply or a status other than success ends with an error toast. Success stores the returned
 * LoginData through DatabaseHelper and sets the login_status preference. MainActivity is opened in
 * a cleared task only after SubscriptionStatusUpdateTask reports success. The progress bar is
 * shown while the request runs and hidden in both callbacks.
 */
package com.galtavel.codes.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.cyrotix.flixootv.R;
import com.galtavel.codes.database.DatabaseHelper;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.model.subscription.LoginData;
import com.galtavel.codes.service.SubscriptionStatusUpdateTask;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.utils.ToastMsg;
import com.galtavel.codes.utils.parser.ApiErrorUtils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Creates an account from a name, an email and a password, then signs it in the way the email
 * login does: the user is stored, the login flag set, the subscription status fetched and
 * MainActivity opened. The server's message is shown when it refuses the account.
 */
public class SignUpActivity extends BaseActivity {
    private EditText etName, etEmail, etPass;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        etName = findViewById(R.id.name_edit_text);
        etEmail = findViewById(R.id.email_edit_text);
        etPass = findViewById(R.id.password_edit_text);
        progressBar = findViewById(R.id.progress_sign_up);
        Button signUpButton = findViewById(R.id.sign_up_btn);

        // Name and email are trimmed but the password is sent as typed, so surrounding spaces
        // belong to it; no field is checked for emptiness before the request.
        signUpButton.setOnClickListener(v -> signUp(etName.getText().toString().trim(),
                etEmail.getText().toString().trim(), etPass.getText().toString()));
    }

    private void signUp(String name, String email, String pass) {
        progressBar.setVisibility(View.VISIBLE);
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        apiService.signUp(name, email, pass).enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(@NonNull Call<ParsedResponse> call, @NonNull Response<ParsedResponse> response) {
                progressBar.setVisibility(View.GONE);
                // A non-200 reply and a 200 without a body are reported the same way, through
                // ApiErrorUtils given the raw response.
                if (response.code() != 200 || response.body() == null) {
                    new ToastMsg(SignUpActivity.this).toastIconError(ApiErrorUtils.getErrorMessage(response));
                    return;
                }
                Gson gson = new Gson();
                // The untyped data field is serialized back to JSON and parsed again to obtain a
                // typed LoginData.
                LoginData loginData = gson.fromJson(gson.toJson(response.body().getData()), LoginData.class);
                // A 200 can still be a refusal: the body's status must equal "success" in any case
                // and data must parse, otherwise the server's message is shown.
                if (!"success".equalsIgnoreCase(response.body().getStatus()) || loginData == null) {
                    new ToastMsg(SignUpActivity.this).toastIconError(response.body().getMessage());
                    return;
                }
                DatabaseHelper databaseHelper = new DatabaseHelper(SignUpActivity.this);
                // The row is written before the id is read below, which reads the id back from the
                // database rather than from loginData.
                databaseHelper.insertUserData(loginData);
                // The preference file and its key share the name login_status; other screens must
                // use the same pair to see the user as logged in.
                SharedPreferences.Editor editor = getSharedPreferences("login_status", MODE_PRIVATE).edit();
                editor.putBoolean("login_status", true);
                editor.apply();
                String userId = String.valueOf(databaseHelper.getUserData().getUser().getUserId());
                // When the subscription check fails the screen stays open, with the user already
                // stored and marked as logged in.
                new SubscriptionStatusUpdateTask(userId, SignUpActivity.this, success -> {
                    if (success) {
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        finish();
                    }
                }).execute();
            }

            @Override
            public void onFailure(@NonNull Call<ParsedResponse> call, @NonNull Throwable t) {
                // Network or parsing failures show a generic error rather than the exception's
                // message.
                progressBar.setVisibility(View.GONE);
                new ToastMsg(SignUpActivity.this).toastIconError(getString(R.string.error_toast));
            }
        });
    }
}
