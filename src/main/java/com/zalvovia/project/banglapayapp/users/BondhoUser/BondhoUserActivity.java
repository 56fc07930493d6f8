/*
 * Lists customers whose status is "5" or "3", adds details about when and why they were switched
 * off, and lets the user narrow the list by text and area. On each resume, userTypeFilter rebuilds
 * Customers from the shared TempData.UserList and then bondhoUser fetches status-change data over
 * the network. ParseString writes that data into the matching customer maps, and showUserList then
 * binds the list. The search box and area spinner store their values in TempData.searchText and
 * TempData.dueUserAreaPos and redraw through showUserList. Tapping a row opens a profile screen
 * chosen by the stored "Type" preference.
 */
package com.zalvovia.project.banglapayapp.users.BondhoUser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.operator.OperatorUserProfileActivity;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BondhoUserActivity extends AppCompatActivity{

    BondhoUsersAdapter adapter;
    Spinner spinner;
    TextView txtTotalUser;
    ListView listView;
    /**
     * Spinner labels. Index 0 is an all-areas entry, so spinner position p corresponds to
     * TempData.areaListMap index p - 1.
     */
    ArrayList<String> area = new ArrayList<>();
    /**
     * Area-filtered result that FilterUser appends into; showUserList clears it before each
     * rebuild.
     */
    ArrayList<HashMap<String,String>> userFilterListMap = new ArrayList<HashMap<String, String>>();
    /**
     * Customers with status "5" or "3". These are the same map objects held in TempData.UserList,
     * so the fields ParseString puts here also appear there.
     */
    List<HashMap<String, String>> Customers = new ArrayList<HashMap<String, String>>();
    /**
     * Scratch list holding the area-restricted customers before FilterUserSearchAndArea applies
     * the text search.
     */
    ArrayList<HashMap<String,String>> doubleFilter = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_common);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listView = findViewById(R.id.listView);
        txtTotalUser = findViewById(R.id.txtTotalUser);
        // The customer ID is read from the tapped row's own view rather than from a list index,
        // because the visible list may be a filtered subset.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView txtCustomerID = view.findViewById(R.id.txtCustomerID);
                profile(txtCustomerID.getText().toString());
            }
        });
    }

    /**
     * Sends one GET request with a new request queue. Only the success path calls showUserList, so
     * a failed or unparsable response leaves the list as it was.
     */
    public void bondhoUser()
    {
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.lineUserDetails,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Bondho",response);

                        try {
                            JSONObject AllData = new JSONObject(response);
                            JSONArray result = AllData.getJSONArray("data");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject data = result.getJSONObject(i);

                                // Entries without a statusChanges object are skipped and leave
                                // their customer unchanged.
                                if(data.has("statusChanges"))
                                {
                                    Log.e("StatusChange",data.getJSONObject("statusChanges").toString());

                                    // Each key is used as a date in epoch milliseconds. Its value
                                    // is split on commas, with any surrounding whitespace removed.
                                    // For example, "a , b" becomes ["a", "b"], and each piece is
                                    // parsed separately.
                                    Iterator<String> keys = data.getJSONObject("statusChanges").keys();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        String entries = data.getJSONObject("statusChanges").getString(key);
                                        Pattern pattern = Pattern.compile("\\s*,\\s*");
                                        String[] myArray = pattern.split(entries);
                                        for (int j = 0; j < myArray.length; j++) {
                                            // The whole statusChanges object is passed as text
                                            // with every piece. When an ID has several keys or
                                            // pieces, the fields written by the last call for that
                                            // ID are the ones kept.
                                            ParseString(myArray[j], key, data.getString("lineUserID"),data.getJSONObject("statusChanges").toString());
                                        }
                                    }
                                }
                            }
                            // Drawn once, after every entry has been applied.
                            showUserList();

                        } catch (JSONException e) {
                            e.printStackTrace();}

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // With no network response there is nothing to inspect, so the handler
                        // returns early and no list is drawn.
                        if (error.networkResponse == null) {
                            return;
                        }
                        String errorRes = String.valueOf(error.networkResponse.statusCode);
                        if(error.networkResponse.data!=null) {
                            try {
                                String body = new String(error.networkResponse.data,"UTF-8");

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Sends the stored "Token" preference as the Authorization header, or an empty
                // string if none was saved.
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // 30-second timeout with zero retries, so one timeout ends the request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    // The cause is the text after the fourth underscore of the status entry.
    public void ParseString(String sub, String date, String id,String statusChanges) {
        // Records the index of every underscore in the entry. For "a_b_c_d_late", the indexes are
        // 1, 3, 5 and 7; the fourth is 7, so the cause becomes "late".
        ArrayList<Integer> myList = new ArrayList<Integer>();
        for (int i = 0; i < sub.length(); i++) {
            if (sub.charAt(i) == '_') {
                myList.add(i);
            }
        }
        // The key is converted to dd-MM-yyyy once per call, before any customer is matched.
        date = convertDate(date, "dd-MM-yyyy");
        for (int k = 0; k < Customers.size(); k++) {
            // Matching is on the customer's "id" field and ignores case. Every match is updated,
            // not only the first.
            if (Customers.get(k).get("id").equalsIgnoreCase(id)){
                    Customers.get(k).put("bondhoDate", date);
                    Customers.get(k).put("statusChange", statusChanges);
                    // With three or fewer underscores there is no fourth one, so "cause" is left
                    // as it was while the date and statusChange are still written.
                    if (myList.size() > 3) {

                        Customers.get(k).put("cause", sub.substring(myList.get(3) + 1, sub.length()));
                }
            }
        }

    }

    /**
     * Parses the string as milliseconds since the epoch and formats it in the device's local time
     * zone. A non-numeric string throws NumberFormatException.
     */
    public static String convertDate(String date, String format) {
        return DateFormat.format(format, Long.parseLong(date)).toString();
    }

    /**
     * Searches the full TempData.UserList, not the filtered Customers list. The match becomes the
     * shared TempData.userProfile for the next screen, so it must be set before that activity
     * starts. Each matching entry starts its own activity.
     */
    private void profile(String ID) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(ID)) {
                TempData.userProfile = TempData.UserList.get(i);
                TempData.userStatus = "বন্ধ গ্রাহক";
                // Users of type "operator" get the operator profile screen; every other type,
                // including a missing preference, gets the user profile screen.
                if (getPreference("Type").equalsIgnoreCase("operator")){
                    Intent intent = new Intent(BondhoUserActivity.this, OperatorUserProfileActivity.class);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(BondhoUserActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return to this screen, so the list reflects any
        // changes made to TempData.UserList in the meantime.
        userTypeFilter();
        super.onResume();
    }

    private void userTypeFilter() {
        // Cleared first so repeated resumes do not add the same customers twice.
        Customers.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("status").equalsIgnoreCase("5") || TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {

                Customers.add(TempData.UserList.get(i));
            }
        }

        // The request starts only after Customers is rebuilt, because ParseString writes into the
        // maps held there.
        bondhoUser();
    }

    /**
     * Picks one of four cases from whether search text is present and whether an area other than
     * all-areas (position 0) is selected. The total label is a fixed prefix followed by the count
     * of the list shown.
     */
    private void showUserList() {
        userFilterListMap.clear();
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUserSearchAndArea(TempData.searchText, TempData.dueUserAreaPos);
            Log.e("userFilterListMap",userFilterListMap.toString());
            adapter = new BondhoUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
        }
        if (TempData.searchText.length()==0 && TempData.dueUserAreaPos > 0) {
            userFilterListMap = FilterUser(TempData.dueUserAreaPos);
            adapter = new BondhoUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
        }
        if (TempData.searchText.length() > 0 && TempData.dueUserAreaPos == 0) {
            userFilterListMap = FilterUserSearch(TempData.searchText);
            adapter = new BondhoUsersAdapter(txtTotalUser, userFilterListMap, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + userFilterListMap.size() + " ");
        }
        if (TempData.searchText.length() <= 0 && TempData.dueUserAreaPos == 0) {
            adapter = new BondhoUsersAdapter(txtTotalUser, Customers, getApplicationContext());
            txtTotalUser.setText("\u09ae\u09cb\u099f\u0983 " + Customers.size() + " ");
        }
        // If none of the four cases matched, the adapter built by the previous call is bound
        // again.
        listView.setAdapter(adapter);
    }


    /**
     * Maps spinner position to an area by skipping the all-areas entry; for example, position 2
     * reads areaListMap index 1. Matching customers are appended to userFilterListMap, which the
     * caller must clear beforehand.
     */
    public ArrayList<HashMap<String, String>> FilterUser(int position) {
        String areaID = TempData.areaListMap.get(position - 1).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaID)) {
                userFilterListMap.add(Customers.get(i));
            }
        }
        return userFilterListMap;
    }

    /**
     * Tests name, customerID, mobile and houseOwnerName in that order. The comparison ignores case
     * and surrounding spaces. The continue after a hit means each customer is added at most once.
     * The result is the shared TempData.arrShort, cleared at the start.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearch(String searchText) {
        TempData.arrShort.clear();
        int textLength = searchText.length();
        for (int t = 0; t < Customers.size(); t++) {
            // Fields shorter than the query are skipped, since they cannot contain it. For
            // example, the query "ab" matches the name "Abul" because "abul" contains "ab".
            if (textLength <= Customers.get(t).get("name").length()) {
                if (Customers.get(t).get("name").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(t));
                    continue;
                }
            }
            if (textLength <= Customers.get(t).get("customerID").length()) {
                if (Customers.get(t).get("customerID").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(t));
                    continue;
                }
            }
            if (textLength <= Customers.get(t).get("mobile").length()) {
                if (Customers.get(t).get("mobile").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(t));
                    continue;
                }
            }
            if (textLength <= Customers.get(t).get("houseOwnerName").length()) {
                if (Customers.get(t).get("houseOwnerName").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(Customers.get(t));
                }
            }
        }
        return TempData.arrShort;
    }

    /**
     * Same text search as FilterUserSearch, but applied only to customers in the selected area.
     * Position is handled the same way as in FilterUser.
     */
    public ArrayList<HashMap<String, String>> FilterUserSearchAndArea(String searchText, int position) {

        doubleFilter.clear();
        String areaID = TempData.areaListMap.get(position - 1).get("id");
        for (int i = 0; i < Customers.size(); i++) {
            if (Customers.get(i).get("area_id").equalsIgnoreCase(areaID)) {
                doubleFilter.add(Customers.get(i));
            }
        }
        Log.e("grhokList",doubleFilter.toString());
        TempData.arrShort.clear();
        int textLength = searchText.length();
        for (int t = 0; t < doubleFilter.size(); t++) {
            if (textLength <= doubleFilter.get(t).get("name").length()) {
                if (doubleFilter.get(t).get("name").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(t));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(t).get("customerID").length()) {
                if (doubleFilter.get(t).get("customerID").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(t));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(t).get("mobile").length()) {
                if (doubleFilter.get(t).get("mobile").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(t));
                    continue;
                }
            }
            if (textLength <= doubleFilter.get(t).get("houseOwnerName").length()) {
                if (doubleFilter.get(t).get("houseOwnerName").toLowerCase().trim().contains(
                        searchText.toLowerCase().trim())) {
                    TempData.arrShort.add(doubleFilter.get(t));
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

        // Fixed all-areas label placed at index 0, which is why the filters subtract 1 from the
        // spinner position.
        area.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");
        Log.e("AREa List", TempData.areaListMap.toString());
        for (int k = 0; k < TempData.areaListMap.size(); k++) {

            area.add(TempData.areaListMap.get(k).get("name"));
        }

        MenuItem menuSpinner = menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT));
        // The area choice is shown only to feeder and manager users, or when
        // collectorBillCollection is "one2many". Otherwise the spinner is hidden and gets no
        // adapter, so the saved area position is not shown in it.
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager") ||
                getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(BondhoUserActivity.this, R.layout.spinner_text_actionbar, area);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(adapter);
            // Restores the area last chosen, which is kept in TempData across visits to this
            // screen.
            spinner.setSelection(TempData.dueUserAreaPos);
        } else {
            menuSpinner.setVisible(false);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position in TempData means the filter also applies when the list is
                // rebuilt after the network response.
                TempData.dueUserAreaPos = position;
                showUserList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Filters on every keystroke. Clearing the box gives an empty string, which
                // switches showUserList back to the cases with no search text.
                TempData.searchText = s;
                showUserList();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView itself, since filtering
                // has already happened as the text changed.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Writes to the app's default SharedPreferences. commit() writes synchronously before
     * returning.
     */
    public void savePreference(String prefName, String prefData) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(BondhoUserActivity.this);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(prefName, prefData);
        editor.commit();
    }
    /**
     * Returns an empty string for a missing key, so the equalsIgnoreCase checks on the result
     * simply fail instead of throwing.
     */
    public String getPreference(String prefName) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(BondhoUserActivity.this);
        return sharedpreferences.getString(prefName, "");
    }
}
