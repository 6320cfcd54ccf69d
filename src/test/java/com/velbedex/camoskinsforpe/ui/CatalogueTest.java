/*
 * Robolectric tests drive real views and read toasts and started intents through shadows. They
 * rely on the Ui helpers to wait for background catalogue loading and image decoding before
 * asserting. Screen size is varied with a Config qualifier for the column count.
 */
package com.velbedex.camoskinsforpe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.velbedex.camoskinsforpe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The agreement gate, the catalogue in tabs, and search in a tab. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    @Test
    public void agreementGatesTheTabs() {
        FirstLaunch first = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        CheckBox box = (CheckBox) first.findViewById(R.id.checkBox);
        ViewGroup form = (ViewGroup) box.getParent();
        // The button is found as the sibling right after the checkbox in the same parent, so
        // moving either view in the layout breaks this lookup.
        View button = form.getChildAt(form.indexOfChild(box) + 1);

        // With the box unticked, the click must show the agreement error toast, keep the screen
        // open and start nothing.
        button.performClick();
        assertEquals(first.getString(R.string.agreement_error), ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        // performClick ticks the box; the next button click must start the tab screen and finish
        // the gate.
        box.performClick();
        button.performClick();
        assertEquals(TabsActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // A fresh instance goes straight to the tabs, so the acceptance outlives the instance
        // where it was given.
        FirstLaunch later = Robolectric.buildActivity(FirstLaunch.class).setup().get();
        assertEquals(TabsActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void catalogueShowsOneTabPerEntryAndOneCardPerItem() {
        TabsActivity a = Ui.tabs();
        SmartTabLayout tabs = (SmartTabLayout) a.findViewById(R.id.viewpagertab);
        String[] titles = {"Forest", "Desert", "Urban"};
        // The pager must hold exactly one page per expected title, and the titles must appear in
        // this order.
        assertEquals(titles.length, ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i)).getText().toString());
        }

        RecyclerView list = Ui.list(a, 0);
        assertEquals(Arrays.asList("Woodland Camo", "Jungle Camo", "Pine Camo"), Ui.names(list));
        // The default configuration expects a single grid column; the tablet test below covers the
        // wide case.
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Woodland Camo", ((TextView) card.findViewById(R.id.tv_desc)).getText().toString());
        ImageView image = (ImageView) card.findViewById(R.id.img_view);
        // The bitmap is set off the main thread, so this polls until a 64-pixel-wide bitmap is
        // shown; only then must the card's progress bar be gone.
        Ui.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(View.GONE, card.findViewById(R.id.progressBar).getVisibility());

        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Switching pages needs the main looper to run so the second page's view exists before its
        // list is read.
        Ui.idle();
        assertEquals(Arrays.asList("Sand Camo", "Dune Camo"), Ui.names(Ui.list(a, 1)));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void tabletGetsTwoColumns() {
        assertEquals(2, ((GridLayoutManager) Ui.list(Ui.tabs(), 0).getLayoutManager()).getSpanCount());
    }

    @Test
    public void searchFiltersByNameAndClosingRestoresTheList() {
        TabsActivity a = Ui.tabs();
        MenuItem search = ((Toolbar) a.findViewById(R.id.action_bar)).getMenu().findItem(R.id.menu_search);
        // expandActionView returns true only when the expansion goes ahead, and the search view is
        // only in use after that.
        assertTrue(search.expandActionView());
        SearchView view = (SearchView) search.getActionView();
        RecyclerView list = Ui.list(a, 0);

        // Matching ignores case. The upper-case query still finds one item, a query that matches
        // nothing empties the list, and an empty query brings back all three.
        view.setQuery("JUNGLE", false);
        assertEquals(Collections.singletonList("Jungle Camo"), Ui.names(list));
        view.setQuery("xyz", false);
        assertEquals(Collections.emptyList(), Ui.names(list));
        view.setQuery("", false);
        assertEquals(3, Ui.names(list).size());

        // Collapsing the search view must restore the full list even though the query text was
        // never cleared.
        view.setQuery("pine", false);
        search.collapseActionView();
        Ui.idle();
        assertEquals(3, Ui.names(list).size());
    }

    @Test
    public void catalogueOpensOnlyWithItsKey() throws Exception {
        String asset = com.velbedex.camoskinsforpe.utils.FileReader.getStringFromFile(
                Ui.tabs().getAssets(), "images.json");
        // The right key yields JSON whose first object starts with the tab_name field; a different
        // key makes decrypt return an empty string rather than throw.
        assertTrue(Security.decrypt(asset, "12345678").startsWith("[{\"tab_name\""));
        assertEquals("", Security.decrypt(asset, "87654321"));
    }
}
