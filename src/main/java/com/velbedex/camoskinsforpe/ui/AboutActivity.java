/*
 * Activity that inflates the about layout and turns on the action bar's up arrow. The menu handler
 * turns that arrow into finish() and passes every other item to the superclass.
 */
package com.velbedex.camoskinsforpe.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.velbedex.camoskinsforpe.R;

/**
 * Shows the app's about text; up closes the screen.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The theme may supply no action bar, and then this returns null.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
