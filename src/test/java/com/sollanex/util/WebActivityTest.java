/*
 * Tests the web image picker. WebActivity loads AppConfig.webUrl and registers a WebJsBridge under
 * the name "android". Through it the page adds and removes image URLs, reveals the view and saves
 * its HTML. Added URLs fill imageUrls, the strip and the counter, and tapping a strip image
 * removes it and calls the page's ___unselectImg with that URL.
 */
package com.sollanex.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    @Test
    public void thePagesBridgeCallsFillTheStripAndATapDropsAnImage() throws Exception {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        ShadowWebView page = shadowOf(activity.webView);
        assertEquals(AppConfig.webUrl, page.getLastLoadedUrl());
        // Robolectric's shadow keeps each interface added to the WebView under its name.
        WebJsBridge bridge = (WebJsBridge) page.getJavascriptInterface("android");
        TextView counter = activity.findViewById(R.id.counter);

        // A URL added twice is kept once: three calls give two entries.
        bridge.addItem("https://img.example/1.png");
        bridge.addItem("https://img.example/1.png");
        bridge.addItem("https://img.example/2.png");
        // The bridge's effects are read only after the main looper idles, where the UI updates
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("https://img.example/1.png", "https://img.example/2.png"), activity.imageUrls);
        assertEquals("2/30", counter.getText().toString());
        bridge.removeItem("https://img.example/1.png");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/30", counter.getText().toString());

        // The page stays hidden until it calls showWview, which also hides the loading view.
        assertEquals(View.INVISIBLE, activity.webView.getVisibility());
        bridge.showWview();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());

        RecyclerView strip = activity.findViewById(R.id.selectedImages);
        SelectedImageAdapter adapter = (SelectedImageAdapter) strip.getAdapter();
        // The holder is made and bound directly for position 0, now 2.png, rather than waiting for
        // layout.
        SelectedImageAdapter.SelectedImageHolder holder = adapter.createViewHolder(strip, 0);
        adapter.bindViewHolder(holder, 0);
        holder.imageView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), activity.imageUrls);
        assertEquals("0/30", counter.getText().toString());
        // The URL goes to the page as a quoted string with each slash escaped as \/.
        assertEquals("___unselectImg(\"https:\\/\\/img.example\\/2.png\");", page.getLastEvaluatedJavascript());

        // saveHtml writes the page text as html.html at the root of external storage.
        bridge.saveHtml("<p>page</p>");
        File saved = new File(Environment.getExternalStorageDirectory(), "html.html");
        assertEquals("<p>page</p>", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
}
