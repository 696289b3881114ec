/*
 * Opens the board page in an in-app WebView, passing the token from RecordList as a cookie so
 * requests to the board URL carry it, and keeps all navigation inside this view.
 */
package com.milavex.record;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.milavex.Utils.URLs;
import com.milavex.baby.R;
import com.milavex.base.BaseActivity;
import com.milavex.statbar.HideStatBar;

public class Web extends BaseActivity {
    private WebView webView;

    @Override
    public void onBackPressed() {
        // Back steps through the page history instead of closing; the back image is what leaves
        // this screen.
        webView.goBack();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new HideStatBar().hide(this);
        setContentView(R.layout.web);
        String token = getIntent().getStringExtra("token");

        webView = (WebView) findViewById(R.id.web);
        // The cookie is set and synced before loadUrl so the first request to BbsURL already
        // includes token.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(new URLs().BbsURL, "token=" + token);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(new URLs().BbsURL);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView rather than in another app; returning true
                // tells WebView the load was handled here.
                webView.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        ImageView back=(ImageView)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // true also deletes the disk cache files, not just the memory cache.
        webView.clearCache(true);
        super.onDestroy();
    }
}
