package com.zalvovia.project.banglapayapp.utits;

/** The bar colours of the dashboard charts. */
public class ColorTemplates {

    // all, due, partial, paid
    public static final int[] COLOR_USER = {0xFF1565C0, 0xFFE53935, 0xFFFFA000, 0xFF43A047};
    // collected, due
    public static final int[] COLORFUL_COLLECTION = {0xFF43A047, 0xFFE53935};
}
