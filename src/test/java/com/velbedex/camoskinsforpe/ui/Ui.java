package com.velbedex.camoskinsforpe.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.adapter.CardAdapter;
import com.velbedex.camoskinsforpe.model.ImagesList;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the screens the way a user reaches them; AsyncTask and the image loader run on real threads. */
final class Ui {
    static void waitFor(BooleanSupplier done) {
        // This polls up to 200 times. Each pass advances the main looper 50 ms and sleeps 20 ms of
        // real time so worker threads can post back, giving about 4 seconds before the final
        // assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        // This advances the main looper by 300 ms of scheduled time to run posted work such as
        // snackbars, dialogs and pager changes.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    }

    /** Starts the tab screen and waits until the catalogue is decrypted and its tabs are built. */
    static TabsActivity tabs() {
        TabsActivity a = Robolectric.buildActivity(TabsActivity.class).setup().get();
        // Both the pager adapter and the first page's view must exist before lists can be read.
        waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null && list(a, 0) != null);
        idle();
        return a;
    }

    static RecyclerView list(TabsActivity a, int tab) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // A page that is not created yet has no view, so this returns null instead of throwing.
        View page = ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(tab).getView();
        return page == null ? null : (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    static List<String> names(RecyclerView list) {
        return names(((CardAdapter) list.getAdapter()).getItems());
    }

    static List<String> names(List<ImagesList> items) {
        List<String> names = new ArrayList<>();
        for (ImagesList item : items) {
            names.add(item.name);
        }
        return names;
    }

    /** Clicks the card at the position and returns the intent the click started. */
    static Intent clickCard(Activity a, RecyclerView list, int position) {
        // A view holder exists only for laid-out positions, so the list must have been idled
        // beforehand.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the details of a catalogue item as a user does: a click on its card. */
    static DownloadActivity details(int position) {
        TabsActivity tabs = tabs();
        Intent intent = clickCard(tabs, list(tabs, 0), position);
        DownloadActivity d = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        idle();
        return d;
    }

    /** The text of the newest Snackbar on the screen. */
    static String snackbar(Activity a) {
        idle();
        String newest = null;
        // Views are walked in layout order, so the last snackbar_text found is the newest. The
        // result is null when no snackbar is showing.
        for (TextView text : texts(a.getWindow().getDecorView())) {
            if (text.getId() == R.id.snackbar_text) {
                newest = text.getText().toString();
            }
        }
        return newest;
    }

    /** The text views below the view, in layout order. */
    static List<TextView> texts(View v) {
        List<TextView> found = new ArrayList<>();
        if (v instanceof TextView) {
            found.add((TextView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }
}
