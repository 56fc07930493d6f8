/*
 * Shows an operator a list of customers held in TempData.UserList, narrowed by an area chosen in
 * an action-bar spinner and by text typed into an action-bar search view. Both choices are kept in
 * TempData as dueUserAreaPos and searchText. Each change, and onResume, runs showUserList, which
 * picks one of four filter paths and sets a fresh UsersAdapter on the list view. Tapping a row
 * looks the customer up by ID and opens the profile screen with that record in
 * TempData.userProfile. The menu also opens add, help, about and profile screens, and logout sends
 * a server request, marks the stored login flag and returns to the login screen.
 */
package com.zalvovia.project.banglapayapp.operator;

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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.users.user.UsersAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpratorUserActivity extends AppCompatActivity {
    ListView listView;
    UsersAdapter adapter;
    TextView txtTotalUser;
    /**
     * Spinner labels: index 0 is the all-areas entry, and index p holds the name at
     * TempData.areaListMap index p - 1, built in onCreateOptionsMenu.
     */
    ArrayList<String> area = new ArrayList<>();
    Spinner spinner;
    /**
     * Holds the result of the current filter path; FilterUser appends into it, so showUserList
     * clears it before filtering.
     */
    ArrayList<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    /**
     * Area-only subset that FilterUserSearchAndArea builds before searching within it.
     */
    ArrayList<HashMap<String, String>> doubleFilter = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_all);

        // getPreference returns an empty string when "roles" was never stored, so this log call
        // always gets a non-null message.
        Log.e("OperatorRoles", getPreference("roles"));

        listView = findViewById(R.id.listView);

        txtTotalUser = findViewById(R.id.txtTotalUser);

        // Fills the list once at creation, using any area and search already held in TempData;
        // onResume fills it again.
        showUserList();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The customer ID is read from the tapped row's own view rather than from the
                // position, so it matches the shown item whichever filtered list backs the
                // adapter.
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });

    }

    private void profile(String customerID) {

        // Scans the whole TempData.UserList, not the filtered list, comparing customerID
        // case-insensitively. A match is stored in TempData.userProfile for the profile screen to
        // read, with TempData.userStatus set to the customer label, before that screen is started.
        for (int i=0; i<TempData.UserList.size(); i++){
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerID)){
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "গ্রাহক";
                startActivity(new Intent(OpratorUserActivity.this, OperatorUserProfileActivity.class));
            }
        }

    }

    private void showUserList() {


        userFilterListMap.clear();

        // Exactly one of the four branches below runs, chosen by whether search text is present
        // and whether a specific area (position above 0) is selected. For example, text "ra" with
        // area position 2 takes this branch, while empty text with position 0 takes the last
        // branch and shows TempData.UserList unfiltered.
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {

             userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);

            Log.e("userFilterListMap", userFilterListMap.toString());


            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            // The total label shows the size of whichever list was handed to the adapter.
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " লাইন");

        }
        if (TempData.searchText.length() == 0 && TempData.dueUserAreaPos > 0) {

            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " লাইন");
        }

        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new UsersAdapter(txtTotalUser,userFilterListMap,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + userFilterListMap.size() + " লাইন");
        }

        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0){

            adapter = new UsersAdapter(txtTotalUser,TempData.UserList,getApplicationContext());
            txtTotalUser.setText("মোটঃ " + TempData.UserList.size() + " লাইন");
        }

        Log.e("Selection", TempData.searchText + ",POs: " + TempData.dueUserAreaPos);
        // A new adapter is set on each call rather than updating the old adapter's data.
        listView.setAdapter(adapter);
    }

    public ArrayList<HashMap<String, String>> FilterUser(int areaPos) {

        // Spinner position 0 is the all-areas entry, so position p maps to TempData.areaListMap
        // index p - 1; position 3 reads the id at index 2. showUserList calls this only with a
        // position above 0.
        String area_id = TempData.areaListMap.get(areaPos - 1).get("id");

        for (int i = 0; i < TempData.UserList.size(); i++) {

            // Users are matched on area_id against that id, ignoring case, and keep their
            // TempData.UserList order.
            if (TempData.UserList.get(i).get("area_id").equalsIgnoreCase(area_id)) {
                userFilterListMap.add(TempData.UserList.get(i));
            }

        }

        return userFilterListMap;
    }

    public ArrayList<HashMap<String, String>> FilterUserSearch(String serchText) {

        // Results are built in the shared TempData.arrShort, which is cleared here and returned,
        // so a list from an earlier call is emptied too. A user matching several fields is added
        // once.
        TempData.arrShort.clear();
        int rootTextlength = serchText.length();

        for (int i = 0; i < TempData.UserList.size(); i++) {

            // A field shorter than the search text cannot contain it, so the contains check is
            // skipped; text "01712" (5 characters) is never tested against a 4-character name.
            // Fields are tried in the order name, customerID, mobile, houseOwnerName. Both sides
            // are lower-cased and trimmed, so the match ignores case and outer spaces.
            if (rootTextlength <= TempData.UserList.get(i).get("name").length()) { //Checks lrngth for less than equal.
                if (TempData.UserList.get(i).get("name").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(i));
                    continue;
                }
            }

            if (rootTextlength <= TempData.UserList.get(i).get("customerID").length()) { //Checks lrngth for less than equal.
                if (TempData.UserList.get(i).get("customerID").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(i));
                    continue;
                }
            }

            if (rootTextlength <= TempData.UserList.get(i).get("mobile").length()) { //Checks lrngth for less than equal.
                if (TempData.UserList.get(i).get("mobile").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(i));
                    continue;
                }
            }

            if (rootTextlength <= TempData.UserList.get(i).get("houseOwnerName").length()) { //Checks lrngth for less than equal.
                if (TempData.UserList.get(i).get("houseOwnerName").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(TempData.UserList.get(i));
                }
            }
        }

        return TempData.arrShort;
    }

    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String serchText, int dueUserAreaPos) {

        // The area filter runs first, and the text search below only scans that subset.
        // doubleFilter is cleared on each call so earlier areas do not leak in.
        doubleFilter.clear();
        // Same position-to-index rule as FilterUser: spinner position p reads TempData.areaListMap
        // at p - 1.
        String area_id = TempData.areaListMap.get(dueUserAreaPos - 1).get("id");

        for (int i = 0; i < TempData.UserList.size(); i++) {

            if (TempData.UserList.get(i).get("area_id").equalsIgnoreCase(area_id)) {
                doubleFilter.add(TempData.UserList.get(i));
            }

        }

        Log.e("grhokList", doubleFilter.toString());
        // Returns TempData.arrShort like FilterUserSearch, so the two search paths fill and return
        // the same shared list.
        TempData.arrShort.clear();
        int rootTextlength = serchText.length();

        for (int i = 0; i < doubleFilter.size(); i++) {

            // Same four-field, case-insensitive containment test as FilterUserSearch, with
            // continue stopping at the first field that matches.
            if (rootTextlength <= doubleFilter.get(i).get("name").length()) { //Checks lrngth for less than equal.
                if (doubleFilter.get(i).get("name").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (rootTextlength <= doubleFilter.get(i).get("customerID").length()) { //Checks lrngth for less than equal.
                if (doubleFilter.get(i).get("customerID").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (rootTextlength <= doubleFilter.get(i).get("mobile").length()) { //Checks lrngth for less than equal.
                if (doubleFilter.get(i).get("mobile").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                    continue;
                }
            }

            if (rootTextlength <= doubleFilter.get(i).get("houseOwnerName").length()) { //Checks lrngth for less than equal.
                if (doubleFilter.get(i).get("houseOwnerName").toLowerCase().trim().contains(serchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(i));
                }
            }
        }

        return TempData.arrShort;

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action-bar up arrow behave like the back button, returning to the previous
        // screen.
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {

        Log.e("AfterEdit", TempData.UserList.toString());
        // The list is rebuilt from TempData.UserList, so changes made on other screens show up;
        // showUserList applies the selected area, if any, together with the saved search.
        showUserList();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.user_menu_oprator, menu);

        // The all-areas entry goes first so that spinner positions line up one past the
        // TempData.areaListMap indexes.
        area.add("সকল এরিয়া");
        Log.e("AREa ListUs", TempData.areaListMap.toString());
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) spinnerItem.getActionView();
        // Gives the spinner a fixed width of 300 pixels and the full height of its parent in the
        // action bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.FILL_PARENT);
        spinner.setLayoutParams(layoutParams);

        Log.e("LginType",getPreference("Type"));

        ArrayAdapter adapterArea = new ArrayAdapter<String>(this, R.layout.spinner_text_actionbar, area);
        adapterArea.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(adapterArea);
        // Restores the saved area position; the selection listener then stores each choice in
        // TempData.dueUserAreaPos and rebuilds the list.
        spinner.setSelection(TempData.dueUserAreaPos);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                              @Override
                                              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                                  TempData.dueUserAreaPos = position;
                                                  showUserList();
                                              }

                                              @Override
                                              public void onNothingSelected(AdapterView<?> parent) {

                                              }
                                          }


        );

        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke is saved to TempData.searchText and the list is rebuilt, so
                // clearing the query returns to the area-only or full list.
                TempData.searchText = newText;
                showUserList();
                return true;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each matching id opens its screen, and the item is still passed to the superclass
        // afterward.
        if (id == R.id.add) {
            Intent intent = new Intent(OpratorUserActivity.this, OperatorLineUserAddActivity.class);
            startActivity(intent);

        }
        if (id == R.id.logout) {
            Logout();
        }
        if (id == R.id.help) {

            Intent i = new Intent(OpratorUserActivity.this, Help.class);
            startActivity(i);
        }
        if (id == R.id.about) {
            Intent i = new Intent(OpratorUserActivity.this, About.class);
            startActivity(i);
        }
        if (id == R.id.profile) {
            Intent i = new Intent(OpratorUserActivity.this, Profile.class);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }
    public void Logout(){

        // The logout request is only queued here. The code goes on at once to mark the stored
        // login flag and open the login screen, without waiting for the server's answer.
        allLogout();

        savePreference("Logged","No");

        startActivity(new Intent(OpratorUserActivity.this,LoginActivity.class));
        finish();

    }

    public void allLogout() {
        // A new Volley queue is made for this one request, which carries the stored Token as its
        // Authorization header; the response is only logged, and errors are ignored.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.logout, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Logout", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // 10-second timeout, zero retries and a backoff multiplier of 1, so the request is
        // attempted once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        requestQueue.add(stringRequest);
    }

    public void savePreference(String Key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Key, value);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys come back as an empty string rather than null.
        return pref.getString(key, "");
    }
 }
