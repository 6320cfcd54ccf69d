/*
 * Hosts a swipeable tab strip whose tabs come from an encrypted JSON asset. onCreate sets up the
 * image loader and the banner ad, then a background task reads the asset, decrypts it and parses
 * it into the static tabs list. Back on the main thread it builds one TabFragment per entry.
 * TabFragment reads its entry from that static list by pager position. The list is loaded only
 * while it is still null, so it stays in place when the activity is recreated within the same
 * process.
 */
package com.velbedex.camoskinsforpe.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.model.TabsList;
import com.velbedex.camoskinsforpe.utils.FileReader;
import com.velbedex.camoskinsforpe.utils.Helper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class TabsActivity extends AppCompatActivity {
    private static final String CONFIG_FILE_NAME = "images.json";
    /**
     * Shared with TabFragment; the order of this list sets each tab's pager position.
     */
    public static List<TabsList> tabs;


    private void setupLoader() {
        // 16 * 1024 * 1024 is 16,777,216 bytes, a 16 MB memory cache for loaded images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheSize(16 * 1024 * 1024)
                .build();
        // The loader must be initialised before any image is requested.
        ImageLoader.getInstance().init(config);
    }

    private void showTabs() {
        FragmentPagerItems.Creator creator = FragmentPagerItems.with(this);
        for(int i = 0; i < tabs.size(); i++){
            // Every tab gets its title and the same fragment class; the library puts the tab index
            // into the fragment arguments, which TabFragment reads back as its position.
            creator.add(tabs.get(i).tab_name,
                    TabFragment.class
            );
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), creator.create());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        if (getSupportActionBar() != null)
            getSupportActionBar().setElevation(0);

        setupLoader();
        Helper.initAds(getResources(),(AdView) findViewById(R.id.adView));
        // Reading and decrypting the asset runs off the main thread; the tabs appear only when the
        // task finishes.
        new LoadJSONDataTask().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the alert shows again after the user comes back from
        // settings still offline.
        if(Helper.isInternetAvailable(this) == false) {
            Helper.noConnectionAlert(TabsActivity.this);
        }
    }

    class LoadJSONDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
           // Skips the read when an earlier instance of the activity already loaded the list.
           if(tabs == null) {
               try {
                   String encryptedData = FileReader.getStringFromFile(getAssets(), CONFIG_FILE_NAME);
                   // The asset is Base64 ciphertext. On any decrypt failure this returns an empty
                   // string, which Gson turns into null, and showTabs would then fail on
                   // tabs.size().
                   String jsonData = Security.decrypt(encryptedData, "12345678");
                   Gson gson = new Gson();
                   Type type = new TypeToken<List<TabsList>>(){}.getType();
                   // Gson fills each TabsList by matching JSON keys to field names such as
                   // tab_name and tab_content.
                   tabs = gson.fromJson(jsonData, type);
               } catch (IOException e) {
                   // On a read error tabs stays null.
                   e.printStackTrace();
               }
           }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after the load, so the tabs are built only once the list
            // is set.
            showTabs();
        }
    }

}
