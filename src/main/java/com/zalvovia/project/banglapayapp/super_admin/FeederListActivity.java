package com.zalvovia.project.banglapayapp.super_admin;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class FeederListActivity extends AppCompatActivity {
}
