/*
 * onCreate fetches the feeder list with the stored token, keeps the raw array in feeders and shows
 * one row per feeder. A tap at position i reads feeders at the same index, which lines up because
 * the labels are built in array order. A parsed copy of that entry goes to enter. enter writes the
 * feeder's fields into the default shared preferences, sets TempData.directAdmin and starts
 * AppSetupActivity without finishing this screen, so back returns here.
 */
package com.zalvovia.project.banglapayapp.super_admin;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * The admin's home: every feeder. Choosing one enters that feeder's account ("direct admin"): its
 * login is stored as a feeder login would be, setup loads its lists and ChartActivity forwards to
 * AdminActivity.
 */
public class FeederListActivity extends AppCompatActivity {

    /**
     * Empty until the response arrives; before then the list has no adapter and so no rows to tap.
     */
    JSONArray feeders = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        ListView listView = findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // Parsing the string form builds a separate object, so removing the token in enter
                // leaves the entry in feeders intact.
                enter(new JSONObject(feeders.getString(position)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // Errors are only logged; concatenating with "" turns a null message into the text "null".
        StringRequest request = new StringRequest(Request.Method.GET, Url.getFeeders, response -> {
            try {
                feeders = new JSONObject(response).getJSONArray("data");
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < feeders.length(); i++) {
                    // Row label: company A and name B show as "A (B)".
                    names.add(feeders.getJSONObject(i).getString("company") + " (" + feeders.getJSONObject(i).getString("name") + ")");
                }
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Log.e("FeederList", "" + error.getMessage())) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", getPreference("Token"));
            }
        };
        // Thirty-second timeout, no retries, default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    /** Stores the feeder's login as LoginActivity.saveLoginInfo does for a feeder, then runs setup. */
    private void enter(JSONObject feeder) throws JSONException {
        // remove returns the token and drops it from the object, so the Profile and feederProfile
        // values saved below hold no token.
        savePreference("Token", feeder.remove("token").toString());
        // Each call commits at once. If a later getString throws, the keys before it are already
        // stored and setup is not started.
        savePreference("Mobile", feeder.getString("mobile"));
        savePreference("ID", feeder.getString("userID"));
        savePreference("Type", "feeder");
        savePreference("Profile", feeder.toString());
        // managerId and managerID are separate keys: the first gets managerID, the second gets
        // managerUserID.
        savePreference("managerId", feeder.getString("managerID"));
        savePreference("Feeder", feeder.getString("userID"));
        savePreference("FeederID", feeder.getString("feederID"));
        savePreference("billCollectionType", feeder.getString("billCollectionType"));
        savePreference("feederType", feeder.getString("feederType"));
        savePreference("FeederAddress", feeder.getJSONObject("address").toString());
        savePreference("managerID", feeder.getString("managerUserID"));
        savePreference("feederProfile", feeder.toString());
        savePreference("collectorBillCollection", feeder.getString("collectorBillCollection"));
        // Set before setup starts, so the flag is already in place when AppSetupActivity runs.
        TempData.directAdmin = true;
        startActivity(new Intent(this, AppSetupActivity.class));
    }

    public void savePreference(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).commit();
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
