/*
 * Shows an about screen with the app title, the company line and the installed version name taken
 * from the package manager.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;

public class About extends AppCompatActivity {
    TextView txtTitle, txtAppVersion, txtCompany;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        getSupportActionBar().setTitle("অ্যাপ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        viewSetup();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void viewSetup(){
        txtTitle = findViewById(R.id.txtTitle);
        txtAppVersion = findViewById(R.id.txtAppVersion);
        txtCompany = findViewById(R.id.txtCompany);

        txtTitle.setText("বাংলাপে");
        // OR-ing in UNDERLINE_TEXT_FLAG adds an underline and keeps the paint flags already set.
        txtTitle.setPaintFlags(txtTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtCompany.setPaintFlags(txtCompany.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        try {
            // Looks up this app's own package with flags 0, which is enough for versionName; if
            // the lookup throws, the version text keeps its layout value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            txtAppVersion.setText("অ্যাপ ভার্সনঃ "+ pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
}
