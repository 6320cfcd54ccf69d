/*
 * Lists the saved favorites from the private "CalEvents" file that DownloadActivity writes, as
 * cards in one column, or two on tablets. onCreate creates the adapter with an empty list, then
 * reads the file on a background task and adds the result to the adapter's live list. Tapping a
 * card either shows an interstitial, opening DownloadActivity once the ad is closed, or opens
 * DownloadActivity directly. The menu's delete action empties both the list and the file.
 */
package com.velbedex.camoskinsforpe.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.adapter.CardAdapter;
import com.velbedex.camoskinsforpe.model.ImagesList;
import com.velbedex.camoskinsforpe.utils.Helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements CardAdapter.Listener {
    private Activity mAct;
    /**
     * Kept because the ad's close callback opens DownloadActivity for this item after the ad is
     * dismissed.
     */
    private ImagesList mClickedItem;
    private InterstitialAd mInterstitialAd;
    private CardAdapter mRvAdapter;
    private RecyclerView mRvImages;
    private SharedPreferences mSp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        init();
        setupRecycleView();
        setupInterstitials();
        Helper.initAds(getResources(), (AdView) findViewById(R.id.adView));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Started after setupRecycleView, so the adapter exists when onPostExecute uses it.
        new LoadFavoritesTask().execute();
    }

    private void init() {
        this.mAct = this;
        // The same preferences file that DownloadActivity uses, so both screens read and change
        // one ads counter.
        this.mSp = getSharedPreferences("Loader", MODE_PRIVATE);
        this.mRvImages = (RecyclerView) findViewById(R.id.recycler_view);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    private void setupInterstitials() {
        this.mInterstitialAd = new InterstitialAd(this.mAct);
        this.mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                MainActivity.this.requestNewInterstitial();
                // Opens the detail screen only after the ad closes, so the two never overlap.
                DownloadActivity.setIntent(MainActivity.this.mAct, MainActivity.this.mClickedItem);
            }
        });
        requestNewInterstitial();
    }

    @Override
    public void onItemClicked(ImagesList item) {
        // A null item opens nothing and shows the error snackbar instead.
        if (item != null) {
            this.mClickedItem = item;
            Helper.setAdsCounter(this.mSp, 1);
            // Uses ads_counter, a threshold separate from the ads_counter_dw used for downloads;
            // the ad shows only if one has finished loading.
            if (Helper.getAdsCounter(this.mSp) >= getResources().getInteger(R.integer.ads_counter) && this.mInterstitialAd.isLoaded()) {
                this.mInterstitialAd.show();
                Helper.setAdsCounter(this.mSp, -1);
                return;
            } else {
                DownloadActivity.setIntent(this.mAct, item);
                return;
            }
        }
        Snackbar.make(this.mRvImages, R.string.error_message, Snackbar.LENGTH_SHORT).show();
    }

    private void setupRecycleView() {
        this.mRvImages.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.mAct);
        this.mRvImages.setLayoutManager(mLayoutManager);
        // Only this second layout manager takes effect: two columns when Helper.isTablet returns
        // true, otherwise one.
        GridLayoutManager mLayoutManager2 = Helper.isTablet(this) ? new GridLayoutManager(this.mAct, 2) : new GridLayoutManager(this.mAct, 1);
        this.mRvImages.setLayoutManager(mLayoutManager2);
        // A null list makes the adapter create its own empty list, which the load task fills and
        // clearList empties.
        this.mRvAdapter = new CardAdapter(null, this, this);
        this.mRvImages.setAdapter(this.mRvAdapter);
    }

    /**
     * Reads the file off the main thread; onPostExecute runs on the main thread, where changing
     * the adapter is allowed.
     */
    class LoadFavoritesTask extends AsyncTask<Void, Void, List<ImagesList>> {
        @Override
        protected List<ImagesList> doInBackground(Void... params) {
            return MainActivity.getTempFavorites(MainActivity.this.mAct);
        }

        @Override
        protected void onPostExecute(List<ImagesList> result) {
            if (result != null) {
                // Adds to the list rather than replacing it; a null result, for example when the
                // file does not exist yet, leaves the list empty.
                MainActivity.this.mRvAdapter.getItems().addAll(result);
                MainActivity.this.mRvAdapter.notifyDataSetChanged();
            }
        }
    }

    // Reads the saved favorites; returns null when nothing could be read
    static synchronized List<ImagesList> getTempFavorites(Activity act) {
        // static synchronized: callers lock the MainActivity class, so two reads never run at the
        // same time.
        ArrayList<ImagesList> objects = null;
        try (FileInputStream fis = act.openFileInput("CalEvents")) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // A failed readObject is logged, the stream is still closed, and objects stays null.
            try {
                objects = (ArrayList) ois.readObject();
            } catch (Exception e) {
                Log.e("error", e.getLocalizedMessage());
            }
            ois.close();
        } catch (Exception e2) {
            Log.e("error", e2.getLocalizedMessage());
        }
        return objects;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only at creation, so the alert appears again when returning
        // to this screen while Helper.isInternetAvailable returns false.
        if (!Helper.isInternetAvailable(this)) {
            Helper.noConnectionAlert(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home, the up arrow enabled in onCreate, finishes this screen; menu_delete clears the
        // favorites; any other item goes to the superclass.
        if (id != android.R.id.home) {
            if (id != R.id.menu_delete) {
                return super.onOptionsItemSelected(item);
            }
            clearList();
            return true;
        }
        finish();
        return true;
    }

    /**
     * Empties the shared list in place and overwrites the file with the empty list; the view
     * refreshes even if writing fails, and the failure is shown.
     */
    private void clearList() {
        List<ImagesList> mList = this.mRvAdapter.getItems();
        mList.clear();
        try (FileOutputStream fos = openFileOutput("CalEvents", MODE_PRIVATE)) {
            ObjectOutputStream out = new ObjectOutputStream(fos);
            // Writes the empty list object, so the next getTempFavorites call returns an empty
            // list rather than null.
            out.writeObject(mList);
            out.flush();
            out.close();
            Snackbar.make(this.mRvImages, R.string.favorites_cleared, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } catch (Exception e2) {
            Log.e("error", e2.getLocalizedMessage());
            Snackbar.make(this.mRvImages, R.string.error_message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } finally {
            this.mRvAdapter.notifyDataSetChanged();
        }
    }
}
