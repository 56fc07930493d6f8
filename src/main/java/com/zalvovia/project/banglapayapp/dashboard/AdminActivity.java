package com.zalvovia.project.banglapayapp.dashboard;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class AdminActivity extends AppCompatActivity {
}
