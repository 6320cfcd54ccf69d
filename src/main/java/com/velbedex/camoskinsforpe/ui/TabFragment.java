/*
 * Shows one tab's images in a grid, lets the user filter them by name through a search view, and
 * opens the download screen when an item is tapped. The pager position in the fragment arguments
 * picks this fragment's entry in TabsActivity's static tab list, so that list must already be
 * loaded. Taps go through a click counter kept in shared preferences. When the counter reaches the
 * configured threshold and an interstitial is loaded, the ad is shown and the download screen
 * opens only after the ad closes; otherwise the screen opens at once.
 */
package com.velbedex.camoskinsforpe.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.adapter.CardAdapter;
import com.velbedex.camoskinsforpe.model.ImagesList;
import com.velbedex.camoskinsforpe.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class TabFragment extends Fragment implements CardAdapter.Listener {
    int position;
    private Context mAct;
    private RecyclerView mRvImages;
    private CardAdapter mRvAdapter;
    private InterstitialAd mInterstitialAd;
    /**
     * Last tapped item, kept so the ad close listener can open the same item after the
     * interstitial.
     */
    private ImagesList mClickedItem;
    private SharedPreferences mSp;

    private void init(View v) {
        // The "Loader" preferences file holds the ad click counter that Helper reads and writes.
        mSp = mAct.getSharedPreferences("Loader", Context.MODE_PRIVATE);
        mRvImages = (RecyclerView) v.findViewById(R.id.recycler_view);
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creates the interstitial and starts loading the first ad right away, so one can be ready by
     * the time the click threshold is reached.
     */
    private void setupInterstitials() {
        mInterstitialAd = new InterstitialAd(mAct);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads the next ad at once so a later threshold hit can show it.
                requestNewInterstitial();
                // Opening the download screen only after the ad closes keeps the item click from
                // being lost; mClickedItem holds the item saved in onItemClicked.
                DownloadActivity.setIntent((Activity) mAct, mClickedItem);
            }
        });
        requestNewInterstitial();
    }

    private void setupRecycleView() {
        mRvImages.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager;
        if (Helper.isTablet(getActivity())) {
            // 2 columns if device is tablet
            mLayoutManager = new GridLayoutManager(mAct, 2);
        } else {
            // 1 column if device is mobile
            mLayoutManager = new GridLayoutManager(mAct, 1);
        }
        mRvImages.setLayoutManager(mLayoutManager);
        // This adapter keeps the full, unfiltered list of the tab; search swaps in other adapters
        // and restores this one afterwards.
        mRvAdapter = new CardAdapter(null, this, (Activity) mAct);

        // Relies on TabsActivity.tabs being loaded before the fragment is created; position
        // indexes that list, so it must match the tab order built in showTabs.
        if (TabsActivity.tabs.get(position).tab_content != null) {
            mRvAdapter.getItems().addAll(TabsActivity.tabs.get(position).tab_content);
        }
        mRvImages.setAdapter(mRvAdapter);
    }

    @Override
    public void onAttach(Context mAct) {
        super.onAttach(mAct);
        this.mAct = mAct;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager position stored in the arguments picks which tab entry of TabsActivity.tabs
        // this fragment shows.
        position = FragmentPagerItem.getPosition(getArguments());
        Log.e("position", position+"");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_favorites, menu);

        final SearchView searchView = new SearchView(mAct);
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                final String query = newText;
                final CardAdapter adapter = new CardAdapter(null, TabFragment.this, (Activity) mAct);
                List<ImagesList> filteredItems = new ArrayList<>();
                for(ImagesList item : TabsActivity.tabs.get(position).tab_content){
                    if(item.name.toLowerCase().contains(query.toLowerCase()))
                    {
                        filteredItems.add(item);
                    }
                }
                adapter.getItems().addAll(filteredItems);
                mRvImages.setAdapter(adapter);
                // Returning false leaves the default handling, such as showing suggestions, to the
                // search view.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                // Returning true marks the submit as handled, so the search view launches no
                // search of its own.
                return true;
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Puts the full list back when the search view leaves the window, for example when
                // the search action collapses.
                mRvImages.setAdapter(mRvAdapter);
            }
        });

        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(ContextCompat.getColor(mAct, R.color.background));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(ContextCompat.getColor(mAct, R.color.white));
        menu.findItem(R.id.menu_search).setActionView(searchView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setupRecycleView because it finds the RecyclerView, and both need
        // mAct, which onAttach sets earlier.
        View v = inflater.inflate(R.layout.fragment_tab, container, false);
        init(v);
        setupRecycleView();
        setupInterstitials();
        // Without this call onCreateOptionsMenu is never invoked and the search and menu items do
        // not appear.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClicked(ImagesList mItem) {
        if (mItem != null) {
            mClickedItem = mItem;
            // Adds one to the stored counter; passing -1 instead would reset it to 0.
            Helper.setAdsCounter(mSp, 1);
            // With ads_counter at 3, the third tap after a reset brings the counter to 3; if an ad
            // is loaded it is shown and the counter reset, otherwise the counter keeps rising and
            // the first tap after an ad has loaded shows it.
            if (Helper.getAdsCounter(mSp) >= getResources().getInteger(R.integer.ads_counter) && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Helper.setAdsCounter(mSp, -1);
            } else {
                DownloadActivity.setIntent((Activity) mAct, mItem);
            }
        } else {
            // A null item opens nothing and only shows an error message.
            Snackbar.make(mRvImages, R.string.error_message, Snackbar.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        switch (item.getItemId()) {
            case R.id.menu_favorites:
                i = new Intent(mAct, MainActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_custom:
                i = new Intent(mAct, AboutActivity.class);
                startActivity(i);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public interface OnFragmentInteractionListener {
    }

}
