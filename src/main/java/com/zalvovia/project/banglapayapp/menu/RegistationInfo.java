package com.zalvovia.project.banglapayapp.menu;

import androidx.appcompat.app.AppCompatActivity;

// PLACEHOLDER: to be written
public class RegistationInfo extends AppCompatActivity {
}
