/*
 * Shows customers from the shared TempData.UserList whose monthly bill is "0" and whose status is
 * not "3". The list can be narrowed by area, through an action-bar spinner, and by free text,
 * through a SearchView. userTypeFilter rebuilds Customers, then showUserList picks one of four
 * filter paths from TempData.searchText and TempData.dueUserAreaPos, builds a new UsersAdapter and
 * rewrites the count label. Both selectors live in TempData, so they outlast this screen, and
 * onCreate and onResume reapply them. Tapping a row looks up the full record by customer ID,
 * stores it in TempData and opens an operator or a regular profile screen.
 */
package com.zalvovia.project.banglapayapp.users.FreeUser;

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

public class FreeUserActivity extends AppCompatActivity {

    ListView listView;
    TextView txtTotalUser;
    /**
     * Spinner labels: index 0 is the fixed all-areas entry and index n is TempData.areaListMap
     * entry n - 1, which is why the area filters subtract one from the position. Entries are
     * appended on each onCreateOptionsMenu call.
     */
    ArrayList<String> area = new ArrayList<>();
    UsersAdapter adapter;
    /**
     * Holds the last filter result; after a search branch it refers to the very list returned,
     * TempData.arrShort, until the next assignment.
     */
    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    Spinner spinner;
    /**
     * Only the free customers picked by userTypeFilter; every showUserList branch reads from it,
     * so it must be filled first.
     */
    List<HashMap<String, String>> Customers = new ArrayList<>();
    /**
     * Scratch list holding the area matches before the text search in FilterUserSearchAndArea.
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
        userTypeFilter();
        // Order matters: showUserList reads Customers, which userTypeFilter has just filled.
        showUserList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ID is read from the row's own view rather than by position, because the
                // adapter's list differs for each filter path.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });


    }

    /**
     * Scans the full TempData.UserList, not the filtered list, comparing customerID
     * case-insensitively; each match overwrites TempData.userProfile with a fixed status label and
     * starts a profile activity, so two records with the same ID would start two screens.
     */
    private void profile(String id) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(id)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "ফ্রী গ্রাহক";

                // getPreference returns "" for a missing key, so any type other than "operator"
                // opens UserProfileActivity.
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    Intent intent = new Intent(FreeUserActivity.this, OperatorUserProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FreeUserActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Rebuilds from the current shared data every time the screen returns, so changes made to
        // TempData.UserList elsewhere appear here; on first start this runs right after onCreate
        // did the same work.
        userTypeFilter();
        showUserList();
        super.onResume();
    }

    private void userTypeFilter() {
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Values are compared as strings: monthlyBill "0" with status "1" is kept, status "3"
            // is dropped even with a zero bill, and "0.00" would not count as zero.
            if (TempData.UserList.get(i).get("monthlyBill").equalsIgnoreCase("0") && !TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {
                Customers.add(TempData.UserList.get(i));
            }
        }
    }


    /**
     * For a non-negative area position exactly one branch runs. The search text decides between
     * searching or not, and the area position decides between all areas (0) and one area.
     * userFilterListMap is cleared first because FilterUser appends to it.
     */
    private void showUserList() {
        userFilterListMap.clear();
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {
            // The returned list is TempData.arrShort itself, so from here on the field and that
            // shared list are one object.
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap", userFilterListMap.toString());
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");

        }

        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
        }

        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new UsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
        }

        // With no text and all areas selected, the adapter is given Customers directly, with no
        // copy into userFilterListMap.
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new UsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + Customers.size() + " ");
        }
        listView.setAdapter(adapter);
    }

    /**
     * Expects a spinner position from 1 to areaListMap.size(); position 3 reads the id of
     * areaListMap index 2. Matches are appended to userFilterListMap, so it relies on showUserList
     * clearing that list first.
     */
    public ArrayList<HashMap<String, String>> FilterUser(int arrayPosition) {
        String areaId = TempData.areaListMap.get((arrayPosition - 1)).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                userFilterListMap.add(Customers.get(i));
            }
        }
        return userFilterListMap;
    }

    /**
     * Case-insensitive substring match tried on name, customerID, mobile, then houseOwnerName; the
     * continue after a hit adds each customer at most once. Example: "017" not found in a name or
     * ID but found in mobile "01712345678" adds that customer on the third test. The shared
     * TempData.arrShort is cleared and returned, so earlier results in it are discarded.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String text) {
        TempData.arrShort.clear();
        int textLength = text.length();
        for (int i = 0; i < Customers.size(); i++) {
            // The length test uses the untrimmed query, so spaces typed around the text count
            // toward the length that a field must reach.
            if (textLength <= Customers.get(i).get("name").length()) {
                if (Customers.get(i).get("name").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    // add retrieved data in the new array list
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
     * Narrows to area index typeArea - 1 first, then runs the same four-field search; doubleFilter
     * and TempData.arrShort are both emptied at the start.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String text, int typeArea) {
        doubleFilter.clear();
        String areaId = TempData.areaListMap.get(typeArea - 1).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                doubleFilter.add(Customers.get(i));
            }
        }
        Log.e("grhokList", doubleFilter.toString());
        TempData.arrShort.clear();

        int textLength = text.length();
        // Same four-field order and one-hit-per-customer rule as FilterUserSearch, applied only to
        // the area matches.
        for (int i = 0; i < doubleFilter.size(); i++) {
            if (textLength <= doubleFilter.get(i).get("name").length()) {
                if (doubleFilter.get(i).get("name").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    // add retrieved data in the new array list
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (textLength <= doubleFilter.get(i).get("customerID").length()) {
                if (doubleFilter.get(i).get("customerID").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (textLength <= doubleFilter.get(i).get("mobile").length()) {
                if (doubleFilter.get(i).get("mobile").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (textLength <= doubleFilter.get(i).get("houseOwnerName").length()) {
                if (doubleFilter.get(i).get("houseOwnerName").toLowerCase().trim().contains(text.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                }
            }
        }
        return TempData.arrShort;
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_menu, menu);
        area.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");
        Log.e("AREa List", TempData.areaListMap.toString());
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }
        MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);

        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The area spinner is filled only for feeder or manager types, or for collectors set to
        // "one2many"; for everyone else it is hidden, but TempData.dueUserAreaPos still applies to
        // the list.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") ||
                getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
            ArrayAdapter dataAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_text_actionbar, area);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(dataAdapter);
            // Restores the area chosen earlier, possibly on another screen, since the position is
            // kept in TempData.
            spinner.setSelection(TempData.dueUserAreaPos);
        } else {
            spinnerItem.setVisible(false);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is written to shared TempData, so other list screens that read
                // dueUserAreaPos pick up the same area.
                TempData.dueUserAreaPos = position;
                showUserList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false lets the SearchView handle submit itself; filtering already
                // happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke refilters; clearing the box makes the text length 0 and falls
                // back to the no-search paths.
                TempData.searchText = text;
                showUserList();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * commit writes to disk synchronously before returning.
     */
    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                FreeUserActivity.this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Missing keys yield "", so the equalsIgnoreCase and contains checks on preferences never see
     * null.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(FreeUserActivity.this);
        return sharedPreferences.getString(key, "");
    }


}
