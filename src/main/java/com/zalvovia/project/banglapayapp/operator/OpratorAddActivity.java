/*
 * Presents a full-screen form for registering an operator and posts it to the server. onCreate
 * sets the window flags and layout, and ViewInitialization binds the fields and attaches the
 * submit handler. A click reads the trimmed text, builds a comma-joined role string from the
 * checkboxes and validates fields in a fixed order. Only when every check passes does it call
 * addManager, which POSTs the fields to Url.addOprator with an Authorization header taken from the
 * stored Token preference. While the request is in flight the spinner replaces the button, and
 * both callbacks restore them; a success response closes the activity.
 */
package com.zalvovia.project.banglapayapp.operator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OpratorAddActivity extends AppCompatActivity {

    ArrayList<String> task = new ArrayList<>();
    CheckBox chCustomerAdd, chAccount, chInventory;
    CircularProgressView progressView;
    Button btnSubmit;
    private EditText etUserName, etFatherName, etMobileNo, etEmail, etBariNo, etBariRoad, etPost,
            etThana, etDistrict, etNidNo, etRefName, etReferMobile, etLineRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so this has to stay ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The Up arrow enabled here is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.add_operator);

        ViewInitialization();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like Back, so the form closes without submitting.
        onBackPressed();
        return true;
    }

    public void ViewInitialization() {


        progressView = findViewById(R.id.progressView);

        chCustomerAdd = findViewById(R.id.chCustomerAdd);
        chAccount = findViewById(R.id.chAccount);
        chInventory = findViewById(R.id.chInventory);
        etUserName = findViewById(R.id.etUserName);
        etFatherName = findViewById(R.id.etFatherName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etBariNo = findViewById(R.id.etBariNo);
        etBariRoad = findViewById(R.id.etBariRoad);
        etPost = findViewById(R.id.etPost);
        etThana = findViewById(R.id.etThana);
        etDistrict = findViewById(R.id.etDistrict);
        etNidNo = findViewById(R.id.etNidNo);
        etRefName = findViewById(R.id.etRefName);
        etReferMobile = findViewById(R.id.etReferMobile);


        btnSubmit = findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String userName = etUserName.getText().toString().trim();
                String fatherName = etFatherName.getText().toString().trim();
                String mobileNo = etMobileNo.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String roadName = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String refMobile = etReferMobile.getText().toString().trim();

                // Tokens are appended in a fixed order. With Accounts and Inventory checked this
                // gives "ACCOUNTS,INVENTORY," and then "ACCOUNTS,INVENTORY" after the trim below,
                // the same tokens the list adapter matches.
                String roles = "";
                if (chCustomerAdd.isChecked()) {
                    roles = roles + "CUSTOMER_ADD,";
                }
                if (chAccount.isChecked()) {
                    roles = roles + "ACCOUNTS,";
                }
                if (chInventory.isChecked()) {
                    roles = roles + "INVENTORY,";
                }
                if (roles.length() > 0) {
                    roles = roles.substring(0, roles.length() - 1);
                }

                // The else-if chain stops at the first failure, so only one field shows an error
                // and takes focus at a time. Email is never checked and is sent as typed, possibly
                // empty.
                if (userName.isEmpty()) {
                    etUserName.setError("নাম লিখুন");
                    etUserName.requestFocus();
                } else if (fatherName.isEmpty()) {
                    etFatherName.setError("পিতার নাম লিখুন");
                    etFatherName.requestFocus();
                } else if (mobileNo.isEmpty() || mobileNo.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (bariNo.isEmpty()) {
                    etBariNo.setError("\u09ac\u09be\u09dc\u09c0 \u09a8\u0982/\u09ae\u09b9\u09b2\u09cd\u09b2\u09be \u09b2\u09bf\u0996\u09c1\u09a8");
                    etBariNo.requestFocus();
                } else if (roadName.isEmpty()) {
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
                } else if (nidNo.isEmpty()) {
                    etNidNo.setError("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a8\u0982 \u09b2\u09bf\u0996\u09c1\u09a8");
                    etNidNo.requestFocus();
                } else if (refName.isEmpty()) {
                    etRefName.setError("রেফারেন্সের নাম লিখুন");
                    etRefName.requestFocus();
                } else if (refMobile.isEmpty()) {
                    etReferMobile.setError("রেফারেন্সের মোবাইল নং লিখুন");
                    etReferMobile.requestFocus();
                } else if (roles.length() <= 0) {
                    Toast.makeText(OpratorAddActivity.this, "রুলস সিলেক্ট করুন!", Toast.LENGTH_SHORT).show();
                } else {
                    // The arguments are positional strings, so their order must match addManager's
                    // parameters; fatherName arrives there as houseOwner.
                    addManager(userName, fatherName, mobileNo, email, bariNo, roadName, post, thana, district, nidNo, refName, refMobile, roles);
                }
            }
        });
    }

    /**
     * The parameter names differ from the request keys: houseOwner is sent as houseOwnerName,
     * roadNo as area, and post as postalcode.
     */
    public void addManager(final String userName, final String houseOwner, final String mobileNo, final String email,
                           final String bariNo, final String roadNo, final String post, final String thana, final String district,
                           final String nidNO, final String refName, final String refMobile, final String roles) {

        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        // Hiding the button stops a second tap from queueing another request until one of the
        // callbacks makes it visible again.
        btnSubmit.setVisibility(View.INVISIBLE);

        // A new queue is created for every submission rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = Url.addOprator;
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("AddLineUsers:", response);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
                // A true status shows the server's msg and closes the form. A false status shows a
                // message only when data contains a mobile entry; any other false response shows
                // nothing.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(OpratorAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (jsonObject.getJSONObject("data").has("mobile")) {
                        Toast.makeText(OpratorAddActivity.this, jsonObject.getJSONObject("data").getString("mobile"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignored) {

                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same spinner and button restore as on success, so the form can be submitted
                // again after a failure.
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
                // no response at all on timeouts or lost connections
                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                // The status code and body only go to the log; no message is shown to the user.
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Volley form-encodes the map from getParams as the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", userName);
                params.put("houseOwnerName", houseOwner);
                params.put("mobile", mobileNo);
                params.put("email", email);
                params.put("house", bariNo);
                params.put("area", roadNo);
                params.put("thana", thana);
                params.put("postalcode", post);
                params.put("district", district);
                params.put("referenceName", refName);
                params.put("referenceMobile", refMobile);
                params.put("nidNUmber", nidNO);
                // The picture field is always sent as an empty string.
                params.put("proficePic", "");
                params.put("roles", roles);

                Log.e("PassData", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token is read when the request is built; if none is stored, getPreference's
                // empty default is sent.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // A 30 second timeout with zero retries means one attempt only, so Volley never resends
        // the registration after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        requestQueue.add(stringRequest);
    }


    // Shared Perference Manage...........................
    public void savePreference(String key, String value) {
        // Writes to the app's default preferences file, the same one getPreference reads. commit
        // writes synchronously, and its boolean result is ignored.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        // Returns an empty string when the key has never been saved.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(key, "");
    }

}
