package com.zalvovia.project.banglapayapp.menu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;

/** How a line provider gets an account, opened from the login screen. */
public class RegistationInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registation_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
