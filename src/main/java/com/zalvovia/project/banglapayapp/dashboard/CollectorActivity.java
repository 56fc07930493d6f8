package com.zalvovia.project.banglapayapp.dashboard;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class CollectorActivity extends AppCompatActivity {
}
