package com.jalrato.qnews.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrato.qnews.R;
import com.jalrato.qnews.application.QmediaAppCompatActivity;
import com.jalrato.qnews.constants.AppConfigs;

/**
 * Shows the server's Terms and conditions page when the extra "termsConditions" is true, and its
 * About us page otherwise.
 */
public class WebActivity extends QmediaAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        boolean termsConditions = getIntent().getBooleanExtra("termsConditions", false);
        getSupportActionBar().setTitle(termsConditions ? R.string.terms_and_conditions : R.string.about_us);
        WebView webView = findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppConfigs.baseURL + (termsConditions ? "terms-conditions" : "about-us"));
    }
}
