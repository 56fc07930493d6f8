/*
 * Hosts the collector report screens as swipeable tabs. On creation it removes duplicate names
 * from the shared TempData.CollectorName list, keeping first-seen order. It then builds a
 * ViewPagerAdapter with a summary tab and a today tab, adds a monthly tab only when the stored
 * "roles" text contains VIEW_REPORT, and binds a SmartTabLayout to the pager. Up navigation acts
 * like back.
 */
package com.zalvovia.project.banglapayapp.collector_report;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.report.ViewPagerAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectorReportActivity extends AppCompatActivity {
    ViewPagerAdapter adapter;

    Spinner spinner;
    ListView listView;
    TextView txtTotalUser;

    ArrayList<String> CollectorName = new ArrayList<>();
    List<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    List<HashMap<String, String>> CollectorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creport);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // A LinkedHashSet keeps the first occurrence of each name in order, so [A, B, A] becomes
        // [A, B]. This runs before any fragment builds a spinner from the list.
        LinkedHashSet<String> hashSet = new LinkedHashSet<>(TempData.CollectorName);
        TempData.CollectorName = new ArrayList<>(hashSet);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new CollectorReportSummary(), "রিপোর্ট সামারি");
        adapter.addFrag(new CollectorDailyReport(), "আজকের রিপোর্ট");
        // The check is a substring match on the stored text; an absent "roles" value reads as "",
        // so the monthly tab is left out.
        if (getPreference("roles").contains("VIEW_REPORT")) {
            adapter.addFrag(new CollectorMonthlyReport(), "মাসের রিপোর্ট");
        }

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // The tab strip takes its titles from the adapter, so the number of tabs follows the
        // fragments added above.
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the Up press as handled after it has been treated as back.
        onBackPressed();
        return true;
    }

    /**
     * commit writes synchronously before returning.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for an absent key.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        return sharedPreferences.getString(key, "");
    }

}
