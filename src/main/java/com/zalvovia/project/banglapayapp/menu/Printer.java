/*
 * Lets the user pick a big or small printer and saves the choice in default shared preferences
 * under "printer", as "big" or "small". On open, a saved "big" re-checks its radio button; any
 * other saved value keeps the layout's default selection.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;

public class Printer extends AppCompatActivity {

    RadioGroup rgPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.printer);
        getSupportActionBar().setTitle("প্রিন্টার");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        rgPrinter = findViewById(R.id.rgPrinter);

        // Runs before the listener is attached, so restoring the saved choice does not write it
        // back again.
        if (getPreference("printer").equalsIgnoreCase("big")){
            rgPrinter.check(R.id.rbBig);
        }

        rgPrinter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {

                // Only these two radio ids are saved; a check of any other id changes nothing.
                if (id == R.id.rbBig){
                    savePreference("printer", "big");
                }

                if (id == R.id.rbSmall){
                    savePreference("printer", "small");
                }

            }
        });

    }

    /**
     * Synchronous write through commit().
     */
    public void savePreference(final String key, String value) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key returns "", which never equals "big".
     */
    public String getPreference(final String key){
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return defaultPreferences.getString(key, "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
