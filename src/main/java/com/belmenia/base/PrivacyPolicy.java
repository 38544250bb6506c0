package com.belmenia.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belmenia.R;
import com.belmenia.common.Constants;

/**
 * Shows the privacy policy page of the back end.
 */
public class PrivacyPolicy extends GroceryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        setActionBarTitle("Privacy Policy");
        showBackArrow();
        WebView webView = findViewById(R.id.webView);
        // Keeps links inside this screen instead of handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Constants.PRIVACY_URL);
    }
}
