package com.zalvovia.project.banglapayapp.update;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class UpdateBillActivity extends AppCompatActivity {
}
