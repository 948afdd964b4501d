/*
 * Robolectric tests of the pack list screen and of the entry screen that reads saved packs and
 * opens it. Each test resets the static AppConfig fields and EntryActivity.stickerPacks. It then
 * drives an activity through its lifecycle with ActivityController and checks rows, started
 * intents, toasts, dialogs and stored preferences. Work that finishes off the main thread is
 * waited for with TestSupport.awaitMain. Outside apps, the messaging app's provider and the config
 * server, are played by TestSupport.provide and MockWebServer.
 */
package com.britelor.view;

import static com.britelor.view.TestSupport.awaitMain;
import static com.britelor.view.TestSupport.latestDialogTitle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sollanex.util.AppConfig;
import com.sollanex.util.SharedPrefs;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The list screen requests its configuration from this URL; a local port keeps the tests
        // that set up no server off the network.
        AppConfig.configUrl = "http://localhost:1/";
        // appVersion 1 is what the config test's remote version 2 is compared against when it
        // expects the update dialog.
        AppConfig.appVersion = 1;
        // The rate prompt and the interstitial start at 0, and the tests for them set 1
        // themselves; adSpan 3 is the span the interstitial test runs with.
        AppConfig.rateOpen = 0;
        AppConfig.rateTimes = 5;
        AppConfig.adOpen = 0;
        AppConfig.adSpan = 3;
        // Cleared so the config test can see pub_cha_id arrive here.
        AppConfig.interstitialAdUnitId = "";
        // The pack list is static and shared, so each test starts from an empty one.
        EntryActivity.stickerPacks = new ArrayList<>();
    }

    /**
     * Returns null for a position that is not laid out yet, so callers check the child count first
     * and let && stop before calling this.
     */
    private static ImageUrlAdapter row(RecyclerView recycler, int position) {
        return (ImageUrlAdapter) recycler.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void startLoadsTheSavedPacksAndListsThem() throws Exception {
        // With no contents.json written yet, the entry screen leaves the pack list empty.
        Robolectric.buildActivity(EntryActivity.class).create();
        assertTrue(EntryActivity.stickerPacks.isEmpty());

        // Two packs, ids "1" and "2", of six stickers each.
        TestSupport.writeContents(app, 6, "1", "Cats", "2", "Dogs");
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).create().get();
        assertEquals(2, EntryActivity.stickerPacks.size());
        // The entry screen is expected to go straight on to the list screen, and its intent is
        // reused below so the list starts as it would in the app.
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(StickerPackListActivity.class.getName(), next.getComponent().getClassName());

        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class, next).setup().get();
        RecyclerView recycler = list.findViewById(R.id.sticker_pack_list);
        // Waits for both rows to bind and for row 1's previews, which appear only after background
        // work and main looper runs; a fifth 64 px preview would need 320 px, more than the row's
        // 296.
        awaitMain(() -> recycler.getChildCount() == 2 && row(recycler, 1).imageRow.getChildCount() > 1);
        assertEquals("Dogs", row(recycler, 1).titleView.getText().toString());
        // The row is 296 px wide and a preview 64 px: 4 of the 6 stickers show.
        assertEquals(4, row(recycler, 1).imageRow.getChildCount());
    }

    @Test
    public void addButtonHandsThePackToTheMessagingAppUnlessItHasIt() throws Exception {
        TestSupport.writeContents(app, 1, "1", "Cats", "2", "Dogs");
        EntryActivity.stickerPacks = EntryActivity.readStickerPacks(app);
        // Plays the messaging app's whitelist provider: a result of 1 for identifier "2" marks
        // that pack as already added, and 0 marks pack "1" as not.
        TestSupport.provide("com.whatsapp.provider.sticker_whitelist_check", uri -> {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{"2".equals(uri.getQueryParameter("identifier")) ? 1 : 0});
            return cursor;
        });
        StickerPackListActivity list = Robolectric.buildActivity(StickerPackListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.sticker_pack_list);
        // The added mark shows only once the whitelist answer is back, so the wait is on it.
        awaitMain(() -> recycler.getChildCount() == 2 && row(recycler, 1).addedView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(recycler, 1).addButton.getVisibility());
        assertEquals(View.GONE, row(recycler, 0).addedView.getVisibility());

        // Pack 1 is not added, so its button starts the enable intent with the pack's id, its name
        // and this app's provider authority.
        row(recycler, 0).addButton.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", intent.getAction());
        assertEquals("1", intent.getStringExtra("sticker_pack_id"));
        assertEquals("Cats", intent.getStringExtra("sticker_pack_name"));
        assertEquals(BaseActivity.AUTHORITY, intent.getStringExtra("sticker_pack_authority"));

        // From here Robolectric throws ActivityNotFoundException for intents no installed activity
        // handles, and no messaging app is installed, so the second click must end in the
        // add_pack_fail toast.
        shadowOf(app).checkActivities(true);
        row(recycler, 0).addButton.performClick();
        assertEquals(app.getString(R.string.add_pack_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteConfigurationIsAppliedAndANewerVersionAsksForAnUpdate() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first fetch gets status 200 with new values; the second gets 500 with a body whose
        // values must be ignored.
        server.enqueue(new MockResponse().setBody("{\"rate_open\":1,\"rate_times\":4,\"version\":2,"
                + "\"versionCode\":\"2.0\",\"ad_open\":1,\"ad_span\":6,\"app_id\":\"app-1\",\"pub_cha_id\":\"unit-1\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"pub_cha_id\":\"unit-2\",\"version\":9}"));
        server.start();
        AppConfig.configUrl = server.url("/index_config/").toString();

        ActivityController<StickerPackListActivity> controller = Robolectric.buildActivity(StickerPackListActivity.class).setup();
        // takeRequest waits up to 5 s, so this also shows that the fetch started during setup.
        assertEquals("/index_config/", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        awaitMain(() -> ShadowDialog.getLatestDialog() != null);
        // Remote version 2 is above appVersion 1 from setUp, so the update dialog appears.
        assertEquals(app.getString(R.string.title_app_need_update), latestDialogTitle());
        // Each JSON key lands in its field: rate_open, rate_times, versionCode, ad_open and
        // ad_span by name, app_id into adAppId and pub_cha_id into interstitialAdUnitId.
        assertEquals(1, AppConfig.rateOpen);
        assertEquals(4, AppConfig.rateTimes);
        assertEquals("2.0", AppConfig.versionCode);
        assertEquals(1, AppConfig.adOpen);
        assertEquals(6, AppConfig.adSpan);
        assertEquals("app-1", AppConfig.adAppId);
        assertEquals("unit-1", AppConfig.interstitialAdUnitId);

        // Any status but 200 changes nothing.
        controller.pause().resume();
        // The resume sends a second request, which gets the 500 reply.
        server.takeRequest(5, TimeUnit.SECONDS);
        // Nothing visible marks the failed reply as handled, so a fixed pause gives the worker
        // time before the checks.
        Thread.sleep(300);
        assertEquals("unit-1", AppConfig.interstitialAdUnitId);
        // Still only one dialog, although version 9 in the failed body is above 1.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        server.shutdown();
    }

    @Test
    public void interstitialShowsOnTheResumesThatTheStoredCounterPicks() {
        AppConfig.adOpen = 1;
        SharedPrefs.putInt("ad_count_span", 2);
        // Only created, so the interstitial can be swapped before start and resume.
        ActivityController<StickerPackListActivity> controller = Robolectric.buildActivity(StickerPackListActivity.class).create();
        StickerPackListActivity list = controller.get();
        // A one-slot array lets the anonymous subclass count calls from inside show.
        int[] shows = {0};
        // Counts instead of showing and does not call super, so the ad stays loaded and only the
        // counter decides later shows.
        list.interstitialAd = new InterstitialAd(list) {
            @Override
            public void show() {
                shows[0]++;
            }
        };
        // Loaded before resuming so that a resume can show it.
        list.interstitialAd.loadAd(new AdRequest.Builder().build());

        // Starting from a stored 2 with adSpan 3, the three resumes are expected to show the ad
        // only on the second and to leave the counter at 5.
        controller.start().resume();
        assertEquals(0, shows[0]);
        controller.pause().resume();
        assertEquals(1, shows[0]);
        controller.pause().resume();
        assertEquals(1, shows[0]);
        assertEquals(5, SharedPrefs.getInt("ad_count_span"));
    }

    @Test
    public void ratePromptComesOnEveryRateTimesResumeUntilRated() {
        AppConfig.rateOpen = 1;
        AppConfig.rateTimes = 2;
        // setup runs the first resume, which brings no prompt with rateTimes 2; the second resume
        // brings it.
        ActivityController<StickerPackListActivity> controller = Robolectric.buildActivity(StickerPackListActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        assertEquals(app.getString(R.string.title_like_app), latestDialogTitle());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the click queued has run before has_rate is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(SharedPrefs.getBoolean("has_rate"));
        // Two more resumes reach another multiple of rateTimes 2, yet with has_rate set no second
        // dialog is shown.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
