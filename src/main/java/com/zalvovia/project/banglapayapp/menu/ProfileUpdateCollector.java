/*
 * Lets a collector load and edit their profile. On create it binds the form, locks the mobile
 * field and sends an authorized GET whose JSON "data" object fills the fields. Submit checks the
 * fields in a fixed order, stops at the first empty or malformed one, and then hands the trimmed
 * values to UpdateCollector, which sends them in a PUT. On success the returned data is stored
 * under "Profile" in the default shared preferences and the Profile screen opens. Each request
 * reads the "Token" preference for its Authorization header.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateCollector extends AppCompatActivity {

    /**
     * Shown while a request is in flight; UpdateCollector hides btnSubmit at the same time so the
     * form cannot be sent twice, but GetProfile leaves the button visible.
     */
    CircularProgressView progress_view;
    private EditText etCollectorName, etMobileNo, etEmail, etBariNo, etBariRoad,
            etPost, etThana, etDistrict;
    Button btnSubmit;
    CircleImageView profile_image;
    String photo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_collector);
        getSupportActionBar().setTitle("প্রোফাইল আপডেট");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Must run before any field is touched, since every later step dereferences the views
        // bound here.
        ViewInitialization();
        etMobileNo.setEnabled(false);
        etMobileNo.setFocusable(false);
        // Asynchronous: Volley delivers the response later on the main thread, so the server
        // values overwrite the "01" placeholder set further down.
        GetProfile();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etCollectorName.getText().toString().trim();
                String mobile = etMobileNo.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String roadNo = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                etMobileNo.setEnabled(false);
                etMobileNo.setFocusable(false);
                // Only the first failing field gets an error and focus; fields after it are not
                // checked until it is fixed.
                if (name.isEmpty()) {
                    etCollectorName.setError("নাম লিখুন");
                    etCollectorName.requestFocus();
                    return;
                } else if (mobile.isEmpty() || mobile.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                    return;
                } else if (email.isEmpty()) {
                    etEmail.setError("ইমেইল লিখুন");
                    etEmail.requestFocus();
                    return;
                } else if (bariNo.isEmpty())
                {
                    etBariNo.setError("বা\u09dcী নং/মহল্লা লিখুন");
                    etBariNo.requestFocus();
                    return;
                } else if (roadNo.isEmpty())
                {
                    etBariRoad.setError("রোড নং/গ্রাম লিখুন");
                    etBariRoad.requestFocus();
                    return;
                }
                else if (post.isEmpty())
                {
                    etPost.setError("পোস্ট অফিস লিখুন");
                    etPost.requestFocus();
                    return;
                }
                else if (thana.isEmpty())
                {
                    etThana.setError("থানা/উপজেলা লিখুন");
                    etThana.requestFocus();
                    return;
                }
                else if (district.isEmpty())
                {
                    etDistrict.setError("জেলা লিখুন");
                    etDistrict.requestFocus();
                    return;
                }
                else {
                    UpdateCollector(name, mobile, email, bariNo, roadNo, post, thana, district);
                }
            }
        });
        // Seeds the prefix and moves the cursor to the end so typing appends after "01".
        etMobileNo.setText("01");
        Selection.setSelection(etMobileNo.getText(), etMobileNo.getText().length());
        // Keep the "01" prefix in the mobile number field
        etMobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit that removes the leading "01" replaces the whole text with just "01",
                // so a profile mobile value that does not start with "01" is also reset here.
                if (!s.toString().startsWith("01")) {
                    etMobileNo.setText("01");
                    Selection.setSelection(etMobileNo.getText(), etMobileNo.getText().length());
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
     * Parameters arrive already trimmed and validated by the submit handler; phone is the
     * read-only field value.
     */
    public void UpdateCollector(final String userName,final String phone,
                                final String email,final String bariNo,
                                final String roadNo,final String post,
                                final String thana, final String district) {

        progress_view.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);
        // A new queue is created per call rather than shared across requests.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.PUT,
                Url.updateProfileCollector, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread, so the views can be changed directly; the button is
                // restored before parsing so a bad response still leaves the form usable.
                Log.e("Response", response);
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    // Only a true "status" reaches the success path; a false status shows a
                    // generic toast and keeps the user on the form.
                    if (status) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        // Stores the server's copy of the profile, not the submitted fields, as a
                        // JSON string.
                        savePreference("Profile", dataObject.toString());
                        Toast.makeText(ProfileUpdateCollector.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(ProfileUpdateCollector.this, Profile.class);
                        startActivity(intent);
                        // Closes this screen so going back from Profile does not return to the
                        // edit form.
                        finish();
                    } else {
                        Toast.makeText(ProfileUpdateCollector.this, "Something wrong!!", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                // No response at all, for example a timeout or lost connection, only restores the
                // button, with no message to the user.
                if (error.networkResponse == null) {
                    return;
                }
                String statusCode = String.valueOf(error.networkResponse.statusCode);
                Log.e("statusCode", statusCode.toString());
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("mobile", phone);
                params.put("email", email);
                params.put("name", userName);
                params.put("house", bariNo);
                params.put("area", roadNo);
                params.put("thana", thana);
                params.put("district", district);
                params.put("postalCode", post);

                Log.e("POST OFFICE", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // Sends whatever string was saved under "Token"; if none was saved, the header
                // value is the empty string.
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // Waits 30000 ms and makes no retries (0), so a slow server yields one error callback and
        // the request is never resent.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(sr);
    }

    private void GetProfile() {
        progress_view.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCurrentCollector, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // INVISIBLE keeps the spinner's layout space, unlike UpdateCollector, which uses
                // GONE.
                progress_view.setVisibility(View.INVISIBLE);
                Log.e("CollectorProfile", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("GEt Feeder response", response);
                    // "data", "address" and every field except "postalCode" are required. A
                    // missing key throws JSONException, which is caught, so fields already set
                    // keep their values and the remaining ones stay unfilled.
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    etCollectorName.setText(dataObject.getString("name"));
                    etMobileNo.setText(dataObject.getString("mobile"));
                    etEmail.setText(dataObject.getString("email"));

                    JSONObject addressObject = dataObject.getJSONObject("address");
                    etBariNo.setText(addressObject.getString("house"));
                    etBariRoad.setText(addressObject.getString("area"));
                    etThana.setText(addressObject.getString("thana"));
                    etDistrict.setText(addressObject.getString("district"));
                    // "postalCode" is optional; when it is absent the field is cleared instead of
                    // being left with its previous text.
                    if(addressObject.has("postalCode")){
                        etPost.setText(addressObject.getString("postalCode"));
                    }else{
                        etPost.setText("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load only hides the spinner; the form stays empty apart from the "01"
                // prefix and can still be submitted.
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
        requestQueue.add(stringRequest);
    }

    private void ViewInitialization() {
        // Every id must exist in edit_profile_collector, or the field stays null and the first use
        // in onCreate throws.
        progress_view = findViewById(R.id.progress_view);
        btnSubmit = findViewById(R.id.btnSubmit);
        etCollectorName = findViewById(R.id.etCollectorName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etBariNo = findViewById(R.id.etBariNo);
        etBariRoad = findViewById(R.id.etBariRoad);
        etPost = findViewById(R.id.etPost);
        etThana = findViewById(R.id.etThana);
        etDistrict = findViewById(R.id.etDistrict);
        profile_image = findViewById(R.id.profile_image);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before the next activity starts.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns the empty string for a missing key, never null.
        return myPref.getString(key, "");
    }

}
