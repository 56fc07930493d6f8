package com.zalvovia.project.banglapayapp.expense;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds an expense purpose on the server. On success the stored "expenditurePurposes" list is
 * replaced by the server's list and TempData.KhatAdded tells the expense list to rebuild its menu.
 */
public class PurposeAddActivity extends AppCompatActivity {

    EditText etPurpose;
    Button btnSubmit;
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.purpose_add);

        etPurpose = findViewById(R.id.etPurpose);
        btnSubmit = findViewById(R.id.btnSubmit);
        progressView = findViewById(R.id.progressView);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (etPurpose.getText().toString().trim().isEmpty()) {
                    etPurpose.requestFocus();
                    etPurpose.setError("খরচের খাত লিখুন");
                    return;
                }
                addPurpose(etPurpose.getText().toString().trim());
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void addPurpose(final String purposeName) {
        progressView.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.INVISIBLE);
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.AddPurpose, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("PurposeResponse", response);
                progressView.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(response);
                    Toast.makeText(getApplicationContext(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (object.getBoolean("status")) {
                        savePreference("expenditurePurposes",
                                object.getJSONObject("data").getJSONArray("expenditurePurposes").toString());
                        TempData.KhatAdded = true;
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");
                progressView.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("purposeName", purposeName);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    public void savePreference(String key, String value) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return mPreferences.getString(key, "");
    }
}
