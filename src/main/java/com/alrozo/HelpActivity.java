/*
 * Displays a web page inside a WebView that fills this activity, with an action-bar up arrow that
 * closes the screen.
 */
package com.alrozo;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the "url" extra, titled with the "judul" extra when one is given.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this WebView rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Falls back to the title "Bantuan" when no "judul" extra is passed.
            getSupportActionBar().setTitle(getIntent().getStringExtra("judul") != null ? getIntent().getStringExtra("judul") : "Bantuan");
        }
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled once the activity is closed.
        finish();
        return true;
    }
}
