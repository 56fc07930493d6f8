/*
 * Shows a collector's profile, calls them, and lists their two permission options. The name, area,
 * address and mobile come from TempData.userProfile. collectorRule fetches that collector's roles
 * using TempData.collectorID. showData then rebuilds TempData.OPTIONS with a bill-print row and a
 * view-report row, each flagged ON or OFF, and binds it to AdapterForCollectorSettings. The call
 * button stores a tel: URI in TempData.callPhone and dials it once the CALL_PHONE permission is
 * granted, either directly or after the permission callback.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import com.zalvovia.project.banglapayapp.menu.AdapterForCollectorSettings;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileCollectors extends AppCompatActivity{

    ListView listView;
    TextView txtName,txtArea,txtAddress,txtMobile;
    CircularProgressView progressView;
    Button btnCallToCustomer;
    /**
     * Holds the JSON text of the roles array. It is "" until a response is parsed.
     */
    String rule = "";

    ArrayList<HashMap<String, String>> lineHistory = new ArrayList<HashMap<String, String>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_collector);
        getSupportActionBar().setTitle("প্রোফাইল");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ViewInitialization();
        collectorRule();
    }

    private void ViewInitialization(){
        txtName = findViewById(R.id.txtName);
        txtArea = findViewById(R.id.txtArea);
        txtAddress = findViewById(R.id.txtAddress);
        txtMobile = findViewById(R.id.txtMobile);
        progressView = findViewById(R.id.progressView);
        listView = findViewById(R.id.listView);
        btnCallToCustomer = findViewById(R.id.btnCallToCustomer);
        txtName.setText(TempData.userProfile.get("name"));
        txtArea.setText(TempData.userProfile.get("area"));
        txtAddress.setText(TempData.userProfile.get("address"));
        txtMobile.setText("মোবাঃ "+TempData.userProfile.get("mobile"));
        btnCallToCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, mobile 01712345678 gives "tel:+8801712345678". The URI is kept in
                // TempData so phoneCall can still read it when it runs from the permission
                // callback.
                TempData.callPhone = "tel:+88"+TempData.userProfile.get("mobile");
                onCallBtnClick();
            }
        });

    }

    private void collectorRule(){
        progressView.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // The URL is the collector endpoint followed by "/" and the collector's ID.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCollector+"/"+TempData.collectorID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("CollectorRules", response);
                        progressView.setVisibility(View.INVISIBLE);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any exception here is caught and ignored. In that case showData does
                            // not run and the options list is not filled.
                            JSONObject data = jsonObject.getJSONObject("data");
                            rule = data.getJSONArray("roles").toString();
                            showData();
                        }catch (Exception e){

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // Ten second timeout and zero retries, so the request is made once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    private void showData(){
        // Cleared first so each call leaves exactly the two option rows.
        TempData.OPTIONS.clear();

        HashMap<String,String> bill = new HashMap<>();
        bill.put("options","বিল প্রিন্ট");
        bill.put("item","BILL_PRINT");
        // contains checks the roles array's JSON text as a substring. For example, roles
        // ["BILL_PRINT"] give the text ["BILL_PRINT"], which contains BILL_PRINT, so the flag is
        // ON. Any role text that includes the name matches the same way.
        if (rule.contains("BILL_PRINT")){
            bill.put("flag","ON");
        }else {
            bill.put("flag","OFF");
        }
        TempData.OPTIONS.add(bill);

        HashMap<String,String> report = new HashMap<>();
        report.put("options","ভিউ রিপোর্ট");
        report.put("item","VIEW_REPORT");
        if (rule.contains("VIEW_REPORT")){
            report.put("flag","ON");
        }else {
            report.put("flag","OFF");
        }
        TempData.OPTIONS.add(report);

        ListView listView = findViewById(R.id.listView);
        // The adapter also gets the collector ID and the progress view.
        AdapterForCollectorSettings adapterForCollectorSettings = new AdapterForCollectorSettings(this, TempData.OPTIONS,TempData.collectorID, progressView);
        listView.setAdapter(adapterForCollectorSettings);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ViewAction(){
        btnCallToCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TempData.callPhone = "tel:+88"+TempData.userProfile.get("mobile");
                onCallBtnClick();
            }
        });
    }
    private void onCallBtnClick() {
        // Below API 23, permissions are granted at install time, so the call starts without a
        // runtime check.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            phoneCall();

        }else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                phoneCall();
            } else {
                final String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE};
                //Asking request Permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_CALL, 9);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // grantResults can be empty when the permission request is cancelled. The length check
        // keeps the index in range.
        boolean permissionGranted = requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            phoneCall();
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    private void phoneCall() {
        // ACTION_CALL needs CALL_PHONE, and starting it without that permission throws a
        // SecurityException, so the permission is checked again here.
        if (ActivityCompat.checkSelfPermission(ProfileCollectors.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(TempData.callPhone));
            startActivity(callIntent);
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString(key,value);
        editor.commit();
    }

    /**
     * Returns "" for an unset key, so the Authorization header is then an empty string.
     */
    public String getPreference(String key){
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key,"");
    }
}
