/*
 * Builds a two-tab deposit screen for managers: a ViewPager holds the fragments, and a
 * SmartTabLayout draws the tab strip bound to it. Up navigation in the action bar is sent to the
 * normal back action.
 */
package com.zalvovia.project.banglapayapp.manager;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import java.util.List;

public class ManagerDeposit extends AppCompatActivity {

    ViewPagerAdapter adapter;
    ArrayList<String> CollectorName = new ArrayList<>();
    List<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    List<HashMap<String, String>> CollectorList = new ArrayList<>();
    ListView listView;
    TextView txtTotalUser;

    Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deposit_manager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Add Fragments to adapter one by one
        adapter.addFrag(new DepositReceiveFragment(), "আদায়");
        adapter.addFrag(new DepositSubmitFragment(), "জমা");

        ViewPager pager = findViewById(R.id.viewpager);
        pager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // The pager must have its adapter before setViewPager, because the tab layout builds its
        // tabs from the adapter's titles.
        viewPagerTab.setViewPager(pager);

        Log.e("REPORT submit", TempData.REPORT.toString());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Saves to the default shared preferences file, the same file the fragments read the token
     * from.
     */
    public void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(key, "");
    }
}
