/*
 * Builds a monthly bill collection summary screen from cached customer data in TempData and two
 * authorized GET requests. onCreate binds the views and shows the month title, then starts a chain
 * of steps that each run from the previous step's success callback. LoadFeederHistory keeps this
 * month's feeder deposits, TotalCollection sums this month's customer payments, and
 * LoadCollectorsFromServer sums this month's accepted collector deposits. UpdateFeeder then fills
 * the manager and feeder panels, and GetProfileReport fills the collector panel. The steps share
 * the integer total fields and the static TempData lists, so they must run in that order.
 */
package com.zalvovia.project.banglapayapp.admin;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillCollectionReport extends AppCompatActivity {

    CircularProgressView progressView;
    LinearLayout llFeeder, llManager;
    TextView txtCompanyName, txtMonth, txtTotalBill, txtCollectionDetails, txtCollectorName, txtCollectorCollection,
            txtCollectorSubCollection, txtCollectorDue, txtManagerDeposit, txtManagerSubCollection, txtManagerBalance,
            txtManagerName, txtManagerCollection, txtFeederName, txtFeederCollection;
    /**
     * Zero-based bill month and its year as strings, written only by CollectionType.
     */
    String billMonth, billYear;
    /**
     * Running totals that start at zero for each activity instance and are only added to.
     * totalUserCollection comes from TotalCollection and totalCollection from
     * LoadCollectorsFromServer; UpdateFeeder reads both.
     */
    int totalCollection = 0, totalUserCollection = 0, totaJamanat = 0, totalDeposit = 0, balance = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewInitialization must run before setBillMonthName, because that method writes into
        // txtMonth.
        setContentView(R.layout.bill_collection_report);
        this.getSupportActionBar().setTitle("কালেকশন সামারি");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        ViewInitialization();
        setBillMonthName();
        // Starts the asynchronous chain; the totals appear only after both responses arrive on the
        // main thread.
        LoadFeederHistory();

        Date c2 = Calendar.getInstance().getTime();

        // The format uses the device's default time zone, in ASCII digits. It must match the
        // "yyyy-MM" prefix of the dates it is compared with.
        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM", Locale.US);
        String yearMonth = df2.format(c2);
        int amount = 0, billAmount = 0;

        // For UNPAID users, billAmount takes nextBill. For PARTIAL or FULL users, each matching
        // REPORT entry from this month overwrites amount, so two payments of 200 and then 300
        // leave 300. A user map without currentMonthBS throws NullPointerException here.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("UNPAID")) {
                billAmount = Integer.parseInt(TempData.UserList.get(i).get("nextBill"));
            }
            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL") ||
                    TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("FULL")) {
                for (int j = 0; j < TempData.REPORT.size(); j++) {
                    if (TempData.REPORT.get(j).get("userId").equalsIgnoreCase(TempData.UserList.get(i).get("customerID"))) {
                        if (TempData.REPORT.get(j).get("date").contains(yearMonth)) {
                            amount = Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                        }
                    }
                }
            }
        }
        // Sums every REPORT pay regardless of date and only logs it; a non-numeric pay throws
        // NumberFormatException.
        int total = 0;
        for (int i = 0; i < TempData.REPORT.size(); i++) {
            Log.e("REPORT..", TempData.REPORT.get(i).toString());
            total = total + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
        }
        Log.e("jamanat", total + "...");
    }

    /**
     * Writes the month name and year into txtMonth.
     */
    private void setBillMonthName() {
        // The twelve names are in calendar order, so the stored month is treated as zero-based.
        List<String> months = new ArrayList<String>();
        months.add("জানুয়ারী");
        months.add("ফেব্রুয়ারি");
        months.add("মার্চ");
        months.add("এপ্রিল");
        months.add("মে");
        months.add("জুন");
        months.add("জুলাই");
        months.add("অগাস্ট");
        months.add("সেপ্টেম্বর");
        months.add("অক্টোবর");
        months.add("নভেম্বর");
        months.add("ডিসেম্বর");

        // A missing currentMonth preference comes back as "" and parseInt throws
        // NumberFormatException; a value above 11 throws IndexOutOfBoundsException. For example,
        // "3" selects the fourth name.
        int month = Integer.parseInt(getPreference("currentMonth"));
        String year = getPreference("currentYear");

        txtMonth.setText(months.get(month) + ", " + year);
    }

    /**
     * Picks the bill period into the billYear and billMonth fields. With billCollectionType "2" it
     * uses the previous month: month 5 gives "4", and month 0 of year Y wraps to "11" of Y-1. Any
     * other type keeps the current month.
     */
    private void CollectionType() {
        int year = Integer.parseInt(getPreference("currentYear"));
        int month = Integer.parseInt(getPreference("currentMonth"));
        billYear = String.valueOf(year);
        billMonth = String.valueOf(month);
        if (getPreference("billCollectionType").equalsIgnoreCase("2")) {
            if (month == 0) {
                year = year - 1;
                billYear = String.valueOf(year);
                billMonth = "11";
            } else {
                billYear = String.valueOf(year);
                month = month - 1;
                billMonth = String.valueOf(month);
            }
        }
    }

    /**
     * Totals every user's next bill and this period's payments from each user's billStatus JSON,
     * splits them into collector and manager parts, and writes the collector panel.
     */
    private void GetProfileReport() {
        Log.e("LineUserSize", TempData.UserList.size() + "");
        Log.e("LineUser", TempData.UserList.toString());

        Date c2 = Calendar.getInstance().getTime();

        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM");
        String yearMonth = df2.format(c2);

        Calendar cal = Calendar.getInstance();
        int year = Integer.parseInt(getPreference("currentYear"));
        int month = Integer.parseInt(getPreference("currentMonth"));
        String billYear = String.valueOf(year);
        String billMonth = String.valueOf(month);

        if (getPreference("billCollectionType").equalsIgnoreCase("2")) {
            if (month == 0) {
                billYear = String.valueOf(year - 1);
                billMonth = "11";
            } else {
                billYear = String.valueOf(year);
                billMonth = String.valueOf(month - 1);
            }
        }

        // Every path in the loop reassigns this before it is read, so this starting value is never
        // used for a lookup.
        String billMonthYear = billYear + "_" + billMonth;

        // bill adds up nextBill for all users; collectorAmount and mAmount add up parsed payments.
        int bill = 0, collectorAmount = 0, mAmount = 0;
        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Users without nextBill add nothing. A non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle.
            if (TempData.UserList.get(i).get("nextBill") != null) {
                bill += Integer.parseInt(TempData.UserList.get(i).get("nextBill"));
            }

            try {

                // A user's own billPayType takes priority over the global billCollectionType. "1"
                // means the current month and any other value means the previous month. Without
                // billPayType, global type "2" means the previous month. Month 0 of year Y with
                // the previous-month rule gives the key "(Y-1)_11".
                if (TempData.UserList.get(i).get("billPayType") != null) {
                    if (TempData.UserList.get(i).get("billPayType").equalsIgnoreCase("1")) {
                        billMonthYear = String.valueOf(year) + "_" + String.valueOf(month);
                    } else {
                        if (month == 0) {
                            billYear = String.valueOf(year - 1);
                            billMonth = "11";
                        } else {
                            billYear = String.valueOf(year);
                            billMonth = String.valueOf(month - 1);
                        }

                        billMonthYear = billYear + "_" + billMonth;
                    }
                } else {
                    if (getPreference("billCollectionType").equalsIgnoreCase("2")) {
                        if (month == 0) {
                            billYear = String.valueOf(year - 1);
                            billMonth = "11";
                        } else {
                            billYear = String.valueOf(year);
                            billMonth = String.valueOf(month - 1);
                        }

                        billMonthYear = billYear + "_" + billMonth;
                    } else {
                        billMonthYear = String.valueOf(year) + "_" + String.valueOf(month);
                    }
                }

                // An empty billStatus is skipped. A missing one makes get return null, and the
                // call then throws NullPointerException.
                if (!TempData.UserList.get(i).get("billStatus").equalsIgnoreCase("")) {
                    JSONObject jsonObject1 = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                    if (jsonObject1.has(billMonthYear)) {
                        // A stored value of "0" means no payment for the period.
                        if (!jsonObject1.getString(billMonthYear).equalsIgnoreCase("0")) {
                            // Value is the month's payments, comma-separated, each
                            // "<amount>_<code>_..."; an "M" marks a manager collection
                            for (String payment : jsonObject1.getString(billMonthYear).split("\\s*,\\s*")) {
                                // The amount is the text before the first underscore. For "500_M",
                                // the entry contains "M", so 500 goes to mAmount. An entry without
                                // an underscore gives k = -1, and substring throws
                                // StringIndexOutOfBoundsException.
                                int k = payment.indexOf("_");
                                String paidAmount = payment.substring(0, k);

                                if (payment.contains("M")) {
                                    mAmount += Integer.parseInt(paidAmount);
                                } else {
                                    collectorAmount += Integer.parseInt(paidAmount);
                                }
                            }
                        }
                    }
                }


            } catch (JSONException e) {
                // Malformed JSON ends only this user's pass; payments already parsed for the user
                // stay counted.
                e.printStackTrace();
            }
        }
        txtTotalBill.setText(String.valueOf(totaJamanat + bill));

        txtCollectionDetails.setText("(গ্রাহক ফিঃ " + bill + " টাকা, জামানতঃ " + totaJamanat + "টাকা) ");
        txtCollectorCollection.setText("কালেকশনঃ " + (collectorAmount + mAmount) + " টাকা");

        txtCollectorSubCollection.setText("(কালেক্টরঃ " + collectorAmount + " টাকা, ম্যানেজারঃ" + mAmount + " টাকা)");
        // Due is the bill total minus both collections and goes negative on overpayment. For
        // example, a bill of 1000 with 600 from collectors and 200 from the manager leaves 200.
        txtCollectorDue.setText("বাকিঃ " + (bill - (collectorAmount + mAmount)) + " টাকা");
    }

    /**
     * Binds every view and underlines the three name labels. Each flag is ORed in so the existing
     * paint flags are kept.
     */
    private void ViewInitialization() {
        txtCompanyName = findViewById(R.id.txtCompanyName);
        txtMonth = findViewById(R.id.txtMonth);
        txtTotalBill = findViewById(R.id.txtTotalBill);
        txtCollectorName = findViewById(R.id.txtCollectorName);
        txtCollectorCollection = findViewById(R.id.txtCollectorCollection);
        txtCollectorSubCollection = findViewById(R.id.txtCollectorSubCollection);
        txtCollectorDue = findViewById(R.id.txtCollectorDue);
        txtManagerDeposit = findViewById(R.id.txtManagerDeposit);
        txtManagerSubCollection = findViewById(R.id.txtManagerSubCollection);
        txtManagerBalance = findViewById(R.id.txtManagerBalance);
        txtManagerName = findViewById(R.id.txtManagerName);
        txtManagerCollection = findViewById(R.id.txtManagerCollection);
        txtFeederName = findViewById(R.id.txtFeederName);
        txtFeederCollection = findViewById(R.id.txtFeederCollection);
        txtCollectionDetails = findViewById(R.id.txtCollectionDetails);

        llFeeder = findViewById(R.id.llFeeder);
        llManager = findViewById(R.id.llManager);

        txtCollectorName.setPaintFlags(txtCollectorName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtManagerName.setPaintFlags(txtManagerName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtFeederName.setPaintFlags(txtFeederName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        try {
            String company = "";

            // A feeder reads the company from its own Profile JSON; any other Type reads it from
            // the stored Feeder JSON.
            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                JSONObject jsonObject = new JSONObject(getPreference("Profile"));
                company = jsonObject.getString("company");
            } else {
                JSONObject jsonObject = new JSONObject(getPreference("Feeder"));
                company = jsonObject.getString("company");
            }


            // If either preference is missing or malformed, the exception skips this call and the
            // layout's own text remains.
            txtCompanyName.setText(company);
        } catch (Exception e) {
        }
    }

    /**
     * Sums this month's accepted feeder deposits and writes the manager and feeder panels, then
     * hands off to GetProfileReport.
     */
    private void UpdateFeeder() {
        Log.e("FeederManager", TempData.FEEDER_DEPOSIT.toString());
        int deposit = 0;
        for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
            // substring(0, 7) takes the "yyyy-MM" prefix and throws if depositedAt is shorter than
            // seven characters.
            String dateTime = TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").substring(0, 7);
            Log.e("dateTime", dateTime);

            Date c2 = Calendar.getInstance().getTime();

            SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM", Locale.US);
            String yearMonth = df2.format(c2);

            Log.e("yearMonth", yearMonth);

            if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                // LoadFeederHistory already kept only this month's entries. This check repeats the
                // filter, so an entry is dropped only if the month changed between the two steps.
                if (dateTime.equalsIgnoreCase(yearMonth)) {
                    deposit = deposit + Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                }
            }
        }

        // For example, collector deposits of 3000, customer payments of 1500 and a deposit total
        // of 4000 give a collection of 4500 and a balance of 500.
        int collectionAmount = totalCollection + totalUserCollection + totaJamanat;
        txtManagerCollection.setText("কালেকশনঃ " + collectionAmount + " টাকা");
        txtManagerSubCollection.setText("(কালেক্টরঃ  " + totalCollection + " টাকা, গ্রাহকঃ "
                + totalUserCollection + " টাকা জামানতঃ"+totaJamanat+"টাকা)");
        txtManagerDeposit.setText("ডিপোজিটঃ " + deposit + " টাকা");
        txtManagerBalance.setText("ব্যালেন্সঃ " + (collectionAmount - deposit) + " টাকা");

        // The feeder panel shows the same accepted deposit total as its collection.
        txtFeederCollection.setText("কালেকশনঃ " + deposit + " টাকা");
        // Runs last because it fills the collector panel, which needs nothing from the earlier
        // totals except totaJamanat.
        GetProfileReport();
    }


    /**
     * Adds this month's REPORT payments into totalUserCollection, then starts the collectors
     * request.
     */
    private void TotalCollection() {
        Date c2 = Calendar.getInstance().getTime();

        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM", Locale.US);
        String yearMonth = df2.format(c2);

        for (int j = 0; j < TempData.REPORT.size(); j++) {
            // contains matches the "yyyy-MM" text anywhere in the date string, not only at its
            // start.
            if (TempData.REPORT.get(j).get("date").contains(yearMonth)) {
                totalUserCollection = totalUserCollection + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
            }
        }

        Log.e("totalUserCollection", totalUserCollection+".....................");

        LoadCollectorsFromServer();
    }

    /**
     * Fetches all collectors and adds each accepted deposit from the current month into
     * totalCollection. It calls UpdateFeeder only after the whole response parses.
     */
    private void LoadCollectorsFromServer() {


        // Both shared collections are emptied before the request is sent.
        TempData.depositCollection.clear();
        TempData.collectorListMap.clear();

        // A new Volley queue is created for each call.
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest postRequest = new StringRequest(
                Request.Method.GET,
                Url.getCollectors,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                // getJSONArray throws if a collector has no deposits key; the
                                // catch below then stops the chain before UpdateFeeder.
                                JSONArray jsonArray1 = jsonObject1.getJSONArray("deposits");

                                Log.e("DepositArray", jsonArray1.toString());

                                if (jsonArray1.length() > 0) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        JSONObject jsonObject2 = jsonArray1.getJSONObject(j);
                                        String dateTime = jsonObject2.getString("depositedAt").substring(0, 7);
                                        Log.e("dateTime", dateTime);

                                        Date c2 = Calendar.getInstance().getTime();

                                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM", Locale.US);
                                        String yearMonth = df2.format(c2);

                                        Log.e("yearMonth", yearMonth);

                                        if (jsonObject2.getString("status").equalsIgnoreCase("ACCEPTED")) {
                                            if (dateTime.equalsIgnoreCase(yearMonth)) {
                                                totalCollection = totalCollection + Integer.parseInt(jsonObject2.getString("amount"));
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs only on a fully parsed response, so any JSON error leaves the
                            // manager and collector panels unfilled.
                            UpdateFeeder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
                        // Timeouts and connection failures carry no network response, so they end
                        // here after logging, and the chain stops.
                        if (error.networkResponse == null) {
                            return;
                        }
                        Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                Log.e("body", body);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the stored Token value as is, or an empty header value if none is saved.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };


        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy gives a 30-second timeout and zero retries, so the request is tried exactly
        // once.
        queue.add(postRequest);


    }

    /**
     * Fetches the manager's deposit history and fills TempData.FEEDER_DEPOSIT with this month's
     * deposits. On success it starts TotalCollection.
     */
    public void LoadFeederHistory() {
        // The list is cleared first so a new response does not add to old entries.
        TempData.FEEDER_DEPOSIT.clear();
        RequestQueue queue = Volley.newRequestQueue(this);
        Log.e("FeederHistory", Url.feederManagerHistory + getPreference("managerID"));

        StringRequest postRequest = new StringRequest(
                Request.Method.GET,
                Url.feederManagerHistory + getPreference("managerID"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.e("Feeder Response:", response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            JSONArray jsonArray = jsonObject1.getJSONArray("deposits");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectLog = jsonArray.getJSONObject(i);

                                // The first 7 characters of depositedAt are "yyyy-MM". Only
                                // deposits from the device's current month are kept, so
                                // FEEDER_DEPOSIT holds this month only. The month is written in
                                // ASCII digits, as the server writes it, in any device language.
                                String dateTime = jsonObjectLog.getString("depositedAt").substring(0, 7);
                                Log.e("dateTime", dateTime);

                                Date c2 = Calendar.getInstance().getTime();

                                SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM", Locale.US);
                                String yearMonth = df2.format(c2);

                                if (dateTime.equalsIgnoreCase(yearMonth)) {
                                    HashMap<String, String> map = new HashMap<>();
                                    // id is the parent data object's _id, shared by all entries.
                                    // depositID is the deposit's own _id.
                                    map.put("id", jsonObject1.getString("_id"));
                                    map.put("due_manager", jsonObjectLog.getString("due_manager"));
                                    map.put("status", jsonObjectLog.getString("status"));
                                    map.put("depositedAt", jsonObjectLog.getString("depositedAt"));
                                    map.put("depositID", jsonObjectLog.getString("_id"));
                                    map.put("amount", jsonObjectLog.getString("amount"));
                                    // Any deposit missing one of these keys throws JSONException,
                                    // which ends the loop. TotalCollection is then never reached.
                                    map.put("billCollection", jsonObjectLog.getString("billCollection"));

                                    TempData.FEEDER_DEPOSIT.add(map);
                                }
                            }

                            // Runs inside the try block, so exceptions thrown by TotalCollection
                            // itself are also caught by the empty catch.
                            TotalCollection();


                        } catch (Exception e) {
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Without a network response, this listener returns without logging
                        // anything.
                        if (error.networkResponse == null) {
                            return;
                        }
                        Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                        if (error.networkResponse.data != null) {
                            try {
                                String body = new String(error.networkResponse.data, "UTF-8");
                                Log.e("body", body);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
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


        // Adding request to request queue
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(postRequest);


    }

    //Just For back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity; the super call still runs and its result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

        }
        return super.onOptionsItemSelected(item);
    }

    public void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys return "". Callers that parse numbers from the result throw
        // NumberFormatException, and callers that parse JSON throw JSONException.
        return preferences.getString(key, "");
    }

}
