/*
 * Shows the privacy page in a full-screen WebView. If the device's default locale language is
 * Chinese it loads the Chinese page, and otherwise the default page.
 */
package com.qualavex.hhpartner.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qualavex.hhpartner.R;

import java.util.Locale;

public class PrivacyActivity extends BaseActivity {

  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_privacy);

    String url = "https://www.partnerapp.example/privacy/";

    Locale locale = Locale.getDefault();

    // All three constants report the language "zh", so any Chinese locale, such as zh_CN or zh_TW,
    // gets the Chinese page whatever its region.
    if (locale.getLanguage().equals(Locale.CHINESE.getLanguage()) ||
      locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()) ||
      locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
      url = "https://www.partnerapp.example/zh/privacy/";
    }

    webView = (WebView) findViewById(R.id.webViewPrivacy);

    // A plain WebViewClient makes link taps load inside this WebView rather than open an external
    // browser.
    webView.setWebViewClient(new WebViewClient());

    webView.getSettings().setJavaScriptEnabled(true);

    webView.loadUrl(url);
  }
}
