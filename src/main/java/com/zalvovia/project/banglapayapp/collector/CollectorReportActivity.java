/*
 * Shows the daily and monthly collector reports as two swipeable tabs. A ViewPagerAdapter holds
 * the two report fragments, the ViewPager displays them, and a SmartTabLayout draws the tab strip
 * from the adapter's titles, which are given in Bengali. The toolbar's up arrow acts as back. The
 * preference helpers read and write the default SharedPreferences, and a missing key reads as "".
 */
package com.zalvovia.project.banglapayapp.collector;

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
import com.zalvovia.project.banglapayapp.collector_report.CollectorDailyReport;
import com.zalvovia.project.banglapayapp.collector_report.CollectorMonthlyReport;
import com.zalvovia.project.banglapayapp.report.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectorReportActivity extends AppCompatActivity {

    ViewPagerAdapter adapter;
    Spinner spinner;
    ListView listView;
    TextView txtTotalUser;
    ArrayList<String> CollectorName = new ArrayList<String>();
    List<HashMap<String, String>> userFilterListMap = new ArrayList<HashMap<String, String>>();
    List<HashMap<String,String>> CollectorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Both fragments are added before the adapter is attached, so the pager starts with its
        // full set of pages and titles.
        adapter =new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new CollectorDailyReport(),"আজকের রিপোর্ট");
        adapter.addFrag(new CollectorMonthlyReport(),"মাসের রিপোর্ট");
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        SmartTabLayout tabLayout=findViewById(R.id.viewpagertab);
        // This is called after the pager has its adapter, because the tab strip builds its tabs
        // from that adapter.
        tabLayout.setViewPager(viewPager);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        // commit writes synchronously and returns only after the preference is saved.
        editor.commit();
    }

    public String getPreference(String key){
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key,"");
    }
}
