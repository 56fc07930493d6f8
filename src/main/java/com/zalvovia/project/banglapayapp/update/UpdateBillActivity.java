/*
 * onCreate fills the name, id and current bill from TempData.userProfile, and the submit button
 * sends the typed amount to updateBill. On a true status, updateBill writes the amount into every
 * cached entry whose id matches and makes that entry the current profile. It then saves the whole
 * list as JSON under a key chosen by the stored user type. The server's msg is shown whether or
 * not status is true.
 */
package com.zalvovia.project.banglapayapp.update;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for changing the current bill (nextBill) of the customer held in TempData.userProfile. The
 * new amount is sent to the server and written back into the cached user list.
 */
public class UpdateBillActivity extends AppCompatActivity {

    TextView txtName, txtId;
    EditText etPreviousAmount, etCurrentAmount;
    CircularProgressView progressView;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_bill);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtName = findViewById(R.id.txtName);
        txtId = findViewById(R.id.txtId);
        etPreviousAmount = findViewById(R.id.etPreviousAmount);
        etCurrentAmount = findViewById(R.id.etCurrentAmount);
        progressView = findViewById(R.id.progressView);
        btnSubmit = findViewById(R.id.btnSubmit);

        txtName.setText(TempData.userProfile.get("name"));
        txtId.setText(TempData.userProfile.get("customerID"));
        // Shown for reference only; a submit reads just etCurrentAmount.
        etPreviousAmount.setText(TempData.userProfile.get("nextBill"));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, without trimming, so any non-empty text, even spaces,
                // is sent as the bill.
                if (etCurrentAmount.getText().toString().isEmpty()) {
                    etCurrentAmount.setError("এমাউন্ট লিখুন!");
                    etCurrentAmount.requestFocus();
                } else {
                    updateBill(etCurrentAmount.getText().toString());
                }
            }
        });
    }

    /**
     * Sends a PUT to Url.updateBill plus the profile id. On success the cached entry with the same
     * id gets the new bill, the list is saved and the screen closes.
     */
    public void updateBill(final String bill) {
        progressView.setVisibility(View.VISIBLE);
        // The profile id is appended directly to the URL: an id of 42 requests Url.updateBill
        // followed by 42.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, Url.updateBill + TempData.userProfile.get("id"), response -> {
            progressView.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                if (jsonObject.getBoolean("status")) {
                    for (int i = 0; i < TempData.UserList.size(); i++) {
                        // Ids compare case-insensitively; if several entries match, userProfile
                        // ends up as the last of them.
                        if (TempData.UserList.get(i).get("id").equalsIgnoreCase(TempData.userProfile.get("id"))) {
                            TempData.UserList.get(i).put("nextBill", bill);
                            // Pointing userProfile at the list entry makes both share one map, so
                            // a later change to either shows in the other.
                            TempData.userProfile = TempData.UserList.get(i);
                        }
                    }
                    // Type manager saves to ManagerUserList; any other value, an empty one
                    // included, saves to FeederUserList.
                    saveArrayList(TempData.UserList, getPreference("Type").equalsIgnoreCase("manager") ? "ManagerUserList" : "FeederUserList");
                    finish();
                }
            } catch (JSONException e) {
                // A reply that is not JSON, or lacks msg or a boolean status, ends here with the
                // list untouched and the screen still open.
                e.printStackTrace();
            }
        }, error -> progressView.setVisibility(View.GONE)) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("nextBill", bill);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // No retry policy is set, so Volley's default applies; the queue is built on the
        // application context.
        Volley.newRequestQueue(getApplicationContext()).add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    /**
     * Gson writes the list as a JSON array of string maps, and apply saves it in the background.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, new Gson().toJson(list));
        editor.apply();
    }
}
