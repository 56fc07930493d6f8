package com.zalvovia.project.banglapayapp.collector;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class CollectorAddactivity extends AppCompatActivity {
}
