/*
 * Shows the signed-in manager's profile from the stored "Profile" JSON, lets the user phone that
 * number, and lists permission switches built from the server's role list. onCreate runs
 * ViewInitialization, then Profile, then ManagerSetting, and that order is needed: the views must
 * exist before Profile fills them, and Profile must set managerID before ManagerSetting puts it in
 * the request URL. The GET response's roles array is kept as text in rule, and showData turns it
 * into ON/OFF entries in the shared TempData.OPTIONS list, which goes to AdapterForManagerSettings
 * along with managerID and the progress view. The call button passes a runtime CALL_PHONE check
 * before phoneCall dials mobile.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Manager extends AppCompatActivity {

    TextView txtManagerName, txtAddress, txtMobile;
    CircularProgressView progressView;
    CircleImageView profile_image;
    Button btnCall;
    /**
     * Filled by Profile from managerMobile; it stays empty if the stored profile cannot be parsed,
     * and phoneCall dials whatever it holds.
     */
    String mobile = "";
    /**
     * Set by Profile, then appended to the managerInfo URL and passed to the adapter; if parsing
     * fails it stays empty and the URL ends in a bare slash.
     */
    String managerID = "";
    /**
     * Holds the roles JSON array as text, e.g. ["CUSTOMER_ADD","SEND_SMS"]; showData tests it only
     * with plain substring checks.
     */
    String rule = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_profile);
        getSupportActionBar().setTitle("ম্যানেজার");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewInitialization();
        Profile();
        ManagerSetting();

    }
    /**
     * Fetches the manager's record by GET at managerInfo/managerID, with the stored token as the
     * Authorization header. The spinner shows while it waits, and on success the method stores
     * data.roles and rebuilds the list through showData.
     */
    private void ManagerSetting (){
        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(Manager.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.managerInfo+"/"+managerID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Logout", response);
                progressView.setVisibility(View.INVISIBLE);

                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // getJSONObject and getJSONArray throw when data or roles is missing; the
                    // empty catch then drops the response, so rule keeps its earlier value and the
                    // list is not built.
                    JSONObject data = jsonObject.getJSONObject("data");
                    rule = data.getJSONArray("roles").toString();

                    showData();

                } catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides and stops the spinner; the options list is
                // left as it was.
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // getPreference returns "" when no token is stored, so the header is then sent
                // with an empty value.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        // A 10 second timeout with zero retries, so a slow server fails once rather than having
        // the GET repeated.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    /**
     * Each of the eight entries maps options (the Bangla label), item (the role key) and flag,
     * which is ON only when rule contains that key as a substring. Example: with rule
     * ["BILL_EDIT"], only the bill entry gets ON and the other seven get OFF.
     */
    private void showData(){

        // Clearing first stops a repeated response from adding a second set of eight entries to
        // the static list.
        TempData.OPTIONS.clear();

        HashMap<String,String> customer = new HashMap<>();
        customer.put("options", "গ্রাহক সংযোগ");
        customer.put("item", "CUSTOMER_ADD");
        if (rule.contains("CUSTOMER_ADD")){
            customer.put("flag", "ON");
        }else {
            customer.put("flag", "OFF");
        }

        TempData.OPTIONS.add(customer);

        HashMap<String,String> customerEdit = new HashMap<>();
        customerEdit.put("options", "গ্রাহক আপডেট");
        customerEdit.put("item", "CUSTOMER_EDIT");
        if (rule.contains("CUSTOMER_EDIT")){
            customerEdit.put("flag", "ON");
        }else {
            customerEdit.put("flag", "OFF");
        }
        TempData.OPTIONS.add(customerEdit);

        HashMap<String,String> deactivate = new HashMap<>();
        deactivate.put("options", "গ্রাহক বন্ধ");
        deactivate.put("item", "CUSTOMER_DEACTIVATE");
        if (rule.contains("CUSTOMER_DEACTIVATE")){
            deactivate.put("flag", "ON");
        }else {
            deactivate.put("flag", "OFF");
        }
        TempData.OPTIONS.add(deactivate);


        HashMap<String,String> bill = new HashMap<>();
        bill.put("options", "বিল আপডেট");
        bill.put("item", "BILL_EDIT");
        if (rule.contains("BILL_EDIT")){
            bill.put("flag", "ON");
        }else {
            bill.put("flag", "OFF");
        }
        TempData.OPTIONS.add(bill);


        HashMap<String,String> fee = new HashMap<>();
        fee.put("options", "মাসিক ফি আপডেট");
        fee.put("item", "MONTHLY_FEE_EDIT");

        if (rule.contains("MONTHLY_FEE_EDIT")){
            fee.put("flag", "ON");
        }else {
            fee.put("flag", "OFF");
        }

        TempData.OPTIONS.add(fee);
        
        HashMap<String,String> sms = new HashMap<>();
        sms.put("options", "ম্যাসেজ বোর্ড");
        sms.put("item", "SEND_SMS");

        if (rule.contains("SEND_SMS")){
            sms.put("flag", "ON");
        }else {
            sms.put("flag", "OFF");
        }

        TempData.OPTIONS.add(sms);

        HashMap<String,String> activate = new HashMap<>();
        activate.put("options", "গ্রাহক এক্টিভ");
        activate.put("item", "CUSTOMER_ACTIVATE");
        if (rule.contains("CUSTOMER_ACTIVATE")){
            activate.put("flag", "ON");
        }else {
            activate.put("flag", "OFF");
        }
        TempData.OPTIONS.add(activate);
        
        HashMap<String, String> delete = new HashMap<>();
        delete.put("options", "গ্রাহক ডিলিট");
        delete.put("item", "CUSTOMER_DELETE");
        if (rule.contains("CUSTOMER_DELETE")){
            delete.put("flag", "ON");
        }else {
            delete.put("flag", "OFF");
        }
        TempData.OPTIONS.add(delete);

        ListView listView = findViewById(R.id.listView);

        // The adapter gets the same static list, managerID and spinner, so it works on exactly the
        // entries built above.
        listView.setAdapter(new AdapterForManagerSettings(Manager.this, TempData.OPTIONS, managerID,
                progressView));
    }


    /**
     * Parses the stored "Profile" JSON for managerID, name, mobile and a four-part address joined
     * with commas, e.g. house "12", area "A", thana "B", district "C" gives "12, A, B, C". A
     * missing key throws into the empty catch, so fields set before that point keep their values
     * and the rest are skipped.
     */
    private void Profile (){
        Log.e("MangerProfile", getPreference("feederProfile"));

        try {

            JSONObject object = new JSONObject(getPreference("Profile"));

            managerID = object.getString("managerID");
            JSONObject address = object.getJSONObject("managerAddress");

            txtManagerName.setText(object.getString("managerName"));
            txtAddress.setText(address.getString("house") + ", "
                    + address.getString("area") + ", "
                    + address.getString("thana") + ", "
                    + address.getString("district"));

            // The label gets a Bangla prefix, while mobile keeps the bare number for dialling.
            txtMobile.setText("মোবাঃ " + object.getString("managerMobile"));
            mobile = object.getString("managerMobile");

        } catch (Exception e){

        }

    }

    /**
     * Binds the views the other methods use and wires the call button; it must run before Profile
     * and ManagerSetting touch these fields.
     */
    private void ViewInitialization (){

        txtManagerName = findViewById(R.id.txtManagerName);
        txtAddress = findViewById(R.id.txtAddress);
        txtMobile = findViewById(R.id.txtMobile);
        progressView = findViewById(R.id.progressView);
        profile_image = findViewById(R.id.profile_image);
        btnCall = findViewById(R.id.btnCall);


        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCallBtnClick();
            }
        });
    }

    /**
     * Below API 23 it dials directly. From API 23 it dials only if CALL_PHONE is already granted;
     * otherwise it asks with request code 9, and onRequestPermissionsResult does the dialling.
     */
    private void onCallBtnClick() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            phoneCall();

        } else {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                phoneCall();

            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 9);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs code 9 from onCallBtnClick and a non-empty result array, because a cancelled
        // request can return an empty one; any other case shows the toast.
        boolean callPermission = (requestCode == 9 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        if (callPermission){

            phoneCall();

        } else {

            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks CALL_PHONE again so ACTION_CALL is started only while the permission is held. The URI
     * is "tel:+88" followed by mobile, e.g. mobile "0123" gives "tel:+880123".
     */
    private void phoneCall() {

        String mobileNumber = "tel:+88" + mobile;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse(mobileNumber));

            startActivity(intent);

        } else {

            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow act like the back button and close this screen.
        onBackPressed();
        return true;
    }
    //save and get data local
    public void savePreference(String key, String value ){

        // commit writes synchronously and returns only after the value is stored, unlike apply.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key){

        // Reads the app's default preferences and returns "" for a missing key, so callers get an
        // empty string, never null.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(key, "");
    }

}
