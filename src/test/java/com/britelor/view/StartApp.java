/*
 * Builds the launcher with setup(), takes the intent it started from Robolectric's shadow, and
 * builds that activity with the same intent, so the printed screen is whatever EntryActivity chose
 * to open. The output names the screen, the number of rows its list has laid out, and each row's
 * title, publisher and preview count.
 */
package com.britelor.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Not a test (Surefire's default run leaves it out): the README's start command. It starts the
 * launcher activity under Robolectric, follows it to the screen it opens, and prints that screen
 * and the packs it lists. -Dcontents=FILE puts FILE in the app's files dir as contents.json first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String contents = System.getProperty("contents");
        if (contents != null) {
            // Files.copy throws if contents.json already exists, so this can only seed a files dir
            // that doesn't have one yet.
            Files.copy(Paths.get(contents), app.getFileStreamPath("contents.json").toPath());
        }
        Activity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        TestSupport.awaitMain(() -> true);
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        RecyclerView list = screen.findViewById(R.id.sticker_pack_list);
        // getChildCount counts only the rows the RecyclerView has laid out, so a long list prints
        // just the rows that fit.
        System.out.println("Packs listed: " + list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageUrlAdapter row = (ImageUrlAdapter) list.getChildViewHolder(list.getChildAt(i));
            System.out.println("  " + row.titleView.getText() + " by " + row.publisherView.getText()
                    + ", " + row.imageRow.getChildCount() + " previews");
        }
    }
}
