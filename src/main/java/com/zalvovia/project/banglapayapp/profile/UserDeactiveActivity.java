/*
 * Lets the user send a note that asks the server to set the profile's status to "3", and on
 * success mirrors that change in the cached user list. A click on submit calls deActiveUser, which
 * sends a PUT to Url.updateStatus. The request carries the id from TempData.userProfile, the
 * status and the typed note, plus the stored "Token" as the Authorization header. A reply whose
 * "status" is true leads to UpdateUserTypeDeActive, which edits the shared TempData.UserList,
 * writes it to default SharedPreferences as JSON under a key chosen by the "Type" preference, and
 * closes the screen.
 */
package com.zalvovia.project.banglapayapp.profile;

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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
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

public class UserDeactiveActivity extends AppCompatActivity{

    /**
     * Bound in ViewSetup, which onCreate runs before viewAction attaches the click listener, so
     * they are set before any click can arrive.
     */
    Button btnSubmit;
    EditText txtMessage;
    CircularProgressView progress_view;

    @Override
    protected  void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.decative_user);
        // The action bar comes from the theme; the up arrow it shows is handled by
        // onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must come before viewAction, which dereferences btnSubmit.
        ViewSetup();
        viewAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void ViewSetup(){
        txtMessage = findViewById(R.id.txtMessage);
        progress_view = findViewById(R.id.progress_view);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    private void viewAction(){
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from TempData.userProfile at click time, not at creation; "3" is
                // the same value UpdateUserTypeDeActive writes into the cached list.
                deActiveUser(TempData.userProfile.get("id"), "3");
            }
        });
    }

    public void deActiveUser(final String userID, final String status) {

        // Hidden again once the server answers or the request fails.
        progress_view.setVisibility(View.VISIBLE);

        StringRequest stringRequest = new StringRequest(Request.Method.PUT,
                Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progress_view.setVisibility(View.GONE);
                Log.e("response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a true "status" updates the cache and closes the screen; false leaves
                    // it open with no message, and a missing key throws into the catch below.
                    if (object.getBoolean("status")){

                        // finish() inside only schedules the close, so the toast on the next line
                        // still appears.
                        UpdateUserTypeDeActive(userID);
                        Toast.makeText(UserDeactiveActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_view.setVisibility(View.GONE);
                        Toast.makeText(UserDeactiveActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("lineUserID", userID);
                params.put("status", status);
                params.put("note", txtMessage.getText().toString());


                Log.e("DecativeUser", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                // Sends an empty value when no token was saved, since getPreference defaults to
                // "".
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };

        // A new queue is created for every submit rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    private void UpdateUserTypeDeActive(String userID){
        // The loop does not stop at the first match, so every entry with that id is set to "3" and
        // the list is saved once per match.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(userID)){
                TempData.UserList.get(i).put("status","3");

                // Any "Type" other than "Feeder", including an empty one, saves under
                // "ManagerUserList".
                if (getPreference("Type").equalsIgnoreCase("Feeder")){

                    saveArrayList(TempData.UserList,"FeederUserList");
                }else {

                    saveArrayList(TempData.UserList,"ManagerUserList");
                }

            }
        }

        // Runs even when no entry matched, so a successful reply always closes the screen.
        finish();

    }

    /**
     * Stores the whole list as one JSON string; apply() writes to disk asynchronously.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public void savePreference(String prefName, String prefValue) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(prefName, prefValue);
        // commit() writes synchronously, unlike the apply() used in saveArrayList.
        editor.commit();
    }

    public String getPreference(String prefName) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" for a missing key, so callers can call equalsIgnoreCase on the result without
        // a null check.
        return preferences.getString(prefName, "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the up arrow behave like the back button.
        onBackPressed();
        return true;
    }

}
