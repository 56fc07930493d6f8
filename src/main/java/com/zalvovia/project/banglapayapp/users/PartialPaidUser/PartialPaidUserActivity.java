/*
 * Lists the customers whose current month is marked partially paid. The user can narrow them by
 * area through an action-bar spinner and by a text search, and the screen shows due and paid
 * totals and opens a profile screen for a tapped row. onCreate builds the base list Customers from
 * TempData.UserList once. showUserList then picks one of four lists from TempData.searchText and
 * TempData.dueUserAreaPos, builds a PartialPaidUsersAdapter over it and updates the totals. The
 * spinner and search listeners write those two TempData fields and call showUserList again, so the
 * filters live in shared static state and search results live in the shared list
 * TempData.arrShort.
 */
package com.zalvovia.project.banglapayapp.users.PartialPaidUser;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PartialPaidUserActivity extends AppCompatActivity {

    ListView listView;
    ArrayList<String> area = new ArrayList<>();
    PartialPaidUsersAdapter adapter;
    /**
     * Base list of partially paid customers, rebuilt only by userTypeFilter; every filter reads
     * from it, and the unfiltered case shows it directly.
     */
    ArrayList<HashMap<String,String>> Customers = new ArrayList<>();
    /**
     * Holds the area-only result; after a search branch of showUserList it is reassigned to the
     * list object TempData.arrShort.
     */
    ArrayList<HashMap<String,String>> userFilterListMap = new ArrayList<>();
    /**
     * Scratch list of customers in the selected area, cleared and refilled by each
     * FilterUserSearchAndArea call.
     */
    ArrayList<HashMap<String,String>> doubleFilter = new ArrayList<>();

    Spinner spinner;
    TextView  txtTotalDue,txtTotalUser,txtTotalPaidTag,txtTotalDueTag,txtTotalPaid;

    int totalDue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_partial_due);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);
        txtTotalPaidTag = findViewById(R.id.txtTotalPaidTag);
        txtTotalPaid = findViewById(R.id.txtTotalPaid);
        txtTotalDue = findViewById(R.id.txtTotalDue);
        txtTotalDueTag = findViewById(R.id.txtTotalDueTag);
        // The search text is reset on each creation, while TempData.dueUserAreaPos is left as it
        // was, so an area chosen on an earlier visit still applies on entry.
        TempData.searchText = "";

        // Must run before showUserList, since every branch there reads Customers.
        userTypeFilter();

        showUserList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The customer ID is read from the tapped row's TextView because the adapter's
                // getItem returns null.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);

                profile(txtCustomerID.getText().toString());

            }
        });

    }

    /**
     * Scans all of TempData.UserList, and for each entry whose customerID equals id ignoring case
     * it copies that entry and its id, mobile and area_id into TempData before starting a profile
     * screen. Operators get OperatorUserProfileActivity; any other Type, including a missing one,
     * gets UserProfileActivity. The loop does not stop at a match, so duplicate IDs start one
     * activity per match.
     */
    private void profile(String id) {
        for (int j = 0; j < TempData.UserList.size(); j++) {
            if (TempData.UserList.get(j).get("customerID").equalsIgnoreCase(id)) {

                TempData.userProfile = TempData.UserList.get(j);
                TempData.userStatus = "আংশিক পরিশোধ";
                TempData.lineUserID = TempData.userProfile.get("id");
                TempData.lineUserMobile = TempData.userProfile.get("mobile");
                TempData.assignedArea = TempData.userProfile.get("area_id");

                if (getPreference("Type").equalsIgnoreCase("operator")){
                    startActivity(new Intent(this, OperatorUserProfileActivity.class));
                }else{
                    startActivity(new Intent(this, UserProfileActivity.class));
                }
            }
        }
    }

    /**
     * Keeps a customer only when currentMonthBS is PARTIAL in any letter case, status is not "3"
     * and nextBill is not "0". Example: currentMonthBS "partial", status "1", nextBill "250" is
     * kept, while the same customer with nextBill "0" is dropped. An entry lacking any of these
     * keys makes the call throw NullPointerException.
     */
    private void userTypeFilter() {
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL")&&!TempData.UserList.get(i).get("status").equalsIgnoreCase("3")&&!TempData.UserList.get(i).get("nextBill").equalsIgnoreCase("0")) {
                Customers.add(TempData.UserList.get(i));
            }
        }
    }

    // "1": collected only by others, "2": only by the manager, "3": by both
    public String billCollection(String userId) {
        int managerPaid = 0;
        int collectorPaid = 0;

        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

        // Every report row is scanned, and the date test passes for any non-null date; the flags
        // only ever go from 0 to 1, so one matching row of each kind is enough.
        for (int j = 0; j < TempData.REPORT.size(); j++) {

            if (TempData.REPORT.get(j).get("date").contains("") && TempData.REPORT.get(j).get("userId").equalsIgnoreCase(userId)) {

                if (TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(getPreference("managerID"))){
                    managerPaid = 1;
                }else {
                    collectorPaid = 1;
                }

            }
        }

        if (collectorPaid != 0 && managerPaid == 0){
            return "1";
        }else if ((collectorPaid == 0 && managerPaid != 0)){
            return "2";
        }else if (collectorPaid != 0 && managerPaid != 0){
            return "3";
        }

        // Reached only when no report row has this userId, because any match sets one of the two
        // flags.
        return "";

    }

    private void showUserList() {

        // Cleared first because FilterUser appends to this same list. For an area position of 0 or
        // more, exactly one of the four branches below runs.
        userFilterListMap.clear();

        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {

            // The returned list is TempData.arrShort itself, so from here userFilterListMap and
            // TempData.arrShort are the same object, and the next clear() at the top of this
            // method empties both.
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap", userFilterListMap.toString());
            // The adapter constructor writes its own total label into txtTotalUser; the setText on
            // the next line replaces it with the count shown here.
            adapter = new PartialPaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText(userFilterListMap.size() + " জন");
            showDue(userFilterListMap);


        }

        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {
            // FilterUser appends into userFilterListMap, so it relies on the clear() above to
            // avoid repeating rows from the previous call.
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new PartialPaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText(userFilterListMap.size() + " জন");
            showDue(userFilterListMap);


        }

        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new PartialPaidUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText(userFilterListMap.size() + " জন");
            showDue(userFilterListMap);

        }


        // No search text and the all-areas entry selected: the full base list is shown.
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new PartialPaidUsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText(Customers.size() + " জন");
            showDue(Customers);


        }

        listView.setAdapter(adapter);
    }


    /**
     * Sums payAmount over the list, and Integer.parseInt throws NumberFormatException on a missing
     * or non-numeric value. The sum is written only when Type is not collector, and a missing Type
     * counts as not collector.
     */
    public void showAmount(List<HashMap<String, String>> list2) {

        int payAmount = 0;

        for (int i = 0; i < list2.size(); i++) {
            payAmount = payAmount + Integer.parseInt(list2.get(i).get("payAmount"));

        }
        TextView txtTotalPaid = findViewById(R.id.txtTotalPaid);
        if (!getPreference("Type").equalsIgnoreCase("collector")) {
            txtTotalDueTag.setVisibility(View.VISIBLE);
            txtTotalPaid.setText(payAmount + " Tk.");
        }

    }

    /**
     * Sums nextBill as the due total and payAmount as the paid total over the same list. Example:
     * two customers with nextBill 300 and 200 and payAmount 100 and 50 show "500 Tk." due and "150
     * Tk." paid. A missing or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void showDue(ArrayList<HashMap<String, String>> list2) {

        int totalDue = 0;

        for (int i = 0; i < list2.size(); i++) {
            totalDue = totalDue + Integer.parseInt(list2.get(i).get("nextBill"));


        }

        int totalPaid = 0;

        for (int i = 0; i < list2.size(); i++) {
            totalPaid = totalPaid + Integer.parseInt(list2.get(i).get("payAmount"));

        }


        // Totals appear for every non-collector and for collectors whose roles contain
        // VIEW_REPORT; otherwise the total views keep whatever they held before.
        if (!getPreference("Type").equalsIgnoreCase("collector") || getPreference("roles").contains("VIEW_REPORT")) {

            txtTotalDueTag.setVisibility(View.VISIBLE);
            txtTotalPaidTag.setVisibility(View.VISIBLE);
            txtTotalPaid.setText(totalPaid + " Tk.");
            txtTotalDue.setText(totalDue + " Tk.");
        }
    }


    /**
     * Spinner position 0 is the all-areas entry, so position p maps to TempData.areaListMap entry
     * p-1, and position 1 gives entry 0; showUserList calls this only for positions above 0.
     */
    public ArrayList<HashMap<String, String>> FilterUser(int position){

        String id = TempData.areaListMap.get(position-1).get("id");

        for(int j=0;j<Customers.size();j++) {

            if (Customers.get(j).get("area_id").equalsIgnoreCase(id)) {

                // Appends to the field itself and returns it, so the result is the same list
                // object as userFilterListMap.
                userFilterListMap.add(Customers.get(j));

            }

        }

        return userFilterListMap;
    }


    /**
     * Results go into the shared TempData.arrShort, which is cleared first, so every call returns
     * the same list object and replaces the earlier result.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String text){

        TempData.arrShort.clear();
        // The length check uses the untrimmed query, while the match compares trimmed, lowercased
        // strings. Example: query "ra" (length 2) is tested against name "Rahim" (length 5) and
        // matches, so that customer is added and its other fields are not checked.
        int textLength = text.length();
        for (int i = 0; i < Customers.size(); i++) {

            // A customer matching in more than one field is added once, at its first match.
            // Fields shorter than the query are skipped.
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


    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String text, int position){

        // Runs the same field search as FilterUserSearch, but only over customers in the selected
        // area.
        doubleFilter.clear();

        // Position p maps to areaListMap entry p-1, as in FilterUser, since spinner entry 0 is all
        // areas.
        String id = TempData.areaListMap.get(position-1).get("id");

        for(int j=0;j<Customers.size();j++) {

            if (Customers.get(j).get("area_id").equalsIgnoreCase(id)) {

                doubleFilter.add(Customers.get(j));

            }

        }
        Log.e("grhokList",doubleFilter.toString());

        // Writes into TempData.arrShort like FilterUserSearch, so both methods fill and overwrite
        // one shared result list.
        TempData.arrShort.clear();
        int textLength = text.length();

        for (int i = 0; i < doubleFilter.size(); i++) {

            if (textLength <= doubleFilter.get(i).get("name").length()) {
                if (doubleFilter.get(i).get("name").toLowerCase().trim().contains(text.toLowerCase().trim())) {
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
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.user_menu, menu);

        // Entry 0 is a fixed all-areas label, followed by area names in TempData.areaListMap
        // order; this offset is why the filters subtract 1 from the position.
        area.add("সকল এরিয়া");

        Log.e("AREa List",TempData.areaListMap.toString());

        for (int i = 0;i< TempData.areaListMap.size();i++){
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        MenuItem menuItem = menu.findItem(R.id.menu_spinner);

        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));

        // The spinner gets its entries only for feeder or manager Type, or when
        // collectorBillCollection is one2many; otherwise its menu item is hidden.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") || getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {

            ArrayAdapter<String> aa = new ArrayAdapter<String>(this, R.layout.spinner_text_actionbar, area);

            //set the view for the Drop down list
            aa.setDropDownViewResource(R.layout.simple_spinner_dropdown);

            //set the ArrayAdapter to the spinner
            spinner.setAdapter(aa);

            // Restores the area chosen earlier, which TempData.dueUserAreaPos keeps across visits.
            spinner.setSelection(TempData.dueUserAreaPos);

        }else{

            menuItem.setVisible(false);

        }

        // The listener is attached in both branches; each selection stores the position and
        // rebuilds the list, counts and totals.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                TempData.dueUserAreaPos = position;

                showUserList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke stores the full query in TempData.searchText and rebuilds the
                // list, so clearing the box returns to the area-only or unfiltered list.
                TempData.searchText = newText;

                showUserList();
                return true;

            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Runs the same field search over Customers as FilterUserSearch, then sets the adapter
     * directly. It ignores the area filter and does not refresh the due and paid totals, while the
     * adapter constructor still writes its count label.
     */
    public void filterBySearch(String text) {
        int textLength = text.length();
        TempData.arrShort.clear();
        for (int i = 0; i < Customers.size(); i++) {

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

        adapter = new PartialPaidUsersAdapter(txtTotalUser, TempData.arrShort, getApplicationContext());
        listView.setAdapter(adapter);
    }

    public void savePreference(String keyword, String data) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PartialPaidUserActivity.this);

        SharedPreferences.Editor editor = pref.edit();

        editor.putString(keyword, data);
        // commit() writes synchronously and returns only after the write has finished.
        editor.commit();

    }

    /**
     * A missing key reads as "", so the Type and roles checks in this class fail to match instead
     * of throwing.
     */
    public String getPreference(String keyword) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PartialPaidUserActivity.this);

        return pref.getString(keyword, "");

    }
}
