/*
 * Loads AppConfig.webUrl in a JavaScript-enabled web view, with a horizontal strip of picked image
 * URLs and a count out of 30 below it. WebJsBridge receives this activity and the view. addImage
 * and removeImage change the shared list, notify the strip's adapter and refresh the counter;
 * showContent swaps the loading view for the page.
 */
package com.sollanex.util;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.britelor.view.BaseActivity;

import java.util.ArrayList;

/**
 * Shows the web page (AppConfig.webUrl) that images are picked on. The page talks to the app
 * through a WebJsBridge, its JavaScript interface "android"; the picked images fill the strip.
 */
public class WebActivity extends BaseActivity {
    public MyWebView webView;
    /**
     * SelectedImageAdapter is given this same list, so changes here show in the strip once the
     * adapter is notified.
     */
    public ArrayList<String> imageUrls = new ArrayList<>();
    private RecyclerView recyclerView;
    private SelectedImageAdapter imageAdapter;
    private TextView counterText;
    private View loadingView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadingView = findViewById(R.id.loading);
        counterText = findViewById(R.id.counter);
        recyclerView = findViewById(R.id.selectedImages);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new SelectedImageAdapter(this, imageUrls);
        recyclerView.setAdapter(imageAdapter);
        // Shows 0/30 before any page has loaded.
        updateCounter();

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Added before loadUrl, so the page's scripts can reach the bridge as "android" from the
        // first load onwards.
        webView.addJavascriptInterface(new WebJsBridge(webView, this), "android");
        webView.loadUrl(AppConfig.webUrl);
    }

    public void addImage(String url) {
        // A URL that is already picked isn't added twice, but the strip still scrolls to where it
        // stands.
        if (!imageUrls.contains(url)) {
            imageUrls.add(url);
        }
        imageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(imageUrls.indexOf(url));
        updateCounter();
    }

    public void removeImage(String url) {
        imageUrls.remove(url);
        imageAdapter.notifyDataSetChanged();
        updateCounter();
    }

    public void updateCounter() {
        // Shows the count over a fixed 30, for example 3/30.
        counterText.setText(imageUrls.size() + "/30");
    }

    /** The page has loaded: it replaces the loading view. */
    public void showContent() {
        loadingView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }
}
