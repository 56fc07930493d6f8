/*
 * Renames one area. It shows the current name from TempData.selectAreaName and requires a
 * non-empty new name before sending it with TempData.selectAreaID in a PUT to Url.areUpdate. When
 * the JSON reply's "status" is true, the new name goes into TempData.areaListMap and
 * TempData.areaList. Both lists are then saved as JSON in the default SharedPreferences under
 * "AreaList" and "AreaListMap", and the screen closes. While the request runs, the spinner
 * replaces the submit button.
 */
package com.zalvovia.project.banglapayapp.area;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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

public class AreaUpdate extends AppCompatActivity {

    Button btnSubmit;
    EditText etArea;
    TextView txtArea;
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.area_update);

        txtArea=findViewById(R.id.txtArea);
        etArea=findViewById(R.id.etArea);
        btnSubmit=findViewById(R.id.btnSubmit);
        progressView=findViewById(R.id.progressView);

        txtArea.setText(TempData.selectAreaName);

        progressView = findViewById(R.id.progressView);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only length is checked, so a name made of spaces passes. An empty field gets an
                // error mark and focus, and no request is sent.
                if (etArea.getText().toString().length()>0){
                    UpdateArea(etArea.getText().toString());
                }else {
                    etArea.requestFocus();
                    etArea.setError("এরিয়া লিখুন");
                }

            }
        });
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void UpdateArea(final String name) {

        progressView.setVisibility(View.VISIBLE);
        // Hiding the button while the request runs blocks a second submit; both listeners show it
        // again.
        btnSubmit.setVisibility(View.INVISIBLE);
        RequestQueue queue = Volley.newRequestQueue(AreaUpdate.this);
        StringRequest sr = new StringRequest(Request.Method.PUT,Url.areUpdate+TempData.selectAreaID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response",response);
                progressView.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                JSONObject object;
                try {
                    object = new JSONObject(response);
                    // getBoolean throws when "status" is missing, and that exception is caught
                    // below. A false status shows nothing and leaves the screen open.
                    if (object.getBoolean("status")){

                        Toast.makeText(AreaUpdate.this,""+object.getString("msg"),Toast.LENGTH_SHORT).show();
                        // The entry is found by id ignoring case, and the new name is read back
                        // from the field, not from the name argument.
                        for (int i=0;i<TempData.areaListMap.size();i++){
                            if (TempData.areaListMap.get(i).get("id")
                                    .equalsIgnoreCase(TempData.selectAreaID)){
                                TempData.areaListMap.get(i).put("name",etArea.getText().toString());
                                // areaList entry i+1 matches areaListMap entry i; the new name
                                // keeps that position.
                                TempData.areaList.set(i+1, etArea.getText().toString());
                                // Saves both lists so the new name survives a restart.
                                saveArray(TempData.areaList,"AreaList");
                                saveArrayList(TempData.areaListMap,"AreaListMap");
                                etArea.setText("");
                                finish();
                            }
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the controls are restored and nothing else happens; no message is shown
                // and the field keeps its text.
                progressView.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", etArea.getText().toString());
                params.put("id", TempData.selectAreaID);

                Log.e("parameter", params.toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getPreference("Token"));
                // The stored token is sent as given, or "" when none is saved.
                return headers;
            }
        };
        queue.add(sr);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getString(key, "");
    }



    /**
     * Gson turns the list into one JSON string stored under key. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void saveArray(ArrayList<String> list, String key ) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences
                (this);
        SharedPreferences.Editor mEdit1 = mPrefs.edit();
        /* the list is stored as JSON */
        mEdit1.putString(key, new Gson().toJson(list));
        mEdit1.apply();
    }

    /**
     * Each map becomes a JSON object inside a JSON array stored under key, written with apply like
     * saveArray.
     */
    public void saveArrayList(ArrayList<HashMap<String,String>> list, String key ) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences
                (this);
        SharedPreferences.Editor mEdit1 = mPrefs.edit();
        /* the list is stored as JSON */
        mEdit1.putString(key, new Gson().toJson(list));
        mEdit1.apply();
    }
}
