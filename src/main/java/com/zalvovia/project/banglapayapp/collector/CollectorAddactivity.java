package com.zalvovia.project.banglapayapp.collector;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adds a collector: the same fields and checks as adding an operator, without roles (the
 * collector's profile switches them), then POSTs them to Url.addCollector.
 */
public class CollectorAddactivity extends AppCompatActivity {

    CircularProgressView progressView;
    Button btnSubmit;
    private EditText etUserName, etFatherName, etMobileNo, etEmail, etBariNo, etBariRoad, etPost,
            etThana, etDistrict, etNidNo, etRefName, etReferMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.add_collector);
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
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEmpty(etUserName, "নাম লিখুন") || isEmpty(etFatherName, "পিতার নাম লিখুন")) {
                    return;
                }
                if (etMobileNo.getText().toString().trim().length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (!isEmpty(etBariNo, "\u09ac\u09be\u09dc\u09c0 \u09a8\u0982/\u09ae\u09b9\u09b2\u09cd\u09b2\u09be \u09b2\u09bf\u0996\u09c1\u09a8")
                        && !isEmpty(etBariRoad, "রোড নং/গ্রাম লিখুন") && !isEmpty(etPost, "পোস্ট অফিস লিখুন")
                        && !isEmpty(etThana, "থানা/উপজেলা লিখুন") && !isEmpty(etDistrict, "জেলা লিখুন")
                        && !isEmpty(etNidNo, "\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a8\u0982 \u09b2\u09bf\u0996\u09c1\u09a8")
                        && !isEmpty(etRefName, "রেফারেন্সের নাম লিখুন") && !isEmpty(etReferMobile, "রেফারেন্সের মোবাইল নং লিখুন")) {
                    addCollector();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /** Shows the message on an empty field and gives it the focus. */
    private boolean isEmpty(EditText field, String message) {
        if (!field.getText().toString().trim().isEmpty()) {
            return false;
        }
        field.setError(message);
        field.requestFocus();
        return true;
    }

    /** On success the server's msg is shown and the screen closes; on failure data.mobile is shown. */
    public void addCollector() {
        progressView.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.INVISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.addCollector, response -> {
            progressView.setVisibility(View.INVISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getBoolean("status")) {
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (jsonObject.getJSONObject("data").has("mobile")) {
                    Toast.makeText(this, jsonObject.getJSONObject("data").getString("mobile"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
            }
        }, error -> {
            progressView.setVisibility(View.INVISIBLE);
            btnSubmit.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", etUserName.getText().toString().trim());
                params.put("houseOwnerName", etFatherName.getText().toString().trim());
                params.put("mobile", etMobileNo.getText().toString().trim());
                params.put("email", etEmail.getText().toString().trim());
                params.put("house", etBariNo.getText().toString().trim());
                params.put("area", etBariRoad.getText().toString().trim());
                params.put("thana", etThana.getText().toString().trim());
                params.put("postalcode", etPost.getText().toString().trim());
                params.put("district", etDistrict.getText().toString().trim());
                params.put("referenceName", etRefName.getText().toString().trim());
                params.put("referenceMobile", etReferMobile.getText().toString().trim());
                params.put("nidNUmber", etNidNo.getText().toString().trim());
                params.put("proficePic", "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", PreferenceManager.getDefaultSharedPreferences(CollectorAddactivity.this).getString("Token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(stringRequest);
    }
}
