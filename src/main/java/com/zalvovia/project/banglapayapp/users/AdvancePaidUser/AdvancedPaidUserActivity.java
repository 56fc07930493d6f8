/*
 * Lists customers whose currentMonthBS is ADVANCED and narrows them by an area spinner and a
 * search box. The chosen area position and the search text are kept in TempData.dueUserAreaPos and
 * TempData.searchText, so both persist across screens that share those fields. userTypeFilter
 * rebuilds Customers from TempData.UserList, and showUserList then picks a filter path from those
 * two values, sets the adapter and updates the total. Tapping a row finds the customer by
 * customerID, stores it as TempData.userProfile with an advance-paid status, and opens the
 * operator or the general profile screen depending on the stored Type.
 */
package com.zalvovia.project.banglapayapp.users.AdvancePaidUser;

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

public class AdvancedPaidUserActivity extends AppCompatActivity {
    ListView listView;
    UsersAdapter adapter;
    /**
     * Spinner labels; index 0 is the all-areas label, and index i refers to TempData.areaListMap
     * entry i-1.
     */
    ArrayList<String> area = new ArrayList<>();
    Spinner spinner;
    /**
     * Result of the last filter; in the search branches it becomes the same list object as
     * TempData.arrShort.
     */
    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    TextView txtTotalUser;
    List<HashMap<String, String>> Customers = new ArrayList<>();
    /**
     * Customers in the selected area, used as input to the text match in FilterUserSearchAndArea.
     */
    ArrayList<HashMap<String, String>> doubleFilter = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_paid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView =  findViewById(R.id.listView);
        txtTotalUser =  findViewById(R.id.txtTotalUser);

        // onResume repeats these two calls, so on first start the list is built twice.
        userTypeFilter();

        showUserList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the customer ID from the row's own view rather than by position, so the
                // lookup works whichever filtered list the adapter holds.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });

    }

    private void profile(String customerID) {
        // startActivity is called once for each UserList entry whose customerID matches, ignoring
        // case.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerID)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "অগ্রীম পরিশোধ";
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    startActivity(new Intent(this, OperatorUserProfileActivity.class));
                }else {
                    startActivity(new Intent(this, UserProfileActivity.class));
                }
            }
        }

    }
    @Override
    protected void onResume() {
      // Rebuilding on resume lets changes made to TempData.UserList while away show up in the
      // list.
      userTypeFilter();
        showUserList();
        super.onResume();
    }
    private void userTypeFilter() {
        // Cleared first so repeated calls do not add duplicates.
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("ADVANCED")) {
                Customers.add(TempData.UserList.get(i));
            }

        }
    }

    private void showUserList() {
        userFilterListMap.clear();
        // For a non-negative area position exactly one of the four branches below runs, chosen by
        // whether the search text is empty and whether the position is 0.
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
        // With no text and the all-areas position, the adapter gets Customers itself and no copy
        // is made.
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new UsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + Customers.size() + " ");
        }
        listView.setAdapter(adapter);
    }

    public ArrayList<HashMap<String, String>> FilterUser(int spinnerPos) {
        // Subtracts 1 because spinner position 0 is all areas; for example, position 3 uses the id
        // of areaListMap index 2. Matches are appended to userFilterListMap, which relies on
        // showUserList having cleared it.
        String id = TempData.areaListMap.get(spinnerPos - 1).get("id");
        for (int j = 0; j < Customers.size(); j++) {
            if (Customers.get(j).get("area_id").equalsIgnoreCase(id)) {
                userFilterListMap.add(Customers.get(j));
            }
        }
        return userFilterListMap;
    }

    /**
     * Case-insensitive substring match on name, customerID, mobile and houseOwnerName. A customer
     * matching several fields is added once.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String text) {
        // Results go into the shared TempData.arrShort, which is cleared first and returned
        // itself, so the next search overwrites what an earlier caller holds.
        TempData.arrShort.clear();
        int textLength = text.length();
        for (int i = 0; i < Customers.size(); i++) {
            // A field shorter than the raw query is skipped; otherwise the lowercased, trimmed
            // field is checked for the lowercased, trimmed query. Fields are tried in the order
            // name, customerID, mobile, houseOwnerName, and continue stops at the first hit.
            if (textLength <= Customers.get(i).get("name").length()) {
                if (Customers.get(i).get("name").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (textLength <= Customers.get(i).get("customerID").length()) {
                if (Customers.get(i).get("customerID").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (textLength <= Customers.get(i).get("mobile").length()) {
                if (Customers.get(i).get("mobile").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (textLength <= Customers.get(i).get("houseOwnerName").length()) {
                if (Customers.get(i).get("houseOwnerName").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(i));
                }
            }
        }
        return TempData.arrShort;
    }

    /**
     * Keeps customers in the selected area first, then applies the same text match as
     * FilterUserSearch.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String text, int spinnerPos) {
        doubleFilter.clear();
        // Picks the area id with the same position-minus-one offset as FilterUser.
        String id = TempData.areaListMap.get(spinnerPos - 1).get("id");
        for (int j = 0; j < Customers.size(); j++) {
            if (Customers.get(j).get("area_id").equalsIgnoreCase(id)) {
                doubleFilter.add(Customers.get(j));
            }
        }
        Log.e("grhokList", doubleFilter.toString());
        TempData.arrShort.clear();
        int textLength = text.length();
        // Runs the same four-field match as FilterUserSearch, but over the area subset only.
        for (int k = 0; k < doubleFilter.size(); k++) {
            if (textLength <= doubleFilter.get(k).get("name").length()) {
                if (doubleFilter.get(k).get("name").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(k));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(k).get("customerID").length()) {
                if (doubleFilter.get(k).get("customerID").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(k));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(k).get("mobile").length()) {
                if (doubleFilter.get(k).get("mobile").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(k));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(k).get("houseOwnerName").length()) {
                if (doubleFilter.get(k).get("houseOwnerName").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(k));
                }
            }

        }

        return TempData.arrShort;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_menu, menu);
        // Entry 0 is the all-areas option that FilterUser offsets against.
        area.add("সকল এরিয়া");
        Log.e("AREa List", TempData.areaListMap.toString());
        // Area names keep the order of areaListMap, which keeps the position-minus-one mapping
        // valid.
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        MenuItem item = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
        // The area spinner is filled only for feeder or manager users, or when
        // collectorBillCollection is one2many; otherwise the menu item is hidden.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") || getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
            ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_text_actionbar, area);
            stringArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(stringArrayAdapter);
            // Restores the saved position so the area filter survives leaving and returning.
            spinner.setSelection(TempData.dueUserAreaPos);

        } else {
            item.setVisible(false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves the selection to the shared field, then re-filters with the current search
                // text.
                TempData.dueUserAreaPos = position;
                showUserList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String text) {
                // Each change to the query updates the shared search text and re-filters at once;
                // submit returns false, so the SearchView keeps its default handling.
                TempData.searchText = text;
                showUserList();

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                return false;
            }

        };
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    public void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns an empty string for a missing key, so the Type and collectorBillCollection
        // checks compare against "" rather than null.
        return preferences.getString(key, "");
    }
}
