/*
 * Collects a new manager's personal, address and reference details from a form and posts them as
 * form fields to the add-manager URL, authorised by a token read from default shared preferences.
 * onCreate builds the window and calls ViewInitialization, which binds the views and wires the
 * submit button. The button's listener validates the fields in a fixed order and only then calls
 * addManager, which swaps the button for a spinner until a response or error arrives. On success
 * it writes "Logged" as "No" and moves to LoginActivity; pressing back writes the same value
 * before the activity closes.
 */
package com.zalvovia.project.banglapayapp.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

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
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ManagerAddActivity extends AppCompatActivity {

    /**
     * Bound once in ViewInitialization; the submit listener reads each field's trimmed text on
     * every click, so a value of only spaces counts as empty.
     */
    private EditText etUserName, etFatherName, etMobileNo, etEmail, etBariNo, etBariRoad,etPost,
            etThana,etDistrict, etNidNo, etRefName, etReferMobile;

    /**
     * Hidden while a request is in flight and shown again in both the response and error
     * callbacks, which keeps a second submission from starting meanwhile.
     */
    Button btnSubmit;

    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, so this step and the
        // fullscreen flags come first and the layout is inflated afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.add_manager);
        ViewInitialization();
    }

    @Override
    public boolean onSupportNavigateUp(){
        // The toolbar's up arrow goes through onBackPressed, so it also writes the logged-out flag
        // before closing.
        onBackPressed();
        return true;
    }

    public void ViewInitialization() {

        progressView = findViewById(R.id.progressView);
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

        // Checks run top to bottom and stop at the first failure: that field gets a Bengali error
        // text and focus, and nothing is sent. Email is the only field never checked, so it may go
        // out empty.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userName = etUserName.getText().toString().trim();
                String fatherName = etFatherName.getText().toString().trim();
                String mobileNo = etMobileNo.getText().toString().trim();
                String email = etEmail.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String bariRoad = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String referMobile = etReferMobile.getText().toString().trim();

                if (userName.isEmpty()){
                    etUserName.setError("নাম লিখুন");
                    etUserName.requestFocus();

                }else if (fatherName.isEmpty()){
                    etFatherName.setError("পিতার নাম লিখুন");
                    etFatherName.requestFocus();

                }else if (mobileNo.isEmpty() || mobileNo.length() !=11){
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();


                }else if (bariNo.isEmpty()){
                    etBariNo.setError("বাড়ী নং/মহল্লা লিখুন");
                    etBariNo.requestFocus();

                }else if (bariRoad.isEmpty()){
                    etBariRoad.setError("রোড নং/গ্রাম লিখুন");
                    etBariRoad.requestFocus();

                }else if (post.isEmpty()){
                    etPost.setError("পোস্ট অফিস লিখুন");
                    etPost.requestFocus();

                }else if (thana.isEmpty()){
                    etThana.setError("থানা/উপজেলা লিখুন");
                    etThana.requestFocus();
                }else if (district.isEmpty()){
                    etDistrict.setError("জেলা লিখুন");
                    etDistrict.requestFocus();
                }else if (nidNo.isEmpty()){
                    etNidNo.setError("জাতীয় পরিচয়পত্র নং লিখুন");
                    etNidNo.requestFocus();

                }else if (refName.isEmpty()){
                    etRefName.setError("রেফারেন্সের নাম লিখুন");
                    etRefName.requestFocus();

                }else if (referMobile.isEmpty()){
                    etReferMobile.setError("রেফারেন্সের মোবাইল নং লিখুন");
                    etReferMobile.requestFocus();
                }
                else {
                    // Reached only when every required field is non-empty and the mobile number
                    // has 11 characters.
                    addManager(userName,fatherName,mobileNo,email,bariNo,bariRoad,post,thana,district,nidNo,refName,referMobile);
                }

            }
        });

    }

    public void addManager(final String userName, final String father,final String phone,final String email,final String bariNo,final String roadNo,
                           final String post,final String thana,final String district, final String nidNo,final String refName, final String referMobile){
        // The spinner replaces the button for the duration of the request; both callbacks undo
        // this before doing anything else.
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        btnSubmit.setVisibility(View.INVISIBLE);

        // A new request queue is created on each submission rather than shared across calls.
        final RequestQueue queue = Volley.newRequestQueue(ManagerAddActivity.this);
        final StringRequest request = new StringRequest(Request.Method.POST, Url.addManager,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AddLineUsers:", response);
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        btnSubmit.setVisibility(View.VISIBLE);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.getBoolean("status")){
                                Toast.makeText(ManagerAddActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Written with commit, which saves synchronously, so the flag is
                                // stored before LoginActivity starts.
                                savePreference("Logged", "No");

                                Intent intent = new Intent(ManagerAddActivity.this,LoginActivity.class);
                                startActivity(intent);
                                // finishAffinity finishes this activity and those below it in the
                                // task with the same affinity, leaving the newly started login
                                // screen.
                                finishAffinity();

                            }else {
                                // On a false status only a "mobile" message inside "data" is
                                // shown; other rejection reasons produce no toast.
                                if (object.getJSONObject("data").has("mobile")){
                                    Toast.makeText(ManagerAddActivity.this, object.getJSONObject("data").getString("mobile"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }catch (Exception e){
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.INVISIBLE);
                        progressView.stopAnimation();
                        btnSubmit.setVisibility(View.VISIBLE);

                        NetworkResponse response = error.networkResponse;
                        // No response at all on timeouts or missing connectivity
                        if (response != null) {
                            // Only logs the HTTP status and body; the user gets no toast here,
                            // just the button back.
                            String statusCode = String.valueOf(response.statusCode);
                            Log.e("statusCode", statusCode);
                            if (response.data != null) {
                                try {
                                    // Bytes are decoded as UTF-8 for logging, whatever charset the
                                    // server declared.
                                    String res = new String(response.data, "UTF-8");
                                    Log.e("body",res);

                                } catch (UnsupportedEncodingException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", userName);
                params.put("houseOwnerName", father);
                params.put("mobile", phone);
                params.put("email", email);
                params.put("house", bariNo);
                params.put("area", roadNo);
                params.put("thana", thana);
                params.put("postalcode", post);
                params.put("district", district);
                params.put("referenceName", refName);
                params.put("referenceMobile", referMobile);
                params.put("nidNUmber", nidNo);
                params.put("proficePic", "");
                Log.e("PassData", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // Reads the stored "Token" on each request; with no token saved the header carries
                // an empty string.
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };

        // Timeout of 30000 ms with zero retries, so a slow server gets a single 30-second attempt
        // before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Writes to the app's default shared preferences, the same store getPreference reads, so the
     * "Token" and "Logged" keys are shared with any other code using that store.
     */
    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ManagerAddActivity.this).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        // Returns an empty string rather than null when the key was never saved.
        return PreferenceManager.getDefaultSharedPreferences(ManagerAddActivity.this).getString(key, "");
    }

    @Override
    public void onBackPressed() {
        // Back navigation marks the user as logged out before closing this screen and the
        // activities below it with the same affinity.
        savePreference("Logged", "No");
        finishAffinity();
        super.onBackPressed();
    }

    /**
     * Builds a non-cancelable dialog themed with myDialog; only "Yes" closes the activities, while
     * "No" just dismisses it.
     */
    public void ExitDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ManagerAddActivity.this, R.style.myDialog));
        builder.setMessage("Do you want to exit?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.dismiss();
                        finishAffinity();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
