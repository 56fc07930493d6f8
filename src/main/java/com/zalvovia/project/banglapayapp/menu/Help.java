package com.zalvovia.project.banglapayapp.menu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;

/** How to use the app, opened from the dashboards and the operator's menu. */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
