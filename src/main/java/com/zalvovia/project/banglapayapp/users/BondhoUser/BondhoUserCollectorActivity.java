/*
 * Shows customers from the shared TempData.UserList whose status is "3" or "5", narrows them with
 * an area spinner and a search box in the action bar, and opens a profile screen when a row is
 * tapped. userTypeFilter builds the Customers base list. showUserList then picks one of four
 * filter paths from TempData.searchText and TempData.dueUserAreaPos and binds the result to a
 * UsersAdapter. The menu listeners write those two static fields and every refresh reads them, so
 * the chosen area and text outlive this activity. Text matching writes into the static
 * TempData.arrShort list, which is cleared at the start of each search.
 */
package com.zalvovia.project.banglapayapp.users.BondhoUser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.operator.OperatorUserProfileActivity;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.users.user.UsersAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BondhoUserCollectorActivity extends AppCompatActivity {

    ArrayList<String> area = new ArrayList<>();
    ListView listView;
    TextView txtTotalUser;
    Spinner spinner;
    UsersAdapter adapter;
    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    /**
     * Base list: the subset of TempData.UserList with status "3" or "5", rebuilt by
     * userTypeFilter; every filter path reads from it.
     */
    List<HashMap<String, String>> Customers = new ArrayList<>();
    /**
     * Scratch list for the area stage of FilterUserSearchAndArea, cleared at the start of each
     * call.
     */
    ArrayList<HashMap<String, String>> doubleFilter = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_common);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);

        // Order matters: showUserList's unfiltered branch and all filter methods read Customers,
        // so it must be filled first.
        userTypeFilter();
        showUserList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ID is read from the row's own txtCustomerID view rather than looked up by
                // position, so the lookup works whichever filtered list is currently bound.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });
    }

    private void profile(String customerID) {

        // Scans the full shared list, not the filtered one. There is no break, so each entry whose
        // customerID matches case-insensitively sets the profile and starts an activity.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerID)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "বন্ধ গ্রাহক";
                // getPreference returns an empty string for a missing key, so without a stored
                // Type the user profile screen opens.
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    startActivity(new Intent(this, OperatorUserProfileActivity.class));
                } else {
                    startActivity(new Intent(this, UserProfileActivity.class));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Rebuilding here makes the list reflect TempData as it stands on return from another
        // screen; on first launch this runs right after the same two calls in onCreate.
        userTypeFilter();
        showUserList();
        super.onResume();
    }

    private void userTypeFilter() {
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("status").equalsIgnoreCase("5") || TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {
                Customers.add(TempData.UserList.get(i));
            }
        }
    }

    private void showUserList() {
        // Clearing first matters because FilterUser appends to this same list instead of building
        // a new one.
        userFilterListMap.clear();
        // Example: search "ra" with area position 2 takes this branch and keeps only customers of
        // areaListMap index 1 before matching text. For any position of 0 or above, exactly one of
        // the four conditions holds, so one adapter is built per call.
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap", userFilterListMap.toString());
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " ");
        }
        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " ");
        }
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " ");
        }
        // With neither filter active, Customers itself is bound to the adapter, without a copy.
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new UsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + Customers.size() + " ");
        }
        listView.setAdapter(adapter);
    }

    public ArrayList<HashMap<String, String>> FilterUser(int areaPos) {
        // Spinner position 0 is the all-areas entry added in onCreateOptionsMenu, so position p
        // maps to areaListMap index p - 1; position 1 is the first area.
        String areaId = TempData.areaListMap.get(areaPos - 1).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                userFilterListMap.add(Customers.get(i));
            }
        }
        return userFilterListMap;
    }

    public ArrayList<HashMap<String, String>> FilterUserSearch(String srchStr) {
        TempData.arrShort.clear();
        int tsLength = srchStr.length();
        // A customer is added at most once: the first matching field adds it and continue skips
        // the rest. Fields are checked in the order name, customerID, mobile, houseOwnerName.
        for (int i = 0; i < Customers.size(); i++)
        {
            // The guard skips a field shorter than the query as typed, before trimming; for
            // example, the query "abc" (length 3) is never tested against a two-character name.
            // The match itself ignores case and surrounding spaces.
            if (tsLength <= Customers.get(i).get("name").length()) {
                if (Customers.get(i).get("name").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (tsLength <= Customers.get(i).get("customerID").length()) {
                if (Customers.get(i).get("customerID").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (tsLength <= Customers.get(i).get("mobile").length()) {
                if (Customers.get(i).get("mobile").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (tsLength <= Customers.get(i).get("houseOwnerName").length()) {
                if (Customers.get(i).get("houseOwnerName").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                }
            }
        }
        // Returns the shared static list itself, so the caller's list changes whenever a later
        // search clears or refills it.
        return TempData.arrShort;
    }

    /**
     * Narrows to the selected area first, then applies the same text match as FilterUserSearch
     * within that area. Same areaPos - 1 mapping and the same shared result list.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String srchStr, int areaPos) {
        doubleFilter.clear();
        String areaId = TempData.areaListMap.get(areaPos - 1).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                doubleFilter.add(Customers.get(i));
            }
        }
        Log.e("grhokList", doubleFilter.toString());
        TempData.arrShort.clear();
        int tsLength = srchStr.length();
        for (int i = 0; i < doubleFilter.size(); i++) {
            if (tsLength <= doubleFilter.get(i).get("name").length()) {
                if (doubleFilter.get(i).get("name").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }
            if (tsLength <= doubleFilter.get(i).get("customerID").length()) {
                if (doubleFilter.get(i).get("customerID").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }
            if (tsLength <= doubleFilter.get(i).get("mobile").length()) {
                if (doubleFilter.get(i).get("mobile").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }
            if (tsLength <= doubleFilter.get(i).get("houseOwnerName").length()) {
                if (doubleFilter.get(i).get("houseOwnerName").toLowerCase().trim().contains(srchStr.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                }
            }
        }
        return TempData.arrShort;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The action-bar up arrow behaves the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.user_menu, menu);
        // This label takes spinner position 0, which every filter treats as no area restriction.
        // Area names follow in areaListMap order.
        area.add("সকল এরিয়া");
        Log.e("AREa List",TempData.areaListMap.toString());

        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));

        }
        MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // Fixed width of 300 pixels for the spinner inside the action bar.
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
        // Only feeders, managers, or collectors with the one2many setting get the area picker. For
        // others it is hidden with no adapter, and the position already stored in
        // TempData.dueUserAreaPos stays in effect.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") || getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.spinner_text_actionbar, area);
            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(arrayAdapter);
            // Restores the area chosen earlier, which is kept in TempData rather than in the
            // activity.
            spinner.setSelection(TempData.dueUserAreaPos);
        } else {
            spinnerItem.setVisible(false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before refreshing because showUserList reads it from
                // TempData, not from the spinner.
                TempData.dueUserAreaPos = position;
                showUserList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every change, including clearing the box to empty text, is saved and re-filters
                // at once, which switches showUserList to the matching no-search branch.
                TempData.searchText = newText;
                showUserList();
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is saved.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty-string default lets callers compare with equalsIgnoreCase without a missing
        // key causing an exception.
        return sharedPreferences.getString(key, "");
    }

}
