/*
 * Shows customers from TempData.UserList whose next bill is "0", whose status is not "5" and whose
 * current-month bill status is PARTIAL or FULL. It also sums their payAmount values.
 * userTypeFilter builds Customers, then showUserList picks one of four paths from
 * TempData.searchText and TempData.dueUserAreaPos, builds a PaidUsersAdapter and updates both the
 * count and the paid total through showAmount. onCreate clears the shared search text but keeps
 * the shared area position. Tapping a row copies the record and some of its fields into TempData
 * before a profile screen opens. billCollection tells, from TempData.REPORT, whether this manager,
 * other collectors or both collected from a customer.
 */
package com.zalvovia.project.banglapayapp.users.PaidUser;

import android.annotation.SuppressLint;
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
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PaidUserActivity extends AppCompatActivity {
    /**
     * Spinner labels as built in onCreateOptionsMenu: index 0 is the all-areas entry and index n
     * maps to areaListMap entry n - 1.
     */
    ListView listView;
    TextView txtTotalUser;
    ArrayList<String> area = new ArrayList<>();
    PaidUsersAdapter adapter;

    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    Spinner spinner;
    /**
     * Paid customers chosen by userTypeFilter; every showUserList branch and showAmount call reads
     * from it.
     */
    List<HashMap<String, String>> Customers = new ArrayList<>();
    ArrayList<HashMap<String, String>> doubleFilter = new ArrayList<>();
    /**
     * Label for the paid total, made visible by showAmount only when the total may be shown.
     */
    TextView txtTotalDueTag;
    int totalPaid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_paid);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);
        txtTotalDueTag = findViewById(R.id.txtTotalDueTag);
        // Clearing the shared search text here means the first list shown has no text filter,
        // whatever another screen left in TempData.
        TempData.searchText = "";
        userTypeFilter();
        showUserList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });
    }

    /**
     * Linear scan of the full TempData.UserList by case-insensitive customerID; each match starts
     * a profile activity.
     */
    private void profile(String id) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(id)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "পরিশোধ";
                // Besides the whole record, its id, mobile and area_id are copied into separate
                // TempData fields.
                TempData.lineUserID = TempData.userProfile.get("id");
                TempData.lineUserMobile = TempData.userProfile.get("mobile");
                TempData.assignedArea = TempData.userProfile.get("area_id");
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    Intent intent = new Intent(PaidUserActivity.this, OperatorUserProfileActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PaidUserActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }
            }

        }
    }

    @Override
    protected void onResume() {
        // Rebuilds from current shared data each time the screen returns; on first start this
        // repeats the work just done in onCreate.
        userTypeFilter();
        showUserList();
        super.onResume();
    }

    private void userTypeFilter() {
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Example: nextBill "0", status "1", currentMonthBS "partial" is kept, since the
            // checks ignore case; currentMonthBS "DUE" or status "5" excludes the record.
            if (TempData.UserList.get(i).get("nextBill").equalsIgnoreCase("0") &&
                    !TempData.UserList.get(i).get("status").equalsIgnoreCase("5")
                    && (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL") ||
                    TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("FULL"))) {
                Customers.add(TempData.UserList.get(i));
            }
        }
    }

    // "1": collected only by others, "2": only by this manager, "3": by both, "": none
    public String billCollection(String customerID) {
        Date c = Calendar.getInstance().getTime();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
        boolean self = false;
        boolean other = false;
        // A row counts when its userId matches customerID; it sets self if its collectorId equals
        // the stored managerID preference, and other for any other collector. Example: one row by
        // the manager and one by another collector sets both, so "3" is returned.
        for (int i = 0; i < TempData.REPORT.size(); i++) {
            if (TempData.REPORT.get(i).get("date").contains("")) {
                if (TempData.REPORT.get(i).get("userId").equalsIgnoreCase(customerID)) {
                    // With no managerID stored, getPreference gives "", so only rows with an empty
                    // collectorId count as self.
                    if (TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(getPreference("managerID"))) {
                        self = true;
                    } else {
                        other = true;
                    }

                }
            }
        }
        if (other && !self) {
            return "1";
        } else if (!other && self) {
            return "2";

        } else if (other && self) {
            return "3";

        } else {
            return "";
        }
    }


    private void showUserList() {
        userFilterListMap.clear();
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap", userFilterListMap.toString());
            // The search result is TempData.arrShort itself, so the field now shares that list
            // until it is reassigned.
            adapter = new PaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
            showAmount(userFilterListMap);

        }

        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new PaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
            showAmount(userFilterListMap);
        }

        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new PaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
            showAmount(userFilterListMap);
        }

        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            // With no text and all areas, Customers is shown and summed directly.
            adapter = new PaidUsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + Customers.size() + " ");
            showAmount(Customers);
        }
        Log.e("PaidUser", userFilterListMap.toString());
        listView.setAdapter(adapter);
    }

    /**
     * Sums payAmount over the given list, skipping records without the key; payAmounts "200" and
     * "150" plus one missing give 350. Integer.parseInt throws NumberFormatException on values
     * such as "150.5" or "".
     */
    public void showAmount(List<HashMap<String, String>> userFilterListMap) {
        int totalDue = 0;
        for (int i = 0; i < userFilterListMap.size(); i++) {
            Log.e("Null value11", userFilterListMap.get(i).toString());
            if (userFilterListMap.get(i).get("payAmount")!=null){
                totalDue += Integer.parseInt(userFilterListMap.get(i).get("payAmount"));
            }

        }
        TextView txtTotalPaid = this.findViewById(R.id.txtTotalPaid);
        // Any non-collector sees the total; a collector sees it only if the roles string contains
        // VIEW_REPORT. Otherwise txtTotalPaid keeps whatever text it had.
        if (!getPreference("Type").equalsIgnoreCase("collector") || getPreference("roles").contains("VIEW_REPORT")) {
            txtTotalPaid.setText(totalDue + " Tk.");
            txtTotalDueTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * typeArea must be from 1 to areaListMap.size(); matches are appended to userFilterListMap,
     * which showUserList clears first.
     */
    public ArrayList<HashMap<String, String>> FilterUser(int typeArea) {
        String areaId = TempData.areaListMap.get((typeArea - 1)).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaId)) {
                userFilterListMap.add(Customers.get(i));
            }
        }
        return userFilterListMap;
    }

    /**
     * Clears the shared TempData.arrShort, then adds each customer whose name, customerID, mobile
     * or houseOwnerName contains the query, ignoring case. The fields are tried in that order, and
     * continue stops at the first hit so no customer is added twice.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String text) {
        TempData.arrShort.clear();
        int textLength = text.length();
        for (int i = 0; i < Customers.size(); i++) {
            // A field shorter than the untrimmed query is skipped before the substring test.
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
     * First keeps customers in area index typeArea - 1, then runs the same four-field search over
     * them into the cleared TempData.arrShort.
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
        // The area spinner is shown only to feeder or manager types, or to collectors set to
        // "one2many"; otherwise it is hidden while the shared area position still filters the
        // list.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") ||
                getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
            ArrayAdapter dataadapter = new ArrayAdapter<>(this,
                    R.layout.spinner_text_actionbar, area);
            dataadapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(dataadapter);
            // Restores the area position kept in TempData from earlier use.
            spinner.setSelection(TempData.dueUserAreaPos);
        } else {
            spinnerItem.setVisible(false);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position in TempData shares the area choice with other screens that
                // read it.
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
                // false lets the SearchView apply its own submit handling; the list is already
                // filtered on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Every text change refilters the list and recomputes the count and the paid
                // total.
                TempData.searchText = text;
                showUserList();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * commit blocks until the value is written.
     */
    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                PaidUserActivity.this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent, so callers can compare without null checks.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PaidUserActivity.this);
        return sharedPreferences.getString(key, "");
    }


}
