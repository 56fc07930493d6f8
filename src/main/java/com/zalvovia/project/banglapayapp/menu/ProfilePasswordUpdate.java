/*
 * A tap on submit checks the three fields in order and, if all pass, hands the old and new
 * passwords to UpdatePassword. That method swaps the button for the spinner and sends a PUT with
 * both passwords as form parameters and the stored token as the Authorization header. It swaps
 * them back when any answer or error arrives. No field is cleared after a failure, so the user can
 * correct the form and send it again.
 */
package com.zalvovia.project.banglapayapp.menu;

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
 * Screen where any user changes its login password: the current one, the new one typed twice. The
 * next login takes the new one. On success it closes and Profile shows again.
 */
public class ProfilePasswordUpdate extends AppCompatActivity {

    /**
     * Shown in place of btnSubmit while a request is pending; UpdatePassword toggles the two
     * together in every branch.
     */
    CircularProgressView progress_view;
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progress_view = findViewById(R.id.progress_view);
        btnSubmit = findViewById(R.id.btnSubmit);
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so surrounding spaces are never sent: " abc1 " is sent
                // as "abc1".
                String oldPassword = etOldPassword.getText().toString().trim();
                String newPassword = etNewPassword.getText().toString().trim();
                if (oldPassword.isEmpty()) {
                    etOldPassword.setError("Enter valid password");
                    etOldPassword.requestFocus();
                } else if (newPassword.isEmpty()) {
                    etNewPassword.setError("Enter valid password");
                    etNewPassword.requestFocus();
                } else if (!newPassword.equals(etConfirmPassword.getText().toString().trim())) {
                    etConfirmPassword.setError("Passwords do not match");
                    etConfirmPassword.requestFocus();
                } else {
                    UpdatePassword(oldPassword, newPassword);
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
     * Sends the change. The server's message is shown either way; only a true status closes the screen.
     */
    public void UpdatePassword(final String oldPassword, final String newPassword) {
        progress_view.setVisibility(View.VISIBLE);
        // Hiding the button keeps a second tap from sending a duplicate PUT while this one is in
        // flight.
        btnSubmit.setVisibility(View.GONE);
        // A fresh request queue is created on each call.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.PUT, Url.updatePassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(ProfilePasswordUpdate.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.getBoolean("status")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or has no msg, ends here with nothing shown. One
                    // with msg but no boolean status shows msg and keeps the screen open. The
                    // button is already back in either case.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or HTTP error only restores the button; the user sees no message.
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("oldPassword", oldPassword);
                params.put("newPassword", newPassword);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The token saved at login; if none is stored the header value is an empty string.
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // Thirty-second timeout with zero retries, so a slow PUT is not sent a second time.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        queue.add(sr);
    }

    /**
     * Reads the app's default shared preferences and returns an empty string when the key is
     * absent.
     */
    public String getPreference(String key) {
        SharedPreferences myPref = PreferenceManager.getDefaultSharedPreferences(this);
        return myPref.getString(key, "");
    }
}
