/*
 * Lets the user pick an app language from a four-column grid and open the terms or privacy page.
 * initViews starts the home-page data request, binds the buttons, fills the eight language codes
 * and selects the one LocaleHelper has saved; setupRecyclerView must run after it because it needs
 * both the grid and that position. Tapping a language moves the tick and opens RestartDialogue
 * unless the language is already the saved one. The terms and privacy buttons send
 * PrivacyPolicyActivity a URL taken from the fetched HomePageData and do nothing until that data
 * has arrived.
 */
package com.galtavel.codes.view.fragments.testFolder;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtavel.codes.model.HomePageData;
import com.galtavel.codes.model.ParsedResponse;
import com.galtavel.codes.model.api.ApiService;
import com.galtavel.codes.utils.BaseActivity;
import com.galtavel.codes.utils.LocaleHelper;
import com.galtavel.codes.utils.RestartDialogue;
import com.galtavel.codes.utils.RetrofitClient;
import com.google.gson.Gson;
import com.cyrotix.flixootv.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingsActivity extends BaseActivity {
    private Button termsBtn, privacyBtn;
    /**
     * Used both for the grid's span count and for the rule that drops the end margin on each row's
     * last cell.
     */
    private static final int NUM_COLUMNS = 4;
    private final List<String> languageList = new ArrayList<>();
    private RecyclerView languageGrid;
    private LanguageAdapter languageAdapter;
    /**
     * Grid index of the saved language; the adapter keeps its own copy, so clicks do not update
     * this field.
     */
    private int selectedPosition = 0; // Default to English
    HomePageData homePageData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Initialize views and adapter
        initViews();
        setupRecyclerView();
    }

    private void initViews() {
        // Asynchronous, so it only fills homePageData later and is not held up by the views bound
        // below.
        fetchHomePageContent();
        // Initialize UI elements
        languageGrid = findViewById(R.id.language_grid);
        termsBtn = findViewById(R.id.terms_btn);
        privacyBtn = findViewById(R.id.privacy_btn);

        // Populate language list
        languageList.add("en");
        languageList.add("bn");
        languageList.add("hi");
        languageList.add("ar");
        languageList.add("es");
        languageList.add("ja");
        languageList.add("fr");
        languageList.add("de");

        // Set initial selected position based on saved language
        String savedLanguage = LocaleHelper.getLanguage(this);
        // indexOf gives -1 for a code not in the list, which falls back to 0; a saved "fr" gives
        // 5, the second cell of the second row.
        selectedPosition = languageList.indexOf(savedLanguage);
        if (selectedPosition == -1) {
            selectedPosition = 0; // Fallback to English if language not found
        }

        termsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page data is not loaded yet
                if (homePageData == null) {
                    return;
                }
                Intent myIntent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                // isFromPrivacy false pairs with the terms URL; the privacy button sends true with
                // the privacy URL.
                myIntent.putExtra("isFromPrivacy", false);
                myIntent.putExtra("url", homePageData.getTermsAndConditions());
                startActivity(myIntent);
            }
        });

        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page data is not loaded yet
                if (homePageData == null) {
                    return;
                }
                Intent myIntent = new Intent(SettingsActivity.this, PrivacyPolicyActivity.class);
                myIntent.putExtra("isFromPrivacy", true);
                myIntent.putExtra("url", homePageData.getPrivacyPolicy());
                startActivity(myIntent);
            }
        });
    }

    public void fetchHomePageContent() {
        ApiService apiService = RetrofitClient.getRetrofitInstance().create(ApiService.class);
        Call<ParsedResponse> call = apiService.getHomePageData();
        call.enqueue(new Callback<ParsedResponse>() {
            @Override
            public void onResponse(Call<ParsedResponse> call, Response<ParsedResponse> response) {
                // Only status 200 with a body fills homePageData; any other reply leaves it null,
                // so both buttons stay inert.
                if (response.code() == 200 && response.body() != null) {
                    Gson gson = new Gson();
                    String json = gson.toJson(response.body().getData());
                    homePageData = gson.fromJson(json, HomePageData.class);
                }
            }
            @Override
            public void onFailure(Call<ParsedResponse> call, Throwable t) {
                // A network failure only shows a toast; homePageData stays null and no retry is
                // made.
                Toast.makeText(SettingsActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setupRecyclerView() {
        // Setup RecyclerView with GridLayoutManager and adapter
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS);
        languageGrid.setLayoutManager(gridLayoutManager);
        languageAdapter = new LanguageAdapter(languageList, selectedPosition);
        languageGrid.setAdapter(languageAdapter);
        // Request focus on the selected item after layout
        languageGrid.post(() -> {
            View selectedView = languageGrid.getLayoutManager() != null
                    ? languageGrid.getLayoutManager().findViewByPosition(selectedPosition)
                    : null;
            if (selectedView != null) {
                selectedView.requestFocus();
            }
        });
    }

    // Set border color when focus changes
    private void setBorderColor(String itemName) {
        GradientDrawable gradientDrawablePrivacy = (GradientDrawable) privacyBtn.getBackground();
        gradientDrawablePrivacy.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        GradientDrawable gradientDrawableTerms = (GradientDrawable) termsBtn.getBackground();
        gradientDrawableTerms.setStroke(2, ContextCompat.getColor(this, R.color.transparent));

        if (itemName.equalsIgnoreCase("privacy")) {
            GradientDrawable gradientDrawable = (GradientDrawable) privacyBtn.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        } else if (itemName.equalsIgnoreCase("terms")) {
            GradientDrawable gradientDrawable = (GradientDrawable) termsBtn.getBackground();
            if (gradientDrawable != null) {
                gradientDrawable.setStroke(2, ContextCompat.getColor(this, R.color.primary_color));
            }
        }
    }

    // Adapter for language grid
    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private final List<String> languages;
        private int selectedPosition;

        LanguageAdapter(List<String> languages, int selectedPosition) {
            this.languages = languages;
            this.selectedPosition = selectedPosition;
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_language, parent, false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            String languageCode = languages.get(position);
            holder.languageName.setText(getLanguageName(languageCode));
            // Only the cell at the adapter's selectedPosition shows the tick; every other cell
            // hides it with GONE.
            holder.tickMark.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time rather than bound time, and both the old and
                // the new cell are rebound so the tick moves.
                int previousPosition = selectedPosition;
                selectedPosition = holder.getAdapterPosition();
                notifyItemChanged(previousPosition); // Update previously selected item
                notifyItemChanged(selectedPosition); // Update newly selected item
                holder.itemView.requestFocus(); // Request focus on clicked item
                changeLanguage(languageCode);
            });

            // Apply margin
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // With four columns, positions 3 and 7 end their rows and get no end margin; every
            // other cell gets spacing_middle.
            if ((position + 1) % NUM_COLUMNS == 0) {
                params.setMarginEnd(0);
            } else {
                params.setMarginEnd((int) getResources().getDimension(R.dimen.spacing_middle));
            }
            holder.itemView.setLayoutParams(params);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        private String getLanguageName(String code) {
            switch (code) {
                case "bn": return "Bangla";
                case "hi": return "Hindi";
                case "ar": return "Arabic";
                case "es": return "Spanish";
                case "ja": return "Japanese";
                case "fr": return "French";
                case "de": return "German";
                // Covers "en" and any code not listed above.
                default: return "English";
            }
        }

        private void changeLanguage(String languageCode) {
            // Picking the language already saved opens no dialog; the tick still moves because the
            // adapter updated it before this call.
            if (LocaleHelper.getLanguage(SettingsActivity.this).equals(languageCode)) {
                return;
            }
            RestartDialogue restartDialogue = new RestartDialogue(SettingsActivity.this, languageCode);
            // The window gets a transparent background and fills the screen before the dialog is
            // shown.
            restartDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            restartDialogue.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            restartDialogue.show();
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView languageName;
            ImageView tickMark;

            LanguageViewHolder(@NonNull View itemView) {
                super(itemView);
                languageName = itemView.findViewById(R.id.language_name);
                tickMark = itemView.findViewById(R.id.tick_mark);
            }
        }
    }
}
