/*
 * Shows customers with an outstanding bill and their total due. userTypeFilter copies into
 * Customers every TempData.UserList entry whose status is not "3", whose monthlyBill and nextBill
 * are not "0" and whose currentMonthBS is not "PARTIAL". showUserList narrows Customers by the
 * action-bar spinner's area (TempData.dueUserAreaPos, 0 for all) and by TempData.searchText, hands
 * the result to a DueUsersAdapter and sums its nextBill values through showDue. Tapping a row
 * copies that customer into TempData and opens a profile screen chosen by the "Type" preference.
 */
package com.zalvovia.project.banglapayapp.users.DueUser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.HashMap;

public class DueUserActivity extends AppCompatActivity {
    DueUsersAdapter adapter;
    TextView txtTotalUser, txtTotalDue, txtTotalDueTag;
    ListView listView;
    Spinner spinner;
    /**
     * Spinner labels: a fixed first entry followed by each area name, so spinner position p refers
     * to TempData.areaListMap entry p - 1.
     */
    ArrayList<String> area = new ArrayList<String>();
    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<HashMap<String, String>>();
    /**
     * Base set rebuilt by userTypeFilter; every filter reads from it.
     */
    ArrayList<HashMap<String, String>> Customers = new ArrayList<HashMap<String, String>>();
    /**
     * Area-only intermediate list that FilterUserSearchAndArea reuses.
     */
    ArrayList<HashMap<String, String>> doubleFilter = new ArrayList<HashMap<String, String>>();
    int totalDue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_due);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);
        txtTotalDue = findViewById(R.id.txtTotalDue);
        txtTotalDueTag =findViewById(R.id.txtTotalDueTag);
        Log.e("UserList", TempData.UserList.toString() + "  m");
        // The search text is reset on entry while dueUserAreaPos is kept, so the area choice
        // persists but no earlier search narrows the list.
        TempData.searchText = "";
        // Customers must be filled before showUserList reads it.
        userTypeFilter();
        showUserList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {


                // The customer is found by the ID shown in the row rather than by position, so
                // this works whichever filtered list backs the adapter.
                TextView txtCustomerId = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerId.getText().toString());
            }
        });


    }

    private void profile(String customerID) {

        for (int i = 0; i < TempData.UserList.size(); i++) {
            // The loop does not stop at a match. Each entry whose customerID equals the tapped ID,
            // ignoring case, sets TempData and starts a screen.
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerID)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "বকেয়া";
                TempData.lineUserID = TempData.userProfile.get("id");
                TempData.lineUserMobile = TempData.userProfile.get("mobile");
                TempData.assignedArea = TempData.userProfile.get("area_id");
                // Operators get OperatorUserProfileActivity. Every other type, including a missing
                // one read as "", gets UserProfileActivity.
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    startActivity(new Intent(DueUserActivity.this, OperatorUserProfileActivity.class));
                } else {
                    startActivity(new Intent(DueUserActivity.this, UserProfileActivity.class));
                }


            }
        }
    }

    @Override
    protected void onResume() {
        // Re-filtering on resume refreshes the list after returning from a profile. On first
        // launch this runs right after onCreate's own call.
        userTypeFilter();
        showUserList();
        super.onResume();
    }

    private void userTypeFilter() {
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (!TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {
                // Example: status "1", monthlyBill "500", nextBill "300" and currentMonthBS "PAID"
                // is kept and adds 300. nextBill must parse as an int, so a value such as "300.5"
                // throws NumberFormatException.
                if (!TempData.UserList.get(i).get("monthlyBill").equalsIgnoreCase("0") && !TempData.UserList.get(i).get("nextBill").equalsIgnoreCase("0") && !TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL")) {
                    Customers.add(TempData.UserList.get(i));
                    // totalDue is not reset here. The shown figure is replaced right after by
                    // showDue, which showUserList always reaches and which starts from zero.
                    totalDue = totalDue + Integer.parseInt(TempData.UserList.get(i).get("nextBill"));
                }
            }
        }
        // Collectors don't see the total from this method.
        if (!getPreference("Type").equalsIgnoreCase("collector")) {
            txtTotalDueTag.setText("বকেয়া");
            txtTotalDue.setText(totalDue + " Tk.");
        }

    }

    private void showUserList() {
        // FilterUser appends to this list, so it must be emptied first.
        userFilterListMap.clear();
        // For any area position of 0 or more, exactly one of the four branches runs, chosen by
        // whether search text is set and whether the spinner is past position 0. For example, text
        // "ra" at position 2 filters by areaListMap entry 1 and then by text. After a search
        // branch, userFilterListMap is the shared TempData.arrShort object, so the clear above
        // empties that list too.
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap", userFilterListMap.toString());
            adapter = new DueUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            // Overwrites the label that the DueUsersAdapter constructor just wrote, leaving the
            // count followed by a space.
            txtTotalUser.setText(userFilterListMap.size() + " ");
            showDue(userFilterListMap);
        }

        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new DueUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText(userFilterListMap.size() + " ");
            showDue(userFilterListMap);
        }
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new DueUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText(userFilterListMap.size() + " ");
            showDue(userFilterListMap);
        }
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new DueUsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText(Customers.size() + " ");
            showDue(Customers);
        }
        // Set after the branches so that whichever adapter was built is shown.
        listView.setAdapter(adapter);
    }

    public void showDue(ArrayList<HashMap<String, String>> data) {
        // Starts from zero, so the total reflects only the given list: nextBill values "200" and
        // "150" show "350 Tk.".
        totalDue = 0;
        for (int i = 0; i < data.size(); i++) {

            totalDue = totalDue + Integer.parseInt(data.get(i).get("nextBill"));
        }

        if (!getPreference("Type").equalsIgnoreCase("collector")) {
            txtTotalDueTag.setText("বকেয়া");
            txtTotalDue.setText(totalDue + " Tk.");
        }else {
            // Collectors see the total only when the "roles" preference contains "VIEW_REPORT" as
            // a substring.
            if(getPreference("roles").contains("VIEW_REPORT")){
                txtTotalDueTag.setText("বকেয়া");
                txtTotalDue.setText(totalDue + " Tk.");

            }
        }

    }

    public ArrayList<HashMap<String, String>> FilterUser(int index) {

        // index is a spinner position, so 1 selects areaListMap entry 0; callers pass only values
        // above 0. Matches are appended to userFilterListMap, which showUserList clears first.
        String id = TempData.areaListMap.get(index - 1).get("id");
        int i;
        for (i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(id)) {
                userFilterListMap.add(Customers.get(i));


            }
        }
        return userFilterListMap;

    }

    public ArrayList<HashMap<String, String>> FilterUserSearch(String sr) {
        // Results go into the shared TempData.arrShort, which is cleared first. The returned list
        // is that same object, so a later search replaces its contents.
        TempData.arrShort.clear();
        int i = 0;
        // The length check uses the untrimmed query, so "ab " (3 characters) skips a 2-character
        // name "Ab" even though the trimmed texts would match.
        int textlength = sr.length();

        // Fields are tried in the order name, customerID, mobile, houseOwnerName. The first
        // case-insensitive substring hit adds the customer and continue skips the rest, so no
        // customer is added twice; for example, query "01" matches customerID "0105".
        for (i = 0; i < Customers.size(); i++) {
            if (textlength <= Customers.get(i).get("name").length()) {
                if (Customers.get(i).get("name").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (textlength <= Customers.get(i).get("customerID").length()) {

                if (Customers.get(i).get("customerID").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }
            if (textlength <= Customers.get(i).get("mobile").length()) {

                if (Customers.get(i).get("mobile").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(i));
                    continue;
                }
            }

            if (textlength <= Customers.get(i).get("houseOwnerName").length()) {
                if (Customers.get(i).get("houseOwnerName").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(i));
                }
            }


        }

        return TempData.arrShort;

    }

    /**
     * Filters by area first and then applies the same text match as FilterUserSearch. index follows
     * the same offset-by-one rule as FilterUser.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String sr, int index) {
        // doubleFilter is a field, so it is cleared before each use.
        doubleFilter.clear();
        String areaId = TempData.areaListMap.get(index - 1).get("id");
        int i = 0;
        for (i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                doubleFilter.add(Customers.get(i));
            }
        }
        Log.e("grhokList", doubleFilter.toString());
        // Same matching as FilterUserSearch, applied only to the area subset.
        TempData.arrShort.clear();
        int textlength = sr.length();

        for (i = 0; i < doubleFilter.size(); i++) {
            if (textlength <= doubleFilter.get(i).get("name").length()) {
                if (doubleFilter.get(i).get("name").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }
            if (textlength <= doubleFilter.get(i).get("customerID").length()) {
                if (doubleFilter.get(i).get("customerID").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }
            if (textlength <= doubleFilter.get(i).get("mobile").length()) {
                if (doubleFilter.get(i).get("mobile").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (textlength <= doubleFilter.get(i).get("houseOwnerName").length()) {
                if (doubleFilter.get(i).get("houseOwnerName").toLowerCase().trim().contains(sr.toLowerCase().trim()) == true) {
                    TempData.arrShort.add(doubleFilter.get(i));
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

        getMenuInflater().inflate(R.menu.user_menu, menu);
        // The fixed first label takes position 0, the value that means no area filter.
        area.add("সকল এরিয়া");
        Log.e("AREa List", TempData.areaListMap.toString());
        for (int i = 0; i < TempData.areaListMap.size(); i++) {

            area.add(TempData.areaListMap.get(i).get("name"));


        }

        MenuItem item = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // The width is in pixels.
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only feeders, managers and collectors whose "collectorBillCollection" preference is
        // "one2many" get the area spinner. For everyone else the item is hidden and dueUserAreaPos
        // keeps its value.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") || getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {

            ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(DueUserActivity.this, R.layout.spinner_text_actionbar, area);
            dataadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(dataadapter);
            // Restores the position stored in TempData from an earlier choice.
            spinner.setSelection(TempData.dueUserAreaPos);
        } else {
            item.setVisible(false);
        }


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored in TempData so the choice survives leaving and reopening this screen.
                TempData.dueUserAreaPos = position;
                showUserList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        SearchView sv = (SearchView) menu.findItem(R.id.search).getActionView();

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke. Clearing the box gives "" and switches back to the
                // no-text branch for the current area.
                TempData.searchText = newText;
                showUserList();
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Same text match as FilterUserSearch with no area filter. It installs its own adapter, and the
     * shown total is not updated.
     */
    public void filterBySearch(String text) {
        TempData.arrShort.clear();
        int textlength = text.length();

        for (int k = 0; k < Customers.size(); k++) {
            if (textlength <= Customers.get(k).get("name").length()) {
                if (Customers.get(k).get("name").toLowerCase().trim().contains(text.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(k));
                    continue;
                }
            }
            if (textlength <= Customers.get(k).get("customerID").length()) {

                if (Customers.get(k).get("customerID").toLowerCase().trim().contains(text.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(k));
                    continue;
                }
            }
            if (textlength <= Customers.get(k).get("mobile").length()) {

                if (Customers.get(k).get("mobile").toLowerCase().trim().contains(text.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(k));
                    continue;
                }
            }

            if (textlength <= Customers.get(k).get("houseOwnerName").length()) {
                if (Customers.get(k).get("houseOwnerName").toLowerCase().trim().contains(text.toLowerCase().trim()) == true) {

                    TempData.arrShort.add(Customers.get(k));
                }
            }


        }


        // This local adapter is separate from the adapter field, which keeps its earlier list.
        DueUsersAdapter adapter = new DueUsersAdapter(txtTotalUser, TempData.arrShort, getApplicationContext());
        listView.setAdapter(adapter);
    }

    public void savePreference(String key, String value) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(key, value);
        // commit writes synchronously.
        mEditor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" when the key is absent, and "" matches none of the role checks in this class.
        return mSharedPreferences.getString(key, "");
    }
}
