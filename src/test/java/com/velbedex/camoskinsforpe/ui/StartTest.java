/*
 * Resolves the launcher intent from the manifest and starts whichever activity it names through
 * reflection. It then prints the title and every text view in layout order to standard output. The
 * printout is only for reading; the asserts on the agreement text and checkbox decide the result.
 */
package com.velbedex.camoskinsforpe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velbedex.camoskinsforpe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from the manifest's launcher intent and prints what its first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherIntentShowsTheAgreement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FirstLaunch.class.getName(), launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> start = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity first = Robolectric.buildActivity(start, launch).setup().get();

        System.out.println("[" + first.getTitle() + "]");
        for (TextView text : Ui.texts(first.findViewById(android.R.id.content))) {
            System.out.println(text.getClass().getSimpleName() + ": " + text.getText());
        }
        TextView about = (TextView) first.findViewById(R.id.about);
        // The about text must begin with the agreement string and end with the policy link text.
        assertTrue(about.getText().toString().startsWith(first.getString(R.string.agreement_about)));
        assertTrue(about.getText().toString().endsWith("Privacy Policy"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.checkBox).getVisibility());
    }

}
