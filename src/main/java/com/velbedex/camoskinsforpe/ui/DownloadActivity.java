/*
 * Shows one item's detail screen from the extras that setIntent puts in, and lets the user
 * download its file or save it as a favorite. The download button goes through checkPermissions,
 * which either starts DownloadManager at once or asks for storage permission;
 * onRequestPermissionsResult resumes the download when permission is granted. The favorite button
 * adds the item to a serialized list in the private file "CalEvents", which MainActivity reads and
 * clears. An interstitial ad is kept loaded and may be shown before a download, depending on a
 * counter kept in the "Loader" preferences.
 */
package com.velbedex.camoskinsforpe.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velbedex.camoskinsforpe.R;
import com.velbedex.camoskinsforpe.model.ImagesList;
import com.velbedex.camoskinsforpe.utils.Helper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Extra keys that setIntent writes and this activity reads back; both sides must use the same
     * strings.
     */
    private static final String DESCRIPTION_TO_SHOW = "description";
    private static final String IMAGE_TO_SHOW = "image";
    /**
     * Request code that links onRequestPermissionsResult to this activity's storage request;
     * results with any other code are ignored there.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 42;
    private static final String TITLE_TO_SHOW = "title";
    private static final String URL_TO_DOWNLOAD = "url";
    private Activity mAct;
    /**
     * Set in setupElements from the url extra; startDownload parses it and also takes the file
     * name from it.
     */
    private String mDownloadUrl;
    private FloatingActionButton mFabDownload;
    private FloatingActionButton mFabFavorite;
    private InterstitialAd mInterstitialAd;
    private ImageView mIvDetails;
    private SharedPreferences mSp;
    private Toolbar mToolbar;
    private TextView mTvDescription;
    /**
     * The last button clicked. Snackbars attach to it, including the one from the permission
     * callback, so a click must set it before checkPermissions or saveToFavorites runs.
     */
    private View mView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        // init must run first, because the setup steps use the views, preferences and activity
        // reference that it assigns.
        init();
        setupToolbar();
        setupElements();
        setupListeners();
        setupInterstitials();
        Helper.initAds(getResources(), (AdView) findViewById(R.id.adView));
    }

    private void init() {
        this.mAct = this;
        this.mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The same preferences file that MainActivity opens, so the Helper ads counter is shared
        // between both screens.
        this.mSp = getSharedPreferences("Loader", MODE_PRIVATE);
        this.mIvDetails = (ImageView) findViewById(R.id.img_details);
        this.mFabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        this.mFabFavorite = (FloatingActionButton) findViewById(R.id.fabFavorite);
        this.mTvDescription = (TextView) findViewById(R.id.tv_description);
    }

    private void setupListeners() {
        this.mFabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadActivity.this.mView = view;
                DownloadActivity.this.checkPermissions();
            }
        });
        this.mFabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownloadActivity.this.mView = view;
                DownloadActivity.this.saveToFavorites();
            }
        });
    }

    private void setupInterstitials() {
        this.mInterstitialAd = new InterstitialAd(this.mAct);
        this.mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Reloading when an ad closes keeps one ready for the next download; isLoaded stays false
        // until that load finishes.
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                DownloadActivity.this.requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private void setupToolbar() {
        setSupportActionBar(this.mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra(TITLE_TO_SHOW));
        }
    }

    private void setupElements() {
        this.mTvDescription.setText(getIntent().getStringExtra(DESCRIPTION_TO_SHOW));
        // Kept in a field because the download can start later, from the permission callback, when
        // the extras are no longer being read.
        this.mDownloadUrl = getIntent().getStringExtra(URL_TO_DOWNLOAD);
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // All the callbacks are empty, so progress and failure show only through the stub, empty
        // and error drawables.
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra(IMAGE_TO_SHOW), this.mIvDetails, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
    }

    /**
     * Copies the item's four fields into extras under the keys above and starts this activity. The
     * fields are passed as separate strings, not as the Serializable object.
     */
    public static void setIntent(Activity act, ImagesList list) {
        Intent intent = new Intent(act, DownloadActivity.class);
        intent.putExtra(IMAGE_TO_SHOW, list.image);
        intent.putExtra(URL_TO_DOWNLOAD, list.url);
        intent.putExtra(DESCRIPTION_TO_SHOW, list.description);
        intent.putExtra(TITLE_TO_SHOW, list.name);
        act.startActivity(intent);
    }

    /**
     * Reads, changes and writes back the favorites file: it loads the list, adds this item unless
     * a match already exists, sorts by name, and rewrites the whole file.
     */
    private void saveToFavorites() {
        ArrayList<ImagesList> list = null;
        // A missing or unreadable file is logged and leaves list null, which is then treated as
        // empty, so the first save creates the file.
        try (FileInputStream fis = openFileInput("CalEvents")) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            list = (ArrayList) ois.readObject();
            ois.close();
        } catch (Exception e) {
            Log.e("error", e.getLocalizedMessage());
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        ImagesList favorite = new ImagesList();
        favorite.name = getIntent().getStringExtra(TITLE_TO_SHOW);
        favorite.description = getIntent().getStringExtra(DESCRIPTION_TO_SHOW);
        favorite.image = getIntent().getStringExtra(IMAGE_TO_SHOW);
        favorite.url = getIntent().getStringExtra(URL_TO_DOWNLOAD);
        // An entry counts as already saved when both title and url match, ignoring case
        boolean exist = false;
        for (ImagesList item : list) {
            if (item.name.toLowerCase().equals(getIntent().getStringExtra(TITLE_TO_SHOW).toLowerCase()) && item.url.toLowerCase().equals(getIntent().getStringExtra(URL_TO_DOWNLOAD).toLowerCase())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            list.add(favorite);
            // Sorting by name keeps the file in order for MainActivity, which shows the list as it
            // reads it. compareTo is case-sensitive, so "Zebra" sorts before "apple" because
            // uppercase letters have lower code points.
            Collections.sort(list, new Comparator<ImagesList>() {
                @Override
                public int compare(ImagesList first, ImagesList second) {
                    return first.name.compareTo(second.name);
                }
            });
            // MODE_PRIVATE replaces the whole file with the new list.
            try (FileOutputStream fos = openFileOutput("CalEvents", MODE_PRIVATE)) {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                out.writeObject(list);
                out.flush();
                out.close();
                Snackbar.make(this.mView, R.string.favorites_saved, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return;
            } catch (Exception e2) {
                Log.e("error", e2.getLocalizedMessage());
                Snackbar.make(this.mView, R.string.error_message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                return;
            }
        } else {
            // A duplicate writes nothing; only the message is shown.
            Snackbar.make(this.mView, R.string.favoritex_exist, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Starts the download at once when writing to storage is allowed. Otherwise it shows a prompt
     * and either explains first, when the user has denied before, or asks for permission directly;
     * the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermissions() {
        // Before Marshmallow the permission is granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(this.mAct, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startDownload();
            return;
        }
        Snackbar.make(this.mView, R.string.grant_permission, Snackbar.LENGTH_LONG).setAction("Action", null).show();
        if (ActivityCompat.shouldShowRequestPermissionRationale(this.mAct, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            explainPermission();
        } else {
            ActivityCompat.requestPermissions(this.mAct, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Snackbar.make(this.mView, R.string.grant_permission, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    return;
                } else {
                    startDownload();
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The ad check never blocks the download: the file is queued whether or not an interstitial is
     * shown.
     */
    private void startDownload() {
        Helper.setAdsCounter(this.mSp, 1);
        // Both conditions must hold: reaching the ads_counter_dw threshold shows nothing until an
        // ad has finished loading.
        if (Helper.getAdsCounter(this.mSp) >= getResources().getInteger(R.integer.ads_counter_dw) && this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
            Helper.setAdsCounter(this.mSp, -1);
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(this.mDownloadUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The notification stays after the download finishes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // File name is the last path segment of the url
        String fileName = this.mDownloadUrl.substring(this.mDownloadUrl.lastIndexOf('/') + 1);
        // Saves into the public Downloads directory, which is why WRITE_EXTERNAL_STORAGE is
        // checked before this step.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // enqueue returns at once; the system service does the transfer and shows the
        // notification.
        downloadManager.enqueue(request);
        Snackbar.make(this.mView, R.string.string_downloading, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
    }

    /**
     * Shown after an earlier denial. Grant repeats the same request with the same code; Deny only
     * closes the dialog, so no download starts.
     */
    private void explainPermission() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mAct);
        builder.setTitle(R.string.explain_dialog_permissions_title);
        builder.setMessage(R.string.explain_dialog_permissions_message);
        builder.setPositiveButton(R.string.explain_dialog_permissions_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(DownloadActivity.this.mAct, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.explain_dialog_permissions_deny, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
