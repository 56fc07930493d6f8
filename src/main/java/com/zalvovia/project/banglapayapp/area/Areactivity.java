/*
 * Lists the service areas held in TempData.areaListMap and, when the stored user Type is "feeder",
 * lets the user add a new one. A new name is checked against TempData.areaList, then sent by a
 * form POST to Url.addArea with the stored token as the Authorization header. On a true status the
 * reply's data.areas array replaces both shared TempData lists, and LoadArea puts a fresh
 * AdapterForArea over areaListMap. The progress view and the submit button are swapped while a
 * request is in flight.
 */
package com.zalvovia.project.banglapayapp.area;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Areactivity extends AppCompatActivity {

    EditText etArea;
    Button btnSubmit ;
    ListView listView1;
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.area);

        etArea       = findViewById(R.id.etArea);
        btnSubmit    = findViewById(R.id.btnSubmit);

        // getPreference returns "" for a missing key, so users with no stored Type also lose the
        // input field and button; the match ignores case.
        if (!getPreference("Type").equalsIgnoreCase("feeder")){
            etArea.setVisibility(View.GONE);
            btnSubmit.setVisibility(View.GONE);
        }


        progressView = findViewById(R.id.progressView);


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check counts spaces, so a name of only spaces passes here; the
                // duplicate check below compares the trimmed text, but addArea receives the
                // untrimmed text.
                if ( etArea.getText().toString().length() >0) {
                    // The name must equal an entry of the list, the "সকল এরিয়া" entry included.
                    if (TempData.areaList.contains(etArea.getText().toString().trim())){
                        etArea.requestFocus();
                        etArea.setError("এই নামে এরিয়া আছে!");
                    } else {
                        addArea(etArea.getText().toString());
                        // The field is cleared as soon as the request is queued, before the server
                        // answers, so a failed add leaves it empty.
                        etArea.setText("");
                    }
                } else {
                    etArea.requestFocus();
                    etArea.setError("এরিয়া লিখুন");
                }
            }
        });

        // onResume also runs right after onCreate, so the list is bound twice when the screen
        // opens.
        LoadArea();
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    protected void onResume() {
        // Rebinding here shows any changes made to TempData.areaListMap while this screen was in
        // the background.
        LoadArea();
        super.onResume();
    }

    /**
     * Builds a new RequestQueue on each call; the response and error listeners are the only places
     * that bring the submit button back.
     */
    public void addArea(final String areaName) {
        progressView.setVisibility(View.VISIBLE);
        // Hiding the button while the request is in flight keeps a second tap from sending the
        // same name again.
        btnSubmit.setVisibility(View.INVISIBLE);
        progressView.startAnimation();
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url.addArea, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                progressView.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // A missing or non-boolean status throws JSONException into the catch below;
                    // the button has already been restored by then.
                    boolean status = jsonObject.getBoolean("status");
                    if(status){
                        // Both lists are cleared and rebuilt together so they stay aligned with an
                        // offset of one: areaList starts with the fixed all-areas entry. For
                        // example, two areas in the reply give areaListMap size 2 and areaList
                        // size 3, and areaList index 1 matches areaListMap index 0.
                        TempData.areaListMap.clear();
                        TempData.areaList.clear();
                        TempData.areaList.add("সকল এরিয়া");
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("areas");
                        for (int i=0; i < jsonArray.length(); i++){
                            JSONObject jsonData = jsonArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<>();
                            map.put("id",jsonData.getString("_id"));
                            map.put("name",jsonData.getString("name"));
                            TempData.areaListMap.add(map);
                            TempData.areaList.add(jsonData.getString("name"));
                        }
                        // Rebinds the adapter so the list shows the rebuilt map list.
                        LoadArea();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network or HTTP failure both TempData lists stay as they were; only the UI
                // is reset.
                Log.d("Error.Response", error.toString());
                progressView.setVisibility(View.GONE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }
        ) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("name",areaName);
                return params;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is sent as stored, with no prefix; it is "" when no token was saved.
                params.put("Authorization", getPreference("Token"));
                return params;
            }

        };
        // A 30-second timeout with zero retries means a timed-out POST is not sent again, so the
        // same area is not added twice by retrying.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);
    }

    /**
     * Creates a new AdapterForArea on each call over the shared TempData.areaListMap list, and
     * hides the progress view.
     */
    private  void LoadArea(){
        progressView.setVisibility(View.INVISIBLE);
        listView1 = findViewById(R.id.listView1);
        AdapterForArea adapterForArea = new AdapterForArea(TempData.areaListMap, Areactivity.this);
        listView1.setAdapter(adapterForArea);


    }

    public void savePreference(String key, String data){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key,data);
        // commit writes synchronously and blocks the calling thread until the value is stored.
        editor.commit();
    }
    public String getPreference(String key){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Returns "" when the key has never been saved, so callers can compare the result without
        // a null check.
        return sharedPreferences.getString(key, "");
    }

}
