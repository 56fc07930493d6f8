/*
 * Screen for choosing and submitting a collector's areas. onCreate shows TempData.collectorName
 * and lists TempData.areaListMap through AdapterForAreaAssign, whose checkboxes fill
 * TempData.AssignAreas. The submit button sends those ids, joined with commas, in a PUT to
 * Url.assignAreasToCollector plus TempData.collectorID, with the stored token. On success the
 * returned assignedAreas array is written into the matching entry of TempData.collectorListMap and
 * the screen closes. The list is rebuilt after every successful reply.
 */
package com.zalvovia.project.banglapayapp.area;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class AreaAssignctivity extends AppCompatActivity {

    TextView collectorName;
    Button btnSubmit;
    CircularProgressView progressView;

    ListView listView1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the theme supplies an action bar; without one getSupportActionBar returns null
        // and this line throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.area_assign);

        Log.e("Assign", TempData.AssignAreas.toString());

        // Must run before the setText below, because it is what assigns collectorName.
        viewInitialization();

        collectorName.setText(TempData.collectorName);
        LoadArea();
    }
    private void viewInitialization(){
        collectorName=findViewById(R.id.txtCollector);
        btnSubmit=findViewById(R.id.btnSubmit);
        progressView = findViewById(R.id.progressView);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SelectedArea",TempData.AssignAreas.toString());
                assignAreaToCollector();
            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void assignAreaToCollector(){

        // The spinner is hidden again in both the success and the error listener.
        progressView.setVisibility(View.VISIBLE);

        // A new request queue is created for each submission.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, Url.assignAreasToCollector+TempData.collectorID,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("CollectorAssignArea",response);
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);
                        JSONObject object;
                        String obj="";
                        try {
                            // Expects a reply shaped as {"data":{"assignedAreas":[...]}}. A
                            // missing key or a non-JSON body throws JSONException, which is only
                            // printed, so the collector is not updated and the screen stays open.
                            object = new JSONObject(response);
                            JSONObject d = object.getJSONObject("data");
                            JSONArray arr = d.getJSONArray("assignedAreas");
                            obj=arr.toString();
                            updateCollector(obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs whether or not parsing succeeded. After updateCollector has called
                        // finish, the list is still rebuilt on the finishing activity.
                        LoadArea();

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError errorResponse) {
                Log.d("Error.Response", String.valueOf(errorResponse.getLocalizedMessage()));
                progressView.stopAnimation();
                progressView.setVisibility(View.GONE);
                // A timeout or lost connection gives no networkResponse, so only the spinner is
                // cleared.
                if (errorResponse.networkResponse == null) {
                    return;
                }
                int statuscode=errorResponse.networkResponse.statusCode;
                if (errorResponse.networkResponse.data != null){
                    String jsonError = "";
                    try {
                        jsonError = new String(errorResponse.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Joins ids with commas and no trailing comma; for example ["5","9","12"] gives
                // "5,9,12".
                String str="";
                for (int i=0;i<TempData.AssignAreas.size();i++){
                    if (i==TempData.AssignAreas.size()-1){
                        str=str+ TempData.AssignAreas.get(i);
                    }else {
                        str=str+ TempData.AssignAreas.get(i)+",";
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                // An empty selection is sent as the literal "blank", not as an empty value.
                if (str.equalsIgnoreCase("")){
                    params.put("assignedAreas","blank");
                }else {
                    params.put("assignedAreas", str);
                }

                Log.e("Param", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // 30-second timeout and zero retries, so the PUT is not sent again automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Stores the array's JSON text under "assignedAreas" in each entry whose id matches
     * collectorID, ignoring case, and calls finish there. If nothing matches, the screen stays
     * open.
     */
    public void updateCollector(String areaStr){
        for (int i=0;i<TempData.collectorListMap.size();i++){
            if (TempData.collectorListMap.get(i).get("id")
                    .equalsIgnoreCase(TempData.collectorID)){
                TempData.collectorListMap.get(i).put("assignedAreas",areaStr);
                AreaAssignctivity.this.finish();
            }
        }
    }

    private void LoadArea(){
        // A new adapter is built over the shared TempData.areaListMap on each call, so every row
        // re-reads AssignAreas and alreadyAssigned.
        listView1 = findViewById(R.id.listView1);
        AdapterForAreaAssign adapterForArea=new AdapterForAreaAssign(TempData.areaListMap,getApplicationContext());
        listView1.setAdapter(adapterForArea);
    }

    public void savePreference(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent, so a missing token becomes an empty Authorization header.
     */
    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString(key, "");
    }
}
