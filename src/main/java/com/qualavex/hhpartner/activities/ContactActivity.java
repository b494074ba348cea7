/*
 * Shows the partner contact page in a WebView. When the device's default language is Chinese it
 * loads the Chinese page, and otherwise the default page.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavex.hhpartner.R;

import java.util.Locale;

public class ContactActivity extends AppCompatActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        Locale current = Locale.getDefault();
        String url = "https://www.partner-site.example/contact/";
        // All three Locale constants share the language code "zh", so any Chinese locale matches,
        // whether simplified or traditional.
        if(current.getLanguage().equals(Locale.CHINESE.getLanguage()) || current.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())
                || current.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage())){
            url = "https://www.partner-site.example/zh/contact/";
        }
        webView = (WebView) findViewById(R.id.webViewContact);
        // Setting a WebViewClient makes links load inside this WebView instead of being passed to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }
}
