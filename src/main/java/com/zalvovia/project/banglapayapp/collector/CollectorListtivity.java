/*
 * Loads the collector accounts from the server and shows them in a list. LoadCollectors sends a
 * GET with the stored "Token" as the Authorization header. It turns each collector object into a
 * string map in TempData.collectorListMap, and each of that collector's deposits into a map in
 * TempData.depositCollection. showCollectors then binds the collector list to an
 * AdapterForCollector. The load runs from onCreate and again from onRestart. Area IDs become names
 * through getAreaName, which searches TempData.areaListMap, so that list has to be filled before a
 * response arrives.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorListtivity extends AppCompatActivity {

    CircularProgressView progressView;
    ListView listView1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.collector_list);
        progressView = findViewById(R.id.progressView);
        listView1 = findViewById(R.id.listView1);
        LoadCollectors();
    }

    // back from adding a collector: the list is loaded again
    @Override
    protected void onRestart() {
        super.onRestart();
        LoadCollectors();
    }

    //Toolbar back button action
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    //Toolbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=getMenuInflater();
        menuInflater.inflate(R.menu.collector_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }
    // Toolbar all the option item Menu Action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
       if(itemId==R.id.add){
            startActivity(new Intent(this,CollectorAddactivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

    // get Collector Accounts data from server
    public void LoadCollectors(){
        // Cleared before the request so a reload does not append a second copy of every collector
        // or deposit to the shared lists.
        TempData.collectorListMap.clear();
        TempData.depositCollection.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCollectors,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("CollectorsResponse", response);
                        // The progress view is stopped and hidden in both the success and the
                        // error callbacks, so it stays up until the request finishes either way.
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);
                        try {
                            // The body must be an object with a "data" array. Any missing key here
                            // or below throws a JSONException, which is caught at the end. That
                            // stops the loop, so showCollectors is not called, and the shared
                            // lists keep only the collectors and deposits added before the
                            // failure.
                            JSONObject jsonObject=new JSONObject(response);
                            JSONArray getCollector=jsonObject.getJSONArray("data");
                            Log.e("CollectorList:",getCollector.toString()+"");
                            for(int i=0;i<getCollector.length();i++){
                                HashMap<String,String> map=new HashMap<>();
                                JSONObject getCollectorObject=getCollector.getJSONObject(i);
                                // getString and getJSONArray throw when a key is absent, so every
                                // collector needs userID, _id, name, mobile, photo, assignedAreas,
                                // roles and deposits. The two arrays are stored as their JSON
                                // text.
                                map.put("userID", getCollectorObject.getString("userID"));
                                map.put("id",getCollectorObject.getString("_id"));
                                map.put("name",getCollectorObject.getString("name"));
                                map.put("mobile",getCollectorObject.getString("mobile"));
                                map.put("photo",getCollectorObject.getString("photo"));
                                map.put("assignedAreasID",getCollectorObject.getJSONArray("assignedAreas").toString());
                                map.put("roles",getCollectorObject.getJSONArray("roles").toString());
                                Log.e("ROLES",getCollectorObject.getJSONArray("roles").toString()+"...");

                                //All area wise collector show
                                String assignedAreaName = "";
                                if (getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
                                    JSONArray assignedAreaArray = getCollectorObject.getJSONArray("assignedAreas");
                                    for (int j = 0; j < assignedAreaArray.length(); j++) {
                                        if (j == assignedAreaArray.length()-1) {
                                            assignedAreaName += getAreaName(assignedAreaArray.getString(j));
                                        } else {
                                            assignedAreaName += getAreaName(assignedAreaArray.getString(j))+", ";
                                        }
                                    }
                                }
                                map.put("assignedAreas", assignedAreaName);

                                // Outside "one2many" mode the collector must also carry a single
                                // "assignedArea" string, or parsing throws. Its name is stored
                                // under "area".
                                if (!getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
                                    map.put("area",getAreaName(getCollectorObject.getString("assignedArea")));
                                }

                                // Each address part is optional and is followed by a comma, except
                                // district. For example, house 12, area Block C and district Dhaka
                                // give "12,Block C,Dhaka". Without a district the text ends in a
                                // comma. With no address object the map has no "address" key.
                                if(getCollectorObject.has("address")){
                                    JSONObject addressObject = getCollectorObject.getJSONObject("address");
                                    String address= "";
                                    if (addressObject.has("house")){
                                        address = addressObject.getString("house")+",";
                                    }
                                    if (addressObject.has("area")){
                                        address = address+addressObject.getString("area")+",";
                                    }

                                    if (addressObject.has("thana")){
                                        address = address+addressObject.getString("thana")+",";
                                    }
                                    if (addressObject.has("district")){
                                        address = address + addressObject.getString("district");
                                    }
                                    map.put("address",address);
                                }
                                JSONArray depositArray = getCollectorObject.getJSONArray("deposits");
                                map.put("deposit",depositArray.toString());
                                Log.e("depositArray:",depositArray.toString());
                                // Each deposit is tagged with its collector's id and name. This
                                // makes depositCollection one flat list across all collectors.
                                for (int j = 0; j < depositArray.length();j++){
                                    JSONObject depositObject = depositArray.getJSONObject(j);
                                    HashMap<String,String> depositMap = new HashMap<>();
                                    depositMap.put("id",getCollectorObject.getString("_id"));
                                    depositMap.put("name",getCollectorObject.getString("name"));
                                    depositMap.put("status",depositObject.getString("status"));
                                    depositMap.put("depositedAt", depositObject.getString("depositedAt"));
                                    depositMap.put("depositID", depositObject.getString("_id"));
                                    depositMap.put("amount", depositObject.getString("amount"));
                                    depositMap.put("billCollection", depositObject.getString("billCollection"));
                                    TempData.depositCollection.add(depositMap);
                                }
                                //Assign Data into Global Array
                                TempData.collectorListMap.add(map);
                            }
                            // The adapter is built only once every collector has been parsed.
                            showCollectors();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a null message into the text "null" before it is passed to
                // Log.
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
                progressView.stopAnimation();
                progressView.setVisibility(View.GONE);
                if (error.networkResponse != null) {
                    String statusCode = String.valueOf(error.networkResponse.statusCode);
                    if (error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                        }
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The header is the raw stored token. It is an empty string if no token was ever
                // saved.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // A 30 second timeout with zero retries means the request is made once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void showCollectors(){
        // The adapter is given the shared TempData list itself, along with the progress view.
        AdapterForCollector adapter = new AdapterForCollector(TempData.collectorListMap,CollectorListtivity.this, progressView);
        listView1.setAdapter(adapter);
    }

    /**
     * Does a linear, case-insensitive search and returns the first matching entry's name, or ""
     * when nothing matches. Every entry in areaListMap needs an "id" value for the comparison to
     * run.
     */
    public String getAreaName(String areaID) {

        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            if (TempData.areaListMap.get(i).get("id").equalsIgnoreCase(areaID)) {
                return TempData.areaListMap.get(i).get("name");
            }
        }

        return "";
    }

    private void LoadArea(){
        progressView.setVisibility(View.INVISIBLE);
        listView1 = findViewById(R.id.listView1);
        CollectorAdapter collectorAdapter = new CollectorAdapter(TempData.areaListMap,getApplicationContext());
        listView1.setAdapter(collectorAdapter);
    }

    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Returns "" for an unset key, so the "collectorBillCollection" checks always compare a
     * non-null string.
     */
    public String getPreference(String key){
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sharedPreferences.getString(key,"");
    }
}
