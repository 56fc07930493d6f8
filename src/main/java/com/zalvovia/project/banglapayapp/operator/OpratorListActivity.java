/*
 * onCreate requests the operator list with the stored token and flattens each operator into a map
 * of name, mobile and roles. It attaches the adapter only after the loop, so the list stays empty
 * until the response is parsed. A failed request leaves the list empty and shows no message.
 */
package com.zalvovia.project.banglapayapp.operator;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The feeder's operators from Url.getOprators, shown by OpratorAdapter (name, mobile, roles). */
public class OpratorListActivity extends AppCompatActivity {

    /**
     * Filled only by the response handler; OpratorAdapter receives this same list.
     */
    ArrayList<HashMap<String, String>> operatorList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.collector_list);
        ListView listView1 = findViewById(R.id.listView1);
        // Inside the lambda, this is the activity, so the adapter below receives the activity as
        // its context.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getOprators, response -> {
            try {
                // A JSON error at any operator stops the loop. Operators already added stay in the
                // list, but no adapter is set, since setAdapter comes after the loop.
                JSONArray operators = new JSONObject(response).getJSONArray("data");
                for (int i = 0; i < operators.length(); i++) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", operators.getJSONObject(i).getString("name"));
                    map.put("mobile", operators.getJSONObject(i).getString("mobile"));
                    // the adapter tests the roles by substring, on the array's text
                    map.put("roles", operators.getJSONObject(i).getJSONArray("roles").toString());
                    operatorList.add(map);
                }
                listView1.setAdapter(new OpratorAdapter(operatorList, this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The token saved at login, or an empty string when none is stored.
                headers.put("Authorization", PreferenceManager.getDefaultSharedPreferences(OpratorListActivity.this).getString("Token", ""));
                return headers;
            }
        };
        // Thirty-second timeout, no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        Volley.newRequestQueue(this).add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
