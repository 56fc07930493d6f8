/*
 * Shows an account screen with a company header and SMS billing for the current month and the
 * month before it. onCreate binds the views first. It then fills the company name and address from
 * JSON kept in the default shared preferences. Last, it starts two authorized GET requests,
 * current month then previous month, which run at the same time and share one progress spinner.
 * Both responses are turned into the same figures: an SMS count and price for each type, the sum
 * of those prices, and that sum plus a monthly service charge read from preferences.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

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
 * Views with no suffix show the current month. Views ending in 1, and txtMonthlyServiceCharge2,
 * show the previous month, whose block llPrevious is made visible only when that reply has a true
 * status.
 */
public class Account extends AppCompatActivity {

    //LinearLayout
    LinearLayout llPrevious;

    //TextView
    TextView txtShopName, txtOwnerName, txtAddress, txtPhone,txtAlertSMS, txtAlertSMSPrice,txtBillSMS, txtBillSMSPrice,
            txtCustomSMS, txtCustomSMSPrice,txtOtherSMS, txtOtherSMSPrice,txtTotal, txtTotalBill,txtAlertSMS1, txtAlertSMSPrice1,
            txtBillSMS1, txtBillSMSPrice1,txtCustomSMS1, txtCustomSMSPrice1, txtOtherSMS1, txtOtherSMSPrice1,txtTotal1, txtTotalBill1,
            txtServiceCharge,txtMonthlyServiceCharge2;

    /**
     * Shared by both requests. Each request shows it when sent, and the first response or error to
     * arrive hides it, even if the other request is still pending.
     */
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account);

        //Bar Calling
        getSupportActionBar().setTitle("একাউন্ট");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must run before GetCurrentAccount, which uses progressView and the TextView fields;
        // those fields stay null until they are bound here.
        ViewInitialization();

        // A stored Type of Feeder, in any case, reads the company from the user's own Profile. Any
        // other value, including a missing one read as an empty string, reads it from feederInfo.
        if (getPreference("Type").equalsIgnoreCase("Feeder"))
            ProfileFromAdmin();

        else ProfileFromManager();

        // This one call also starts GetPreviousAccount, so both month requests begin here.
        GetCurrentAccount();
    }


    /**
     * Parses the Profile preference and writes the company and a joined address into the header.
     * An empty or absent Profile fails at parsing, and getString or getJSONObject throw
     * JSONException on a missing key; in those cases the header views keep their layout text.
     */
    private void ProfileFromAdmin() {
        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);

        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(getPreference("Profile"));

            //Get data from JSONObject

            String name = jsonRootObject.getString("name");
            String company = jsonRootObject.getString("company");

            JSONObject object = jsonRootObject.getJSONObject("address");
            String house = object.getString("house");
            String area = object.getString("area");
            String thana = object.getString("thana");
            String district = object.getString("district");
            // Parts are joined in this fixed order, e.g. house h, area a, thana t and district d
            // give "h, a, t, d".
            String address = house+", "+area+", "+thana+", "+district;

            txtCompany.setText(company);
            txtCompanyAddress.setText(address);

            Log.e("Profile", jsonRootObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the same header as ProfileFromAdmin, but the company and address come from the
     * feederInfo preference. Profile is still parsed first, so an unparsable Profile stops the
     * method before feederInfo is read.
     */
    private void ProfileFromManager() {
        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);

        JSONObject jsonRootObject = null;
        try {

            jsonRootObject = new JSONObject(getPreference("Profile"));

            //Get data from JSONObject

            String name = jsonRootObject.getString("name");

            JSONObject jsonRootObject2 = new JSONObject(getPreference("feederInfo"));

            String company = jsonRootObject2.getString("company");

            JSONObject object = jsonRootObject2.getJSONObject("address");
            String house = object.getString("house");
            String area = object.getString("area");
            String thana = object.getString("thana");
            String district = object.getString("district");
            String address = house+", "+area+", "+thana+", "+district;

            txtCompany.setText(company);
            txtCompanyAddress.setText(address);

            Log.e("Profile", jsonRootObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the current month's SMS counts and prices from Url.getSMS and fills the no-suffix
     * views.
     */
    private void GetCurrentAccount() {
        RequestQueue queue = Volley.newRequestQueue(this);
        progressView.setVisibility(View.VISIBLE);

        String url = Url.getSMS;

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("AccountResponse", response);
                            // Hidden before parsing, so the spinner goes away even when parsing
                            // fails.
                            progressView.setVisibility(View.GONE);

                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            int billSms = dataObject.getInt("billSms");
                            int alertSms = dataObject.getInt("alrtSms");
                            int bulkSms = dataObject.getInt("bulkSms");
                            int otherSms = dataObject.getInt("otherSms");
                            int billSmsPrice = dataObject.getInt("billSmsPrice");
                            int alrtSmsPrice = dataObject.getInt("alrtSmsPrice");
                            int bulkSmsPrice = dataObject.getInt("bulkSmsPrice");
                            int otherSmsPrice = dataObject.getInt("otherSmsPrice");

                            // For any serverType other than Old, only the bulk price counts, and
                            // the bill, alert and other prices are shown and summed as 0. E.g.
                            // bill 10, alert 5, bulk 20 and other 8 give a total of 20, or 43
                            // under Old.
                            if (!getPreference("serverType").equalsIgnoreCase("Old")) {
                                billSmsPrice = 0;
                                alrtSmsPrice = 0;
                                otherSmsPrice = 0;
                            }

                            int totalSmsPrice = billSmsPrice + alrtSmsPrice + bulkSmsPrice + otherSmsPrice;
                            // The stored monthlyServiceCharge is added as whole taka: a charge of
                            // 300 and an SMS total of 20 show a bill of 320 Tk. An empty or
                            // non-integer charge makes parseInt throw, and the catch then skips
                            // every setText below.
                            int totalBill = Integer.parseInt(getPreference("monthlyServiceCharge")) + totalSmsPrice;

                            txtServiceCharge.setText(getPreference("monthlyServiceCharge") + " Tk.");
                            txtAlertSMS.setText("" + alertSms);
                            txtBillSMS.setText("" + billSms);
                            txtCustomSMS.setText("" + bulkSms);
                            txtOtherSMS.setText("" + otherSms);

                            txtBillSMSPrice.setText(billSmsPrice + " Tk.");
                            txtAlertSMSPrice.setText(alrtSmsPrice + " Tk.");
                            txtCustomSMSPrice.setText(bulkSmsPrice + " Tk.");
                            txtOtherSMSPrice.setText(otherSmsPrice + " Tk.");

                            txtTotal.setText(totalSmsPrice + " Tk.");
                            txtTotalBill.setText(totalBill + " Tk.");

                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The stored Token is sent as the raw header value; with no stored token the
                // header is an empty string.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };

        // A 30 second timeout with no retries, so a slow server ends in onErrorResponse after a
        // single try.
        getRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /// Adding request to request queue
        queue.add(getRequest);
        // Started right after the current request is queued, not after it answers, so the two
        // requests run at once.
        GetPreviousAccount();
    }

    /**
     * Requests the month before the stored currentMonth and fills the suffix-1 views only when the
     * reply carries a true status.
     */
    private void GetPreviousAccount() {
        RequestQueue queue = Volley.newRequestQueue(this);
        progressView.setVisibility(View.VISIBLE);

        String preMonth;
        Log.e("CurrentMonth", getPreference("currentMonth"));

        // Months are counted 0 to 11 here: currentMonth 0 wraps to 11, and e.g. 5 becomes 4,
        // giving a URL ending in /4. Only the month goes into the URL.
        if (getPreference("currentMonth").equalsIgnoreCase("0")) {
            int previousYear = Integer.parseInt(getPreference("currentYear")) - 1;
            preMonth = "11";

        } else {
            // parseInt throws on an empty or non-numeric currentMonth, and this line sits outside
            // any try in this method.
            int previousMonth = Integer.parseInt(getPreference("currentMonth")) - 1;
            preMonth = String.valueOf(previousMonth);

            String year = getPreference("currentYear");
        }


        String url = Url.getAccountsPreviousMonth + "/" + preMonth;
        Log.e("Previous", url + "..");

        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("AccountPreResponsePre", response);
                            progressView.setVisibility(View.GONE);

                            JSONObject jsonObject = new JSONObject(response);
                            boolean status = jsonObject.getBoolean("status");
                            // With a false status nothing is filled and llPrevious is not made
                            // visible.
                            if (status) {

                                llPrevious.setVisibility(View.VISIBLE);

                                JSONObject dataObject = jsonObject.getJSONObject("data");

                                int billSms = dataObject.getInt("billSms");
                                int alertSms = dataObject.getInt("alrtSms");
                                int bulkSms = dataObject.getInt("bulkSms");
                                int otherSms = dataObject.getInt("otherSms");
                                int billSmsPrice = dataObject.getInt("billSmsPrice");
                                int alrtSmsPrice = dataObject.getInt("alrtSmsPrice");
                                int bulkSmsPrice = dataObject.getInt("bulkSmsPrice");
                                int otherSmsPrice = dataObject.getInt("otherSmsPrice");

                                // The same pricing rule as the current month applies: outside the
                                // Old serverType only bulk SMS is charged.
                                if (!getPreference("serverType").equalsIgnoreCase("Old")) {
                                    billSmsPrice = 0;
                                    alrtSmsPrice = 0;
                                    otherSmsPrice = 0;
                                }

                                int totalSmsPrice = billSmsPrice + alrtSmsPrice + bulkSmsPrice + otherSmsPrice;
                                // The previous month is billed with the currently stored
                                // monthlyServiceCharge; no charge is read from the response.
                                int totalBill = Integer.parseInt(getPreference("monthlyServiceCharge")) + totalSmsPrice;

                                txtMonthlyServiceCharge2.setText(getPreference("monthlyServiceCharge") + " Tk.");
                                txtAlertSMS1.setText("" + alertSms);
                                txtBillSMS1.setText("" + billSms);
                                txtCustomSMS1.setText("" + bulkSms);
                                txtOtherSMS1.setText("" + otherSms);

                                txtBillSMSPrice1.setText(billSmsPrice + " Tk.");
                                txtAlertSMSPrice1.setText(alrtSmsPrice + " Tk.");
                                txtCustomSMSPrice1.setText(bulkSmsPrice + " Tk.");
                                txtOtherSMSPrice1.setText(otherSmsPrice + " Tk.");

                                txtTotal1.setText(totalSmsPrice + " Tk.");
                                txtTotalBill1.setText(totalBill + " Tk.");
                            }// status
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressView.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };

        // The same single-try, 30 second policy as the current month request.
        getRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        /// Adding request to request queue
        queue.add(getRequest);

    }

    /**
     * Binds every field to the account layout; an id missing from that layout leaves its field
     * null.
     */
    private void ViewInitialization() {

        progressView = findViewById(R.id.progress_view);

        //LinearLayout
        llPrevious = findViewById(R.id.llPrevious);

        //TextView
        txtShopName = findViewById(R.id.txtShopName);
        txtOwnerName = findViewById(R.id.txtOwnerName);
        txtAddress = findViewById(R.id.txtAddress);
        txtPhone = findViewById(R.id.txtPhone);
        txtAlertSMS = findViewById(R.id.txtAlertSMS);
        txtAlertSMSPrice = findViewById(R.id.txtAlertSMSPrice);
        txtBillSMS = findViewById(R.id.txtBillSMS);
        txtBillSMSPrice = findViewById(R.id.txtBillSMSPrice);
        txtCustomSMS = findViewById(R.id.txtCustomSMS);
        txtCustomSMSPrice = findViewById(R.id.txtCustomSMSPrice);
        txtOtherSMS = findViewById(R.id.txtOtherSMS);
        txtOtherSMSPrice = findViewById(R.id.txtOtherSMSPrice);
        txtTotal = findViewById(R.id.txtTotal);
        txtTotalBill = findViewById(R.id.txtTotalBill);

        txtAlertSMS1 = findViewById(R.id.txtAlertSMS1);
        txtAlertSMSPrice1 = findViewById(R.id.txtAlertSMSPrice1);
        txtBillSMS1 = findViewById(R.id.txtBillSMS1);
        txtBillSMSPrice1 = findViewById(R.id.txtBillSMSPrice1);
        txtCustomSMS1= findViewById(R.id.txtCustomSMS1);
        txtCustomSMSPrice1 = findViewById(R.id.txtCustomSMSPrice1);
        txtOtherSMS1 = findViewById(R.id.txtOtherSMS1);
        txtOtherSMSPrice1 = findViewById(R.id.txtOtherSMSPrice1);
        txtTotal1 = findViewById(R.id.txtTotal1);
        txtTotalBill1 = findViewById(R.id.txtTotalBill1);

        txtServiceCharge = findViewById(R.id.txtServiceCharge);
        txtMonthlyServiceCharge2 = findViewById(R.id.txtMonthlyServiceCharge2);
    }

    //Bar Coding
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button, and returning true marks the navigation as
        // handled.
        onBackPressed();
        return true;
    }


    //////////////////////////////////////////
    ///Preference

    //Store preference value
    public void savePreference(String key, String value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editPref = preferences.edit();
        editPref.putString(key, value);
        // commit writes synchronously and returns only after the value is stored.
        editPref.commit();
    }

    //Get preference value
    public String getPreference(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key comes back as an empty string, never null, so callers can call
        // equalsIgnoreCase directly, but parseInt can still fail on it.
        return preferences.getString(key, "");
    }
}
