/*
 * Shows a web page in a full-screen WebView, loading the "url" extra of the launching Intent and
 * showing the optional "title" extra in the header. Links followed inside the page load into the
 * same view. The system back key steps back through the page history before closing, while the
 * header back image closes at once. The WebView cache is cleared when the activity is destroyed.
 */
package com.milavex.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.milavex.baby.R;
import com.milavex.statbar.HideStatBar;

public class WebActivity extends BaseActivity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, so the activity closes only once the WebView
        // has no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");

        // Without a "title" extra the header keeps the text set in the layout.
        if (null != title)
            ((TextView) findViewById(R.id.titleTv)).setText(title);



        webView = (WebView) findViewById(R.id.web);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the link to another app.
                webView.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        ((ImageView) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        webView.clearCache(true);
        super.onDestroy();
    }
}
