/*
 * onCreate binds the fields, locks the mobile field and starts GetProfile, which fills the form
 * from the server asynchronously. The submit button validates the trimmed fields and passes them
 * to UpdateManager, which sends them as form parameters. progress_view and btnSubmit are shared by
 * both requests to signal that one is pending. Both requests carry the stored token as the
 * Authorization header. A successful update replaces the cached Profile preference with the
 * server's returned data before Profile is opened and this screen finishes.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where a manager edits their profile. It loads the current values with a GET and submits
 * changes with a PUT, as ProfileUpdateCollector does for a collector.
 */
public class ProfileUpdateManager extends AppCompatActivity {

    CircularProgressView progress_view;
    /**
     * GetProfile fills every field from data and data.address. All fields except etEmail must be
     * non-empty to submit, and the mobile field must be exactly 11 characters.
     */
    private EditText etManagerName, etMobileNo, etEmail, etBariNo, etBariRoad,
            etPost, etThana, etDistrict;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_manager);
        getSupportActionBar().setTitle("প্রোফাইল আপডেট");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ViewInitialization();
        // The mobile number is the login: shown, not edited.
        etMobileNo.setEnabled(false);
        etMobileNo.setFocusable(false);
        // Runs before the listener is set, but its response arrives later; a tap before then sees
        // empty fields and fails the mobile check.
        GetProfile();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etManagerName.getText().toString().trim();
                String mobile = etMobileNo.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String roadNo = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                // The first empty field, in form order, gets the error and focus. Email is optional.
                if (name.isEmpty()) {
                    etManagerName.setError("নাম লিখুন");
                    etManagerName.requestFocus();
                } else if (mobile.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (bariNo.isEmpty()) {
                    etBariNo.setError("বা\u09dcী নং/মহল্লা লিখুন");
                    etBariNo.requestFocus();
                } else if (roadNo.isEmpty()) {
                    etBariRoad.setError("রোড নং/গ্রাম লিখুন");
                    etBariRoad.requestFocus();
                } else if (post.isEmpty()) {
                    etPost.setError("পোস্ট অফিস লিখুন");
                    etPost.requestFocus();
                } else if (thana.isEmpty()) {
                    etThana.setError("থানা/উপজেলা লিখুন");
                    etThana.requestFocus();
                } else if (district.isEmpty()) {
                    etDistrict.setError("জেলা লিখুন");
                    etDistrict.requestFocus();
                } else {
                    // Email is sent trimmed, even when it is empty.
                    UpdateManager(name, mobile, etEmail.getText().toString().trim(), bariNo, roadNo, post, thana, district);
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Sends the validated form. On success it caches the returned profile and moves to Profile.
     */
    public void UpdateManager(final String userName, final String phone, final String email,
                              final String bariNo, final String roadNo, final String post,
                              final String thana, final String district) {

        progress_view.setVisibility(View.VISIBLE);
        // Hiding the button blocks a second submit until the response or the error handler
        // restores it.
        btnSubmit.setVisibility(View.GONE);
        RequestQueue queue = Volley.newRequestQueue(this);
        // getParams below supplies the form body of this PUT and getHeaders supplies the token.
        StringRequest sr = new StringRequest(Request.Method.PUT, Url.updateProfileManager, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a true status saves the new data; a false one shows a fixed message
                    // instead of the server's msg.
                    if (jsonObject.getBoolean("status")) {
                        // savePreference uses commit, which writes synchronously, so the new value
                        // is stored before startActivity runs.
                        savePreference("Profile", jsonObject.getJSONObject("data").toString());
                        Toast.makeText(ProfileUpdateManager.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(ProfileUpdateManager.this, Profile.class));
                        finish();
                    } else {
                        Toast.makeText(ProfileUpdateManager.this, "Something wrong!!", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks status, data or msg, ends here with no
                    // message and the screen left open.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors restore the button without any message.
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // "area" carries the road/village field; a manager's post office is "postalcode".
                params.put("mobile", phone);
                params.put("email", email);
                params.put("name", userName);
                params.put("house", bariNo);
                params.put("area", roadNo);
                params.put("thana", thana);
                params.put("district", district);
                params.put("postalcode", post);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // Thirty-second timeout and no retries, so a slow update is not sent twice.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(sr);
    }

    /**
     * Fills the form from the manager's own record. On error it only hides the progress view.
     */
    private void GetProfile() {
        progress_view.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.currentManager, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // INVISIBLE keeps the spinner's space in the layout, unlike the GONE used after an
                // update.
                progress_view.setVisibility(View.INVISIBLE);
                try {
                    // Fields are filled in order, and getString throws on a missing key. That
                    // leaves the fields before it filled and the later ones empty.
                    JSONObject dataObject = new JSONObject(response).getJSONObject("data");
                    etManagerName.setText(dataObject.getString("name"));
                    etMobileNo.setText(dataObject.getString("mobile"));
                    etEmail.setText(dataObject.getString("email"));

                    JSONObject addressObject = dataObject.getJSONObject("address");
                    etBariNo.setText(addressObject.getString("house"));
                    etBariRoad.setText(addressObject.getString("area"));
                    etThana.setText(addressObject.getString("thana"));
                    etDistrict.setText(addressObject.getString("district"));
                    // optString yields an empty string when postalcode is absent, so this is the
                    // only key here whose absence does not stop the filling.
                    etPost.setText(addressObject.optString("postalcode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // No retry policy is set on this GET, so Volley's default applies.
        requestQueue.add(stringRequest);
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout, and before
     * anything touches the fields.
     */
    private void ViewInitialization() {
        progress_view = findViewById(R.id.progress_view);
        btnSubmit = findViewById(R.id.btnSubmit);
        etManagerName = findViewById(R.id.etManagerName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etBariNo = findViewById(R.id.etBariNo);
        etBariRoad = findViewById(R.id.etBariRoad);
        etPost = findViewById(R.id.etPost);
        etThana = findViewById(R.id.etThana);
        etDistrict = findViewById(R.id.etDistrict);
    }

    /**
     * commit writes synchronously and returns a success flag, which callers here do not check.
     */
    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key was never saved.
     */
    public String getPreference(String key) {
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        return myPref.getString(key, "");
    }
}
