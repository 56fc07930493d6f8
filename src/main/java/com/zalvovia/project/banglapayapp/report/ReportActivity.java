/*
 * Fetches the collector list from Url.getCollectors and turns it into string maps in shared
 * TempData lists, then builds the report tabs. Each collector becomes one map in
 * TempData.collectorListMap. Each of its deposits becomes a separate map in
 * TempData.depositCollection, tagged with the collector's id and name. Area ids are turned into
 * names through TempData.areaListMap, either as a joined list or as a single area, depending on
 * the "collectorBillCollection" preference. The three report fragments and the tab strip are
 * created only inside the success handler, after both lists are filled. A failed request or a
 * parse error leaves the screen without tabs.
 */
package com.zalvovia.project.banglapayapp.report;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.report.collectorReport.DailyReport;
import com.zalvovia.project.banglapayapp.report.collectorReport.MonthlyReport;
import com.zalvovia.project.banglapayapp.report.collectorReport.ReportSummary;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends AppCompatActivity{

    ListView listView;
    TextView txtTotalUser;
    CircularProgressView progressView;

    ArrayList<String> CollectorName = new ArrayList<>();
    List<HashMap<String, String>> userFilterListMap = new ArrayList<>();
    List<HashMap<String, String>> CollectorList = new ArrayList<>();

    /**
     * Created only in the success handler, so it stays null until a load completes.
     */
    ViewPagerAdapter adapter;
    Spinner spinner;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The whole screen depends on this one request; until it answers, only the progress view
        // shows.
        LoadCollectors();

    }


    public void LoadCollectors() {

        // Both lists are appended to below, so a second load starts them empty.
        TempData.collectorListMap.clear();
        TempData.depositCollection.clear();

        // Bound here rather than in onCreate; the success and error listeners both hide it.
        progressView =findViewById(R.id.progressView);

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCollectors,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressView.setVisibility(View.GONE);

                        try {
                            JSONObject mainJsonObject = new JSONObject(response);
                            // A missing "data" key throws JSONException, which skips the tab setup
                            // entirely.
                            JSONArray jsonArray = mainJsonObject.getJSONArray("data");
                            Log.e("CollectorList:", "" + jsonArray.toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> collectorMap = new HashMap<>();
                                JSONObject object;

                                object = jsonArray.getJSONObject(i);
                                // getString and getJSONArray throw on a missing key, stopping the
                                // loop. Collectors already added stay in collectorListMap, but no
                                // tabs are built.
                                collectorMap.put("userID", object.getString("userID"));
                                collectorMap.put("id", object.getString("_id"));
                                collectorMap.put("name", object.getString("name"));
                                collectorMap.put("mobile", object.getString("mobile"));
                                collectorMap.put("photo", object.getString("photo"));
                                // The raw JSON text of the id array is kept; the readable names go
                                // under "assignedAreas" below.
                                collectorMap.put("assignedAreasID", object.getJSONArray("assignedAreas").toString());
                                collectorMap.put("roles",object.getJSONArray("roles").toString());
                                Log.e("ROLES",object.getJSONArray("roles").toString() + "...");

                                String areaListName = "";
                                // In "one2many" mode the names are joined with ", ", for example
                                // ids [a,b,c] giving "A, B, C". An id not found in the area list
                                // adds "", giving "A, , C".
                                if (getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
                                    JSONArray assignedAreasID = object.getJSONArray("assignedAreas");
                                    for (int j = 0; j < assignedAreasID.length(); j++) {
                                        if (j == assignedAreasID.length() - 1) {
                                            areaListName = areaListName + getAreaName(assignedAreasID.getString(j));
                                        } else {
                                            areaListName = areaListName + getAreaName(assignedAreasID.getString(j)) + ", ";
                                        }
                                    }
                                }
                                // Always stored, as "" outside "one2many" mode, where the single
                                // "assignedArea" fills "area" instead.
                                collectorMap.put("assignedAreas", areaListName);
                                if (!getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
                                    collectorMap.put("area", getAreaName(object.getString("assignedArea")));
                                }

                                // Present parts are joined in the order house, area, thana,
                                // district. For example, house "H1" with only district "D1" gives
                                // "H1,D1". Without a district, a trailing comma stays, as in
                                // "H1,".
                                if (object.has("address")) {
                                    JSONObject address = object.getJSONObject("address");
                                    String addressStr = "";
                                    if (address.has("house")) {
                                        addressStr = addressStr + address.getString("house") + ",";
                                    }
                                    if (address.has("area")) {
                                        addressStr = addressStr + address.getString("area") + ",";
                                    }
                                    if (address.has("thana")) {
                                        addressStr = addressStr + address.getString("thana") + ",";
                                    }
                                    if (address.has("district")) {
                                        addressStr = addressStr + address.getString("district");
                                    }
                                    collectorMap.put("address", addressStr);
                                }

                                // Deposits are flattened across collectors, so two collectors with
                                // 3 and 1 deposits add 4 entries to depositCollection.
                                JSONArray depositArray = object.getJSONArray("deposits");
                                collectorMap.put("deposit", depositArray.toString());
                                Log.e("depositArray:", depositArray.toString());
                                for (int j = 0; j < depositArray.length(); j++) {
                                    JSONObject depositObject = depositArray.getJSONObject(j);
                                    HashMap<String, String> depositMap = new HashMap<>();
                                    // "id" here is the collector's _id; the deposit's own _id goes
                                    // under "depositID".
                                    depositMap.put("id", object.getString("_id"));
                                    depositMap.put("name", object.getString("name"));
                                    depositMap.put("status", depositObject.getString("status"));
                                    depositMap.put("depositedAt", depositObject.getString("depositedAt"));
                                    depositMap.put("depositID", depositObject.getString("_id"));
                                    depositMap.put("amount", depositObject.getString("amount"));
                                    depositMap.put("billCollection", depositObject.getString("billCollection"));

                                    TempData.depositCollection.add(depositMap);
                                }

                                TempData.collectorListMap.add(collectorMap);

                            }

                            // LinkedHashSet drops duplicates but keeps first-seen order, so
                            // ["A","B","A"] becomes ["A","B"].
                            LinkedHashSet<String> s = new LinkedHashSet<String>(TempData.CollectorName);
                            TempData.CollectorName = new ArrayList<String>(s);

                            adapter = new ViewPagerAdapter(getSupportFragmentManager());
                            // Both branches add the tabs in the same order: summary, daily,
                            // monthly.
                            if (getPreference("Type").equalsIgnoreCase("manager")){
                                adapter.addFrag(new ReportSummary(), "রিপোর্ট সামারি");
                                adapter.addFrag(new DailyReport(), "আজকের রিপোর্ট");
                                adapter.addFrag(new MonthlyReport(), "মাসের রিপোর্ট");
                            }else {
                                adapter.addFrag(new ReportSummary(), "রিপোর্ট সামারি");
                                adapter.addFrag(new DailyReport(), "আজকের রিপোর্ট");
                                adapter.addFrag(new MonthlyReport(), "মাসের রিপোর্ট");
                            }

                            ViewPager vpPager = findViewById(R.id.viewpager);
                            // The adapter is set before setViewPager, because the tab layout
                            // builds its tabs from the pager's adapter.
                            vpPager.setAdapter(adapter);
                            SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
                            viewPagerTab.setViewPager(vpPager);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "" + error.getLocalizedMessage());
                progressView.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                // Connection failures and timeouts carry no network response
                if (response == null) {
                    return;
                }
                // Reached only when the server actually replied, so statusCode and data come from
                // a real HTTP response.
                String statusCode = String.valueOf(response.statusCode);
                String json = null;
                // The body is decoded as UTF-8 only when bytes are present; otherwise json stays
                // null.
                if (response.data != null) {
                    try {
                        json = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                // Sends an empty value when no token was saved.
                params.put("Authorization", getPreference("Token"));

                return params;
            }

        };
        // 30 seconds timeout and 0 retries, so exactly one attempt is made and the backoff
        // multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy
                (30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Linear search for the first case-insensitive id match in TempData.areaListMap. Returns ""
     * when nothing matches, for example an unknown id or an empty area list.
     */
    public String getAreaName(String areaID) {
        String areaName = "";
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            if (TempData.areaListMap.get(i).get("id").equalsIgnoreCase(areaID)) {
                areaName = TempData.areaListMap.get(i).get("name");
                break;
            }
        }

        return areaName;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void savePreference(String prefName, String prefValue) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefName, prefValue);
        // commit() writes synchronously before returning.
        editor.commit();
    }

    public String getPreference(String prefName) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" for a missing key, so the equalsIgnoreCase calls in LoadCollectors never see
        // null.
        return preferences.getString(prefName, "");
    }

}
