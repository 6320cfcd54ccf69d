/*
 * A gate screen: the user must tick an agreement checkbox before TabsActivity opens. Acceptance is
 * saved as a boolean in private preferences, and onCreate checks it so later launches start
 * TabsActivity and finish this screen. The about text is built as HTML with a Privacy Policy link,
 * which LinkMovementMethod makes clickable.
 */
package com.velbedex.camoskinsforpe.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedex.camoskinsforpe.R;

public class FirstLaunch extends AppCompatActivity {
    TextView about;
    CheckBox checkBox;

    /**
     * Defaults to false, so a fresh install shows the agreement.
     */
    boolean readAgreement() {
        SharedPreferences mSharedPreferences = getSharedPreferences("com.caller.mgs.utils", MODE_PRIVATE);
        return mSharedPreferences.getBoolean("AGREEMENT", false);
    }

    void saveAgreement(boolean agreed) {
        SharedPreferences mSharedPreferences = getSharedPreferences("com.caller.mgs.utils", MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("AGREEMENT", agreed);
        // commit writes synchronously, so the flag is stored before TabsActivity starts.
        mEditor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (readAgreement()) {
            Intent intent = new Intent(this, TabsActivity.class);
            startActivity(intent);
            finish();
        }
        setContentView(R.layout.activity_agreement);
        this.checkBox = (CheckBox) findViewById(R.id.checkBox);
        this.about = (TextView) findViewById(R.id.about);
        this.about.setText(Html.fromHtml(getString(R.string.agreement_about) + " <a href=\"" + getString(R.string.agrement_link) + "\">Privacy Policy</a>"));
        this.about.setClickable(true);
        this.about.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called with the clicked view. With the box unchecked it shows a toast and keeps the user on
     * this screen.
     */
    public void save(View view) {
        if (this.checkBox.isChecked()) {
            saveAgreement(true);
            startActivity(new Intent(this, TabsActivity.class));
            finish();
            return;
        }
        Toast.makeText(this, R.string.agreement_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Joins the elements in order with no separator; for example {"a", "b"} gives "ab".
     */
    public String getStringArray(String[] arr) {
        String str = "";
        for (String s : arr) {
            str = str + s;
        }
        return str;
    }
}
