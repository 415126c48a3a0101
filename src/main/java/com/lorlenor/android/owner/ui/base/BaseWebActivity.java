/*
 * Shows one web page. onCreate loads the URL from the "data" intent extra into a WebView that has
 * JavaScript and DOM storage turned on. The title bar shows a loading text until the page finishes
 * and then the page's own title. The back button finishes the activity, and onDestroy destroys the
 * WebView before the activity goes away.
 */
package com.lorlenor.android.owner.ui.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorlenor.android.owner.R;

/**
 * Plain web page: the url in extra "data", its title in the title bar.
 */
public class BaseWebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        final TextView title = (TextView) findViewById(R.id.top_title);
        title.setText("加载中...");
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.base_web_wv);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished load, including links followed inside the page, so the
                // title tracks the page currently shown.
                title.setText(view.getTitle());
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("data"));
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
