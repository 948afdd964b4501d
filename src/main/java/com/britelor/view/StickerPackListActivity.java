/*
 * Shows the shared list of sticker packs, lets a tapped pack be added, and drives interstitial ads
 * and a remote configuration fetch. On create the list is bound to an adapter and the first ad is
 * requested. On each resume the config is fetched on a worker thread into static AppConfig fields,
 * and a persisted resume counter decides whether to show an ad. A background task then refreshes
 * each pack's status before handing the list back to the adapter. The task is cancelled on pause
 * so a paused screen receives no late result.
 */
package com.britelor.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.sollanex.util.AppConfig;
import com.sollanex.util.MainThread;
import com.sollanex.util.ShowImageActivity;
import com.sollanex.util.SharedPrefs;
import com.sollanex.util.StickerUtils;
import com.sollanex.util.WebActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class StickerPackListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private StickerPackAdapter adapter;
    private LoadPacksTask loadTask;
    /**
     * Taken from EntryActivity.stickerPacks on create and again on each resume; the adapter and
     * the load task work on the same pack objects.
     */
    private List<StickerPack> stickerPacks;
    /**
     * Stays null if setup in initAds throws, which is why showAd checks for null before use.
     */
    public com.google.android.gms.ads.InterstitialAd interstitialAd;


    /**
     * Each tap adds the pack using its identifier and name.
     */
    private final StickerPackAdapter.OnPackClickListener packClickListener = pack -> onPackClick(pack);

    private void onPackClick(StickerPack pack) {
        addStickerPack(pack.identifier, pack.name);
    }

    /**
     * Each call adds one more divider decoration and layout listener; it runs once, from onCreate.
     */
    private void showPacks(List<StickerPack> stickerPacks) {
        adapter = new StickerPackAdapter(stickerPacks, packClickListener);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setLayoutManager(layoutManager);
        // The column count is recomputed after every layout pass, because row widths are only
        // known once the views have been measured.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> updateColumnCount());
    }

    private void initAds(){
        // Any Throwable from creating or configuring the ad is swallowed so that onCreate
        // continues.
        try {
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdUnitId(AppConfig.interstitialAdUnitId);
            interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("msg","msg:ad load");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.d("msg","msg:ad fail");
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // load the next ad once this one is done
                    requestAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
        }catch (Throwable e){

        }

        // Starts loading the first ad right away so it may already be ready at the first eligible
        // resume.
        requestAd();
    }

    private void requestAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Fits as many preview-sized columns into the measured width of the first visible row's image
     * area as possible, clamped to 1..5. With a 180px preview, width 1000 gives 5, width 100 gives
     * 0 raised to 1, and width 2000 gives 11 lowered to 5.
     */
    private void updateColumnCount() {
        int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        // findViewHolderForAdapterPosition returns null when that position has no laid-out holder,
        // including position -1 for an empty list; in that case nothing changes.
        ImageUrlAdapter firstVisibleItemView = (ImageUrlAdapter) recyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
        if (firstVisibleItemView != null) {
            int width = firstVisibleItemView.imageRow.getMeasuredWidth();
            int newColumnCount = Math.max(width / previewSize, 1);
            newColumnCount = Math.min(5, newColumnCount);
            adapter.setColumnCount(newColumnCount);
        }
    }

    public void showAd(){
        Log.d("msg","msg:ad show"+AppConfig.adOpen);
        // Never shows while adOpen is 0; adOpen is set from the remote "ad_open" value.
        if (interstitialAd != null && interstitialAd.isLoaded() && AppConfig.adOpen!=0) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sticker_pack_list);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        FrameLayout loadStickers = findViewById(R.id.loadStickers);
        loadStickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StickerPackListActivity.this, ShowImageActivity.class));
            }
        });

        FrameLayout download=findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StickerPackListActivity.this, WebActivity.class));
            }
        });

        recyclerView = findViewById(R.id.sticker_pack_list);
        recyclerView.setNestedScrollingEnabled(false);
        stickerPacks = EntryActivity.stickerPacks;
        showPacks(stickerPacks);
        initAds();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling keeps onPostExecute from running, so a stale task doesn't update the adapter
        // of a paused screen.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        try {
            com.c.a.b_2.onPause(this);
        } catch (Exception e) {

        }
    }



    @Override
    protected void onResume() {
        super.onResume();

        // fetch the remote configuration in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on a plain thread because execute() blocks on the network; a non-200
                    // response leaves AppConfig unchanged.
                    Response response = new OkHttpClient().newCall(new Request.Builder()
                            .url(AppConfig.configUrl).build()).execute();
                    if (response.code() == 200) {
                        JSONObject result = new JSONObject(response.body().string());
                        // Fields are written one at a time. If a key is missing, getInt or
                        // getString throws, the catch swallows it, and fields already assigned
                        // keep their new values.
                        AppConfig.rateOpen = result.getInt("rate_open");

                        AppConfig.rateTimes = result.getInt("rate_times");

                        final int version = result.getInt("version");

                        AppConfig.versionCode = result.getString("versionCode");
                        // These static fields are written from this worker thread while the main
                        // thread reads them in showAd and the resume counter below.
                        AppConfig.adOpen = result.getInt("ad_open");
                        AppConfig.adSpan = result.getInt("ad_span");

                        AppConfig.adAppId = result.getString("app_id");
                        // The unit id is only read in initAds, which ran in onCreate before this
                        // fetch, so it takes effect for the interstitial created on a later
                        // onCreate.
                        AppConfig.interstitialAdUnitId = result.getString("pub_cha_id");
                        // A nonzero version triggers the update prompt; the dialog has to be built
                        // on the main thread, hence the post.
                        if (version != 0) {
                            MainThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    StickerUtils.showUpdateDialog(StickerPackListActivity.this, version);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();


        // show an ad every "ad_span" resumes
        int adCountSpan = SharedPrefs.getInt("ad_count_span");
        // The stored count is read before it is incremented and persists across launches. The
        // first resume (count 0) never shows an ad; with adSpan 3 an ad shows at counts 3,
        // 6, 9, ...
        if(adCountSpan !=0 && adCountSpan%AppConfig.adSpan==0) {
            showAd();
        }

        adCountSpan = adCountSpan+1;
        SharedPrefs.putInt("ad_count_span",adCountSpan);
        Log.d("msg","msg:"+adCountSpan);

        // notifyDataSetChanged redraws whatever list the adapter already holds; reassigning this
        // field alone does not hand the list to the adapter.
        stickerPacks = EntryActivity.stickerPacks;
        adapter.notifyDataSetChanged();
        // A fresh task is created on each resume because an AsyncTask can only be executed once;
        // onPause cancels the previous one.
        loadTask = new LoadPacksTask(this);
        // The array copies the list but holds the same StickerPack objects, so statuses are set on
        // the shared packs from a background thread.
        loadTask.execute(stickerPacks.toArray(new StickerPack[stickerPacks.size()]));

        StickerUtils.promptRateIfNeeded(this);


        try {
            com.c.a.b_2.onResume(this);
        } catch (Exception e) {

        }

    }

    /**
     * The task is static and holds only a weak reference, so a pending task does not keep a
     * destroyed activity alive.
     */
    static class LoadPacksTask extends AsyncTask<StickerPack, Void, List<StickerPack>> {

        private final WeakReference<StickerPackListActivity> activityRef;

        LoadPacksTask(StickerPackListActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Runs on the background thread, looking up each pack's status by identifier and storing
         * it on the pack. If the activity is gone, the packs come back with their statuses
         * unchanged.
         */
        protected final List<StickerPack> loadPacks(StickerPack... packs) {
            StickerPackListActivity activity = activityRef.get();
            if (activity == null) {

                return Arrays.asList(packs);
            }

            for (StickerPack pack : packs) {
                pack.setStatus(PackStatusLoader.load(activity, pack.identifier));

            }
            return Arrays.asList(packs);
        }

        /**
         * Runs on the main thread, replacing the adapter's list with the result and redrawing;
         * this is skipped if the activity has been collected.
         */
        protected void deliverPacks(List<StickerPack> packs) {
            StickerPackListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.adapter.setPacks(packs);
            activity.adapter.notifyDataSetChanged();

        }

        @Override
        protected List<StickerPack> doInBackground(StickerPack... packs) {
            return loadPacks(packs);
        }

        @Override
        protected void onPostExecute(List<StickerPack> packs) {
            deliverPacks(packs);
        }
    }
}
