/*
 * Shows the customer list from TempData.UserList, narrowed by an area picked in the action-bar
 * spinner and by search text, both kept in TempData so they survive leaving and returning.
 * showUserList picks one of four paths from whether searchText is non-empty and whether
 * dueUserAreaPos is above 0, builds a UsersAdapter on the result and updates the total label. The
 * spinner and search callbacks set the TempData value and call it again. Filter results live in
 * lists shared between calls, so each filter clears what the previous one returned. Tapping a row
 * copies the matching user into TempData.userProfile and opens a profile screen chosen by the
 * "Type" preference.
 */
package com.zalvovia.project.banglapayapp.users.user;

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

import java.util.ArrayList;
import java.util.HashMap;

public class UserActivity extends AppCompatActivity {

    ListView listView;
    UsersAdapter adapter;
    TextView txtTotalUser;
    /**
     * Spinner labels: index 0 is the all-areas entry and index p holds the name of areaListMap
     * entry p-1.
     */
    ArrayList<String> area = new ArrayList<>();
    /**
     * FilterUser returns this same list object. A later clear() empties what the current adapter
     * shows until the list is refilled.
     */
    ArrayList<HashMap<String,String>> userFilterListMap = new ArrayList<>();
    /**
     * Holds the area-only stage of FilterUserSearchAndArea, so that method leaves
     * userFilterListMap alone.
     */
    ArrayList<HashMap<String,String>> doubleFilter = new ArrayList<>();

    //Spinner
    Spinner spinner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_common);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);
        // Runs before the menu exists; onResume then builds the list again on first start.
        showUserList();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ID is read back from the row's view, so the row layout used by UsersAdapter
                // must contain txtCustomerID.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Selection",""+ TempData.dueUserAreaPos);
        // Position 0 is the "all areas" entry added first in onCreateOptionsMenu. Position p > 0
        // maps to areaListMap index p-1. This path applies the area filter alone, so it runs only
        // with no searchText; showUserList applies both.
        if (TempData.dueUserAreaPos>0 && TempData.searchText.length()==0){
            adapter = new UsersAdapter(txtTotalUser,FilterUser(TempData.dueUserAreaPos),getApplicationContext());
            listView.setAdapter(adapter);
        }else {
            showUserList();
        }
    }

    private void profile(String userId) {
        Log.e("userID", userId);
        // IDs are compared ignoring case and the loop does not stop at a match, so every user with
        // that ID is stored in turn and each starts its own profile screen.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(userId)) {
                if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase("A00011")){
                    Log.e("KALU", TempData.UserList.get(i).toString());
                }
                // The chosen user is passed through TempData.userProfile rather than in the
                // Intent.
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "গ্রাহক";
                // Only the "operator" type, in any case, gets the operator profile; any other or
                // missing type opens UserProfileActivity.
                if (getPreference("Type").equalsIgnoreCase("operator")) {
                    startActivity(new Intent(this, OperatorUserProfileActivity.class));
                } else {
                    startActivity(new Intent(this, UserProfileActivity.class));
                }
            }
        }
    }


    private void showUserList() {
        // After a search path has run, userFilterListMap points at TempData.arrShort, so this
        // clear() and a later FilterUser call work on that shared list.
        userFilterListMap.clear();
        // The four conditions are exclusive, so for any position of 0 or more exactly one branch
        // builds the adapter. Example: text "ra" with position 2 filters the users of areaListMap
        // index 1 by that text.
        if (TempData.searchText.length()>0 && TempData.dueUserAreaPos>0){

            userFilterListMap = FilterUserSearchAndArea(TempData.searchText,TempData.dueUserAreaPos);
            Log.e("userFilterListMap",userFilterListMap.toString());
            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + "  ");
        }

        if (TempData.searchText.length()==0 && TempData.dueUserAreaPos>0){

            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + "  ");

        }
        if (TempData.searchText.length()>0 && TempData.dueUserAreaPos==0){

            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + "  ");
        }
        // With no filter the adapter takes TempData.UserList itself, which the clear() above never
        // touches.
        if (TempData.searchText.length()<=0 && TempData.dueUserAreaPos==0){

            adapter = new UsersAdapter(txtTotalUser, TempData.UserList, getApplicationContext());
            txtTotalUser.setText("মোটঃ " + TempData.UserList.size() + "  ");
        }

        Log.e("Selection",TempData.searchText+",POs: " +TempData.dueUserAreaPos);
        listView.setAdapter(adapter);
    }


    /**
     * areaPosition is a spinner position, so 1 means areaListMap index 0. A position of 0 would
     * make index -1 and throw.
     */
    public ArrayList<HashMap<String,String>> FilterUser(int areaPosition){
        userFilterListMap.clear();
        String areaId = TempData.areaListMap.get(areaPosition-1).get("id");
        int k;
        for(k=0; k< TempData.UserList.size(); k++){
            // area_id is compared to the area's "id" ignoring case; a user map without area_id
            // makes get() return null and the call throw.
            if(TempData.UserList.get(k).get("area_id").equalsIgnoreCase(areaId)){
                userFilterListMap.add(TempData.UserList.get(k));
            }
        }
        return userFilterListMap;
    }

    /**
     * A user is added once when any of name, customerID, mobile and houseOwnerName matches, so
     * "01" found in both customerID and mobile adds that user once. Each map must hold all
     * four keys, or get() returns null and the call throws. The result is the shared
     * TempData.arrShort, which every call clears.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String searchText) {
        int textlength = searchText.length();
        TempData.arrShort.clear();
        int j;
        for (j = 0; j < TempData.UserList.size(); j++) {
            // A field shorter than the raw query is skipped without the contains test, e.g. a
            // 5-character query is never looked for in a 4-character customerID.
            if (textlength <= TempData.UserList.get(j).get("name").length()) {
                // Both sides are lowercased and trimmed, so the query "AB " matches a name "xab".
                if (TempData.UserList.get(j).get("name").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(j));
                    continue;
                }
            }
            if (textlength <= TempData.UserList.get(j).get("customerID").length()) {
                if (TempData.UserList.get(j).get("customerID").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(j));
                    continue;
                }
            }
            if (textlength <= TempData.UserList.get(j).get("mobile").length()) {
                if (TempData.UserList.get(j).get("mobile").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(j));
                    continue;
                }
            }

            if (textlength <= TempData.UserList.get(j).get("houseOwnerName").length()) {
                if (TempData.UserList.get(j).get("houseOwnerName").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(j));
                }
            }
        }
        return TempData.arrShort;
    }

    /**
     * Works in two stages: the users of one area are collected into doubleFilter, then the same
     * four-field search as FilterUserSearch runs over them into TempData.arrShort. Example: an
     * area with 30 users, 4 of which match the text, returns those 4. As with FilterUser, position
     * 0 gives index -1 and throws.
     */
    public ArrayList<HashMap<String,String>> FilterUserSearchAndArea(String searchText,int areaPosition){
        doubleFilter.clear();
        String areaId = TempData.areaListMap.get(areaPosition-1).get("id");

        for (int i = 0; i<TempData.UserList.size(); i++){
            if (TempData.UserList.get(i).get("area_id").equalsIgnoreCase(areaId)){
                doubleFilter.add(TempData.UserList.get(i));
            }
        }
        Log.e("grhokList",doubleFilter.toString());

        int textlength = searchText.length();
        // Clearing arrShort here also empties any adapter still built on the result of an earlier
        // search.
        TempData.arrShort.clear();
        int j;
        for (j = 0; j < doubleFilter.size(); j++) {
            if (textlength <= doubleFilter.get(j).get("name").length()) {
                if (doubleFilter.get(j).get("name").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(j));
                    continue;
                }
            }
            if (textlength <= doubleFilter.get(j).get("customerID").length()) {
                if (doubleFilter.get(j).get("customerID").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(j));
                    continue;
                }
            }
            if (textlength <= doubleFilter.get(j).get("mobile").length()) {
                if (doubleFilter.get(j).get("mobile").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(j));
                    continue;
                }
            }

            if (textlength <= doubleFilter.get(j).get("houseOwnerName").length()) {
                if (doubleFilter.get(j).get("houseOwnerName").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(j));
                }
            }
        }
        return TempData.arrShort;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Every type other than Collector, compared ignoring case, gets the admin menu, and so
        // does a missing type.
        if (!getPreference("Type").equalsIgnoreCase("Collector")) {
            getMenuInflater().inflate(R.menu.user_menu_admin, menu);
        } else {
            getMenuInflater().inflate(R.menu.user_menu_collector, menu);
        }
        // Index 0 is the all-areas label, which is why the filters map spinner position p to
        // areaListMap index p-1.
        area.add("সকল এরিয়া");
        Log.e("AREa ListUs",TempData.areaListMap.toString());
        for (int i =0 ; i< TempData.areaListMap.size(); i++){
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        MenuItem item = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // A fixed 300 px width, not scaled for screen density.
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300,LinearLayout.LayoutParams.MATCH_PARENT));


        if (getPreference("Type").equalsIgnoreCase("manager") || getPreference("Type").equalsIgnoreCase("operator")) {
            MenuItem addItem = menu.findItem(R.id.add);
            // contains is a substring test on the stored roles text, so any roles string that
            // includes CUSTOMER_ADD keeps the add item.
            if (!getPreference("roles").contains("CUSTOMER_ADD")){
                addItem.setVisible(false);
            }
        }
        Log.e("LginType",getPreference("Type"));
        // Only feeder and manager types, or a collectorBillCollection preference of one2many, get
        // a working area spinner; otherwise its menu item is hidden and the spinner never gets an
        // adapter.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") || getPreference("collectorBillCollection").equalsIgnoreCase("one2many")){
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,R.layout.spinner_text_actionbar,area);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(dataAdapter);
            // Restores the last picked area, so coming back to the screen keeps the same filter.
            spinner.setSelection(TempData.dueUserAreaPos);
        }else {
            item.setVisible(false);
        }

        // Android's Spinner reports the initial selection after layout as well, so this listener
        // also runs once when the menu appears.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                TempData.dueUserAreaPos = i;
                showUserList();


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        //......searchview........//

        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke stores the text and refilters, so clearing the box back to empty
                // shows the area-only or full list again.
                TempData.searchText = newText;
                showUserList();
                return true;

            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            startActivity(new Intent(this, LineUserAddActivity.class));

        }

        return super.onOptionsItemSelected(item);
    }

    public void savePreference(String key, String value) {

        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit() writes synchronously, and its success result is ignored.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // An absent key gives an empty string, so checks on a missing Type fall to their
        // non-matching branches instead of throwing.
        return prefs.getString(key, "");
    }


}
