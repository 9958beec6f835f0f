package com.ixrodex.incent.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrodex.incent.R;
import com.ixrodex.incent.task.MarketUrlResolver;
import com.ixrodex.incent.ui.activity.base.BaseActivity;

public class GetMarketUrlActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private Handler handler = new Handler();
    /**
     * Runs 5 seconds after a page that is not a store page finishes loading. It reports the tagged
     * URL with a null result and moves on to the next queued URL. A null WebView or tag means
     * there is nothing left to report.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (webView == null) {
                System.gc();
                return;
            }

            if (webView.getTag() != null) {
                MarketUrlResolver.getInstance().onUrlResolved(webView.getTag().toString(), null);
                loadFallbackUrl();
            } else {
                System.gc();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getContainerId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_market_url);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println(url);
                if (url.startsWith("market://")) {
                    handler.removeCallbacks(timeoutTask);
                    MarketUrlResolver.getInstance().onUrlResolved(view.getTag().toString(), url);
                    return loadFallbackUrl();
                }

                if (url.startsWith("https://play.google.com") && url.contains("details")) {
                    handler.removeCallbacks(timeoutTask);
                    url = url.substring(url.indexOf("details"), url.length());
                    url = "market://" + url;
                    MarketUrlResolver.getInstance().onUrlResolved(view.getTag().toString(), url);
                    return loadFallbackUrl();
                }

                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println(url);
                super.onPageFinished(view, url);
                // Store pages do not restart the timer. Every other finished page resets the 5
                // second window.
                if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {
                    return;
                }
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 5 * 1000);
            }
        });

        if (getIntent().hasExtra("url")) {
            this.url = getIntent().getStringExtra("url");
            // The tag holds the URL being resolved, and every result is reported against it.
            webView.setTag(url);
            webView.loadUrl(url);
        } else {
            loadFallbackUrl();
        }

        finish();
    }

    @Override
    public String getPageName() {
        return null;
    }

    /**
     * Only when the intent gave no URL, this takes the next unresolved URL from the resolver and
     * returns true. Otherwise, or when nothing is left, it stops the timer and drops the WebView
     * so a late timeout exits early.
     */
    private boolean loadFallbackUrl() {
        if (TextUtils.isEmpty(url)) {
            String newUrl = MarketUrlResolver.getInstance().nextUnresolvedUrl();
            if (!TextUtils.isEmpty(newUrl)) {
                webView.setTag(newUrl);
                webView.loadUrl(newUrl);
                return true;
            }
        }

        handler.removeCallbacks(timeoutTask);
        webView = null;
        return false;
    }
}
