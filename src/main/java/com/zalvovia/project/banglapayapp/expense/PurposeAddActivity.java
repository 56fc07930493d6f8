package com.zalvovia.project.banglapayapp.expense;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class PurposeAddActivity extends AppCompatActivity {
}
