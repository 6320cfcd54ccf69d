/*
 * Robolectric tests that seed favourites with a real click on the details screen and then read
 * them back through MainActivity, which loads them in the background, hence the waits. Offline
 * state comes from clearing the active network in the ConnectivityManager shadow. The banner case
 * swaps in a Resources subclass so that only the ad unit string changes.
 */
package com.velbedex.camoskinsforpe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.utils.BitmapUtils;
import com.velbedex.camoskinsforpe.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The favourites screen, About, the offline alert, banner ads and the helpers. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void favouritesListOpenAndClear() {
        // Saving the second catalogue item leaves the favourites list with exactly one entry.
        Ui.details(1).findViewById(R.id.fabFavorite).performClick();
        TabsActivity tabs = Ui.tabs();
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menu_favorites));
        Intent open = shadowOf(tabs).getNextStartedActivity();
        // The favourites screen is built from the intent the menu item started, so any extras it
        // carries are kept.
        MainActivity favourites = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recycler_view);
        // Loading runs off the main thread; poll until the entry arrives, then idle so the card is
        // laid out before the click.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 1);
        Ui.idle();

        Intent details = Ui.clickCard(favourites, list, 0);
        assertEquals(DownloadActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Jungle Camo", details.getStringExtra("title"));

        // Delete must empty the adapter, leave the stored list empty rather than null, and show
        // the cleared message.
        assertTrue(shadowOf(favourites).clickMenuItem(R.id.menu_delete));
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), MainActivity.getTempFavorites(favourites));
        assertEquals(favourites.getString(R.string.favorites_cleared), Ui.snackbar(favourites));

        // Up on this screen finishes it.
        shadowOf(favourites).clickMenuItem(android.R.id.home);
        assertTrue(favourites.isFinishing());
    }

    @Test
    public void favouritesWithoutASavedFileAreEmpty() {
        MainActivity favourites = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.idle();
        // With nothing saved, the stored favourites are null, yet the adapter reports zero items.
        assertNull(MainActivity.getTempFavorites(favourites));
        assertEquals(0, ((RecyclerView) favourites.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void aboutOpensFromTheMenuAndUpCloses() {
        TabsActivity tabs = Ui.tabs();
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.menu_custom));
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // The layout's root view must be the TextView that holds the about text.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.getString(R.string.about_text), text.getText().toString());
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }

    @Test
    public void offlineResumeAlertsWithWifiAndClose() {
        ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state; pausing and resuming reruns the check, so
        // the alert appears on resume.
        shadowOf(cm).setActiveNetworkInfo(null);
        online.pause().resume();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A tab screen created while offline shows the same alert. Its positive button opens Wi-Fi
        // settings and its neutral button finishes the activity.
        TabsActivity tabs = Robolectric.buildActivity(TabsActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(tabs).getNextStartedActivity().getAction());
        alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Ui.idle();
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void bannerShowsOnlyWithAUnitId() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the shipped resources, the banner stays gone.
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

        Resources shipped = a.getResources();
        // Answers only the banner unit id lookup and passes every other string through.
        Resources withUnit = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.banner_ad_unit_id ? "test-banner-unit" : super.getString(id);
            }
        };
        AdView banner = new AdView(a);
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("test-banner-unit");
        banner.setVisibility(View.GONE);
        // Once a unit id is present, initAds must show the banner and start loading an ad.
        Helper.initAds(withUnit, banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoading());
    }

    @Test
    public void helpersForCallers() {
        // Decodes an image straight from assets; the sample is 64 by 64 pixels.
        Bitmap image = BitmapUtils.getBitmapFromAsset(RuntimeEnvironment.getApplication().getAssets(), "images/sand.png");
        assertEquals(64, image.getWidth());
        assertEquals(64, image.getHeight());

        // The activity is only built, not created, since the helper touches no views.
        FirstLaunch first = Robolectric.buildActivity(FirstLaunch.class).get();
        // getStringArray joins elements with no separator, and an empty array gives an empty
        // string.
        assertEquals("abc", first.getStringArray(new String[]{"a", "b", "c"}));
        assertEquals("", first.getStringArray(new String[0]));
    }
}
