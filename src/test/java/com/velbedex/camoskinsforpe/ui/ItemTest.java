/*
 * Robolectric tests that reach the details screen through a real card click, so the catalogue is
 * loaded along the app's own path. The ad counter lives in the preferences file named Loader and
 * is read back through Helper. DownloadManager requests and permission requests are observed
 * through Robolectric shadows, and permission answers are delivered by calling
 * onRequestPermissionsResult directly.
 */
package com.velbedex.camoskinsforpe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Opening an item, its details, adding it to favourites and downloading it. */
@RunWith(RobolectricTestRunner.class)
public class ItemTest {
    /**
     * The same array grants storage up front and answers the permission callback.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void cardClickOpensTheItemAndCountsTowardTheAd() {
        TabsActivity tabs = Ui.tabs();
        // Position 1 in the first tab is the second catalogue item.
        Intent intent = Ui.clickCard(tabs, Ui.list(tabs, 0), 1);
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Jungle Camo", intent.getStringExtra("title"));
        assertEquals("Bright jungle greens for tropical maps.", intent.getStringExtra("description"));
        assertEquals("assets://images/jungle.png", intent.getStringExtra("image"));
        assertEquals("https://example.com/skins/jungle_camo.png", intent.getStringExtra("url"));
        // One card click adds one to the counter, starting from the empty preferences Robolectric
        // gives each test.
        assertEquals(1, Helper.getAdsCounter(tabs.getSharedPreferences("Loader", 0)));
    }

    @Test
    public void adsCounterAddsResetsAndMendsNegatives() {
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("Loader", 0);
        // setAdsCounter adds its argument to the stored value: 1 and then 2 gives 3.
        Helper.setAdsCounter(sp, 1);
        Helper.setAdsCounter(sp, 2);
        assertEquals(3, Helper.getAdsCounter(sp));
        // Passing -1 resets the counter to 0 instead of subtracting.
        Helper.setAdsCounter(sp, -1);
        assertEquals(0, Helper.getAdsCounter(sp));
        // A negative count written straight under the counter key is mended before adding: from
        // -4, adding 1 yields 2.
        sp.edit().putInt("counter", -4).commit();
        Helper.setAdsCounter(sp, 1);
        assertEquals(2, Helper.getAdsCounter(sp));
    }

    @Test
    public void detailsShowTheItemAndUpGoesBack() {
        DownloadActivity d = Ui.details(0);
        assertEquals("Woodland Camo", ((Toolbar) d.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Classic woodland pattern in olive, brown and black.",
                ((TextView) d.findViewById(R.id.tv_description)).getText().toString());
        ImageView image = (ImageView) d.findViewById(R.id.img_details);
        // The details image loads in the background, so this polls for the 64-pixel-wide bitmap.
        Ui.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);

        // The system carries out the up navigation to the manifest's parent; Robolectric only resolves it.
        assertTrue(shadowOf(d).clickMenuItem(android.R.id.home));
        // The resolved parent intent must name the tab screen.
        assertEquals(TabsActivity.class.getName(), d.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void favouriteIsSavedOnceAndKeptSortedByName() {
        DownloadActivity woodland = Ui.details(0);
        woodland.findViewById(R.id.fabFavorite).performClick();
        // The first save of an item shows the saved message.
        assertEquals(woodland.getString(R.string.favorites_saved), Ui.snackbar(woodland));

        DownloadActivity jungle = Ui.details(1);
        jungle.findViewById(R.id.fabFavorite).performClick();

        // The copy changes only the letter case of the title and URL. The screen it opens must
        // report the item as already saved, so duplicate detection ignores case.
        Intent again = new Intent(woodland.getIntent());
        again.putExtra("title", "WOODLAND camo").putExtra("url", "HTTPS://EXAMPLE.COM/skins/woodland_camo.png");
        DownloadActivity same = Robolectric.buildActivity(DownloadActivity.class, again).setup().get();
        same.findViewById(R.id.fabFavorite).performClick();
        assertEquals(same.getString(R.string.favoritex_exist), Ui.snackbar(same));

        // Two entries remain, ordered by name: Jungle comes before Woodland even though Woodland
        // was saved first.
        assertEquals(Arrays.asList("Jungle Camo", "Woodland Camo"), Ui.names(MainActivity.getTempFavorites(same)));
    }

    @Test
    public void grantedDownloadIsEnqueuedIntoDownloads() {
        // Granting storage before the click lets the download start at once, with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        DownloadActivity d = Ui.details(0);
        d.findViewById(R.id.fabDownload).performClick();

        assertEquals(d.getString(R.string.string_downloading), Ui.snackbar(d));
        // The counter reads 2: one from the card click that opened the details and one from the
        // download.
        assertEquals(2, Helper.getAdsCounter(d.getSharedPreferences("Loader", 0)));
        DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        Cursor c = dm.query(new DownloadManager.Query());
        c.moveToFirst();
        // Only one request was enqueued, so the first row of the query holds its ID.
        DownloadManager.Request request = shadowOf(dm).getRequest(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        assertEquals("https://example.com/skins/woodland_camo.png", shadowOf(request).getUri().toString());
        // The file goes to the public Download folder under the last path segment of the URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/woodland_camo.png"));
    }

    @Test
    public void downloadAsksForStorageAndWaitsForTheGrant() {
        DownloadActivity d = Ui.details(0);
        DownloadManager dm = (DownloadManager) d.getSystemService(Context.DOWNLOAD_SERVICE);
        d.findViewById(R.id.fabDownload).performClick();
        // Without the permission, the click requests it with code 42 and enqueues nothing yet.
        assertEquals(42, shadowOf(d).getLastRequestedPermission().requestCode);
        assertEquals(0, shadowOf(dm).getRequestCount());

        // A denial shows the grant message and still enqueues nothing; a later grant with the same
        // code enqueues the download.
        d.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(d.getString(R.string.grant_permission), Ui.snackbar(d));
        assertEquals(0, shadowOf(dm).getRequestCount());

        d.onRequestPermissionsResult(42, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(dm).getRequestCount());
    }

    @Test
    public void afterADenialADialogExplainsBeforeAskingAgain() {
        DownloadActivity d = Ui.details(0);
        // When a rationale is due, the click must show the explanation dialog instead of
        // requesting the permission right away.
        shadowOf(d.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        d.findViewById(R.id.fabDownload).performClick();
        assertNull(shadowOf(d).getLastRequestedPermission());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the dialog and running the looper leads to the actual permission request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertNotNull(shadowOf(d).getLastRequestedPermission());
    }

}
