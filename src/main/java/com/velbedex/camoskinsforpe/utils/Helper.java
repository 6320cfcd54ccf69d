/*
 * Static helpers for the UI: a click counter in shared preferences that paces interstitial ads,
 * banner loading, a network check with a no-connection dialog, and a screen-size test that picks
 * the grid width.
 */
package com.velbedex.camoskinsforpe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velbedex.camoskinsforpe.R;

public final class Helper {
    public static int getAdsCounter(SharedPreferences mSp) {
        // Returns 0 until a counter has been saved.
        return mSp.getInt("counter", 0);
    }

    public static void initAds(Resources resources, AdView mAdView) {
        String ad = resources.getString(R.string.banner_ad_unit_id);
        // An empty banner id leaves the view's visibility unchanged and sends no ad request.
        if (!ad.equals("")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequestBuilder = new AdRequest.Builder().build();
            mAdView.loadAd(adRequestBuilder);
        }
    }

    public static boolean isInternetAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // True whenever an active network exists, even if that network cannot reach the internet.
        return info != null;
    }

    public static boolean isTablet(Activity att) {
        DisplayMetrics dm = new DisplayMetrics();
        att.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: 1080 by 1920 pixels at 420 dpi on both axes gives about 2.57 by 4.57 inches, a
        // diagonal of about 5.2 inches, which is below the threshold, so the device counts as a
        // phone.
        float heightInches = dm.heightPixels / dm.ydpi;
        float widthInches = dm.widthPixels / dm.xdpi;
        double screenInches = Math.sqrt(widthInches * widthInches + heightInches * heightInches);
        // A diagonal of exactly 6.5 inches counts as a tablet.
        return screenInches >= 6.5;
    }

    public static void noConnectionAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Alert")
                .setMessage("No internet connection. Check your internet connection. Turn ON WiFi or mobile data, or close app")
                .setPositiveButton("Turn ON WiFi", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the system Wi-Fi settings; the dialog check runs again when the
                        // activity resumes.
                        activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNeutralButton("Close App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // finishAffinity needs Jelly Bean, so older versions kill the process instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) activity.finishAffinity();
                        else {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                }).show();
    }

    public static void setAdsCounter(SharedPreferences mSp, int value) {
        // -1 is a reset that stores 0; any other value is added to the stored counter.
        if (value == -1) {
            mSp.edit().putInt("counter", 0).apply();
            return;
        }

        int counter = mSp.getInt("counter", 0);
        // A negative stored value is treated as 1 before adding, so adding 1 then stores 2.
        if (counter < 0) counter = 1;
        counter += value;
        // apply writes to disk in the background but updates the in-memory value at once, so the
        // read that follows in onItemClicked sees the new count.
        mSp.edit().putInt("counter", counter).apply();
    }
}
