/*
 * Shows a web page in a WebView, with a heading chosen by the intent's "isFromPrivacy" flag: the
 * privacy policy when true, the terms otherwise. The address comes from the intent's "url" extra
 * and is loaded in setupWebView after initViews. A Handler gives the WebView focus again five
 * seconds after each page start, page finish or resume. That pending task is cancelled in onPause
 * and onDestroy. A separate method fetches the policy or terms model from the API and stores it in
 * a field.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtavel.codes.model.PrivacyPolicyModel;
import com.galtavel.codes.model.TermsModel;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.NetworkInst;
import com.galtavel.codes.utils.RetrofitClient;
import com.galtavel.codes.view.ErrorActivity;
import com.cyrotix.flixootv.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyActivity extends BaseActivity {
    private PrivacyPolicyModel privacyPolicyModel;
    private TermsModel termsModel;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView privacyOrTermsText;


    private Handler focusHandler = new Handler();
    /**
     * 5 * 1000 = 5000 ms between the last page event or resume and the refocus.
     */
    private static final long FOCUS_DELAY_MS = 5 * 1000;
    private boolean isLoading = false;
    private boolean isFromPrivacy=false;
    private String url="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // When the extra is absent, the field's initial false is kept, so the screen shows the
        // terms heading.
        isFromPrivacy = getIntent().getBooleanExtra("isFromPrivacy",isFromPrivacy);
        url = getIntent().getStringExtra("url");  // Retrieve the value


        System.out.println("Is From value is :"+isFromPrivacy);


        initViews();
        setupWebView();

    }

    private void initViews() {
        progressBar = findViewById(R.id.progressBar);

        privacyOrTermsText = findViewById(R.id.privacyOrTermsText);

        if (isFromPrivacy){
            privacyOrTermsText.setText(R.string.privacy_policy);
        }else{
            privacyOrTermsText.setText(R.string.terms_condition);
        }


        // Initialize WebView
        webView = findViewById(R.id.webView);
        // Focusable in both modes and focused at once, so D-pad keys reach the WebView as soon as
        // it appears.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
    }

    /**
     * Returns early, after opening ErrorActivity and finishing this screen, when there is no
     * network. Otherwise it calls the privacy or terms endpoint depending on isFromPrivacy. Both
     * callbacks clear isLoading before doing anything else.
     */
    public void fetchPrivacyPolicyOrTerms() {


        if (!new NetworkInst(PrivacyPolicyActivity.this).isNetworkAvailable()) {
            startActivity(new Intent(PrivacyPolicyActivity.this, ErrorActivity.class));
            finish();
            return;
        }

        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);

        if(isFromPrivacy){
            Call<PrivacyPolicyModel> call = apiService.getPrivacyPolicy();
            call.enqueue(new Callback<PrivacyPolicyModel>() {
                @Override
                public void onResponse(Call<PrivacyPolicyModel> call, Response<PrivacyPolicyModel> response) {
                    isLoading = false;

                    // A reply counts only if its status is successful and the body is non-null; it
                    // is then stored and the callback returns. Anything else is logged with the
                    // error body and message, and a "no data" toast is shown.
                    if (response.isSuccessful() && response.body() != null) {
                        privacyPolicyModel = response.body();
                        return;
                    }

                    Log.e("PreferenceUtils", "Response Error Body: " + response.errorBody());
                    Log.e("PreferenceUtils", "Response Message: " + response.message());
                    Toast.makeText(PrivacyPolicyActivity.this,
                            R.string.no_data_found,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<PrivacyPolicyModel> call, Throwable t) {
                    isLoading = false;
                    Toast.makeText(PrivacyPolicyActivity.this, "Policy URL", Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            Call<TermsModel> call = apiService.getTerms();
            call.enqueue(new Callback<TermsModel>() {
                @Override
                public void onResponse(Call<TermsModel> call, Response<TermsModel> response) {
                    isLoading = false;

                    // Same handling as the privacy branch, but the body is stored in termsModel.
                    if (response.isSuccessful() && response.body() != null) {
                        termsModel = response.body();
                        return;
                    }

                    Log.e("PreferenceUtils", "Response Error Body: " + response.errorBody());
                    Log.e("PreferenceUtils", "Response Message: " + response.message());
                    Toast.makeText(PrivacyPolicyActivity.this,
                            R.string.no_data_found,
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(Call<TermsModel> call, Throwable t) {
                    isLoading = false;
                    Toast.makeText(PrivacyPolicyActivity.this, "Policy URL", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * The custom client is installed before loadUrl, so the first page load already drives the
     * progress bar and the focus timer.
     */
    private void setupWebView() {
        // Set WebViewClient to handle page loading and navigate within WebView
        webView.setWebViewClient(new CyroTixWebViewClient());


        webView.setWebChromeClient(new WebChromeClient());

        // Configure WebView settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // Set text zoom to 150%
        webSettings.setTextZoom(150);

        // Disable page zoom controls
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        // Enable hardware acceleration
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Load the URL
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button closes the screen instead of navigating inside the WebView.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Handle back button press
        if (webView.canGoBack()) {
            // Back walks the WebView's own history first and leaves the activity only when there
            // is no earlier page.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The pending refocus is cancelled so it cannot fire while the screen is paused; onResume
        // schedules a new one.
        focusHandler.removeCallbacksAndMessages(null);
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        resetFocusTimeout();
    }

    @Override
    protected void onDestroy() {
        // Callbacks are removed before destroy, so a queued refocus never touches a destroyed
        // WebView.
        focusHandler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Clears any queued task before posting, so only one refocus is ever pending and each call
     * restarts the countdown. For example, a page starting at 0 s and finishing at 2 s gets focus
     * back at 7 s.
     */
    private void resetFocusTimeout() {
        focusHandler.removeCallbacksAndMessages(null);
        focusHandler.postDelayed(() -> {
            if (webView != null) {
                webView.requestFocus();
            }
        }, FOCUS_DELAY_MS);
    }

    /**
     * Each page start shows the progress bar and each finish hides it; both restart the refocus
     * countdown.
     */
    private class CyroTixWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            resetFocusTimeout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            resetFocusTimeout();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only a failed main document hides the progress bar and replaces the page with a
            // blank one; a failed image or script leaves the loaded page.
            super.onReceivedError(view, request, error);
            if (request.isForMainFrame()) {
                progressBar.setVisibility(View.GONE);
                // Handle error
                view.loadUrl("about:blank");
            }
        }
    }
}
