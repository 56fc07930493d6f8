/*
 * Builds a current-month money summary screen from two sources: cached customer and payment lists
 * in TempData, tallied synchronously, and three authenticated GET requests run one after another.
 * Collection fills the manager, collector and security-deposit totals first. The collector-deposit
 * response then adds to those totals and starts the feeder-deposit request, whose handler in turn
 * starts the expense request; each step reads int fields that the earlier one wrote. Every tally
 * keeps only records whose year-month text matches the device clock's current "yyyy-MM".
 * Preferences supply the auth token, manager id, year label and company profile.
 */
package com.zalvovia.project.banglapayapp.admin;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Totals live in instance fields, so each new instance of the activity starts from zero and
 * recomputes everything in onCreate.
 */
public class AdminSummary extends AppCompatActivity {
    TextView txtCompany, txtCompanyAddress, txtTargetCollection, txtCollectionDetails, txtMonth,
            txtTotalCollection, txtTargetCollectionDetails, txtCollectionCollector, txtCollectionDue,
            txtDepositReceive, txtDepositDetails, txtDepositSubmit, txtManagerExpense, txtManagerBalance, txtAdminReceive;

    /**
     * Running sums that start at zero and are only ever increased with +=, so each filling method
     * must run once per instance or its amounts are counted twice.
     */
    int totalCollection = 0, totalNextBill = 0, totalManagerCollection = 0, totalCollectorCollection = 0, totalJamanot = 0,
            depositReceive = 0, totalManagerReceive = 0, depositToFeeder = 0, khoroch = 0, managerBalance = 0;

    /**
     * Each request shows this spinner before sending, and its success handler hides it again.
     */
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);

        getSupportActionBar().setTitle("কালেকশন সামারি");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Views must be bound before any method below writes to them. Collection runs before
        // DepositCollection because the deposit response reads totalManagerCollection and
        // totalJamanot, which Collection fills synchronously here; the network reply arrives later
        // on the main thread.
        viewInitialization();
        Collection();
        setBillMonthName();
        DepositCollection();
        profile();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Target is the nextBill sum over users not in status "3" plus every payment reported this
     * month; collected is only the reported payments, so due always equals totalNextBill. Example:
     * nextBill sum 8000, manager payments 3000 and collector payments 1500 give target 12500,
     * collected 4500 and due 8000.
     */
    private void Collection() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String yearMonth = df.format(c);

        for (int i = 0; i < TempData.UserList.size(); i++) {

            // Users with status "3" are left out of the expected bill; a missing status or
            // nextBill, or a non-numeric nextBill, throws here.
            if (!TempData.UserList.get(i).get("status").equalsIgnoreCase("3"))
                totalNextBill += Integer.parseInt(TempData.UserList.get(i).get("nextBill"));
        }

        for (int i = 0; i < TempData.UserList.size(); i++) {
            try {
                // Cheap text checks decide whether the JSON is worth parsing: billStatus must
                // mention SECURITY and the current year-month somewhere. The JSON maps keys to
                // comma-separated entry lists, and each entry naming this month goes to
                // ParseJamanat, which checks again on its own fields.
                if (TempData.UserList.get(i).get("billStatus").length() > 0 && TempData.UserList.get(i).get("billStatus").contains("SECURITY") &&
                        (TempData.UserList.get(i).get("billStatus").contains(yearMonth))) {
                    JSONObject jsonObj = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                    Iterator<String> iter = jsonObj.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObj.getString(key);
                        // The pattern also strips spaces around each comma, so "a , b" splits into
                        // "a" and "b".
                        String billArray[] = value.split("\\s*,\\s*");
                        for (int j = 0; j < billArray.length; j++) {
                            if (billArray[j].contains(yearMonth))
                                ParseJamanat(billArray[j]);
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed billStatus skips only that user; the loop goes on with the next one.
                e.printStackTrace();
            }
        }


        for (int i = 0; i < TempData.REPORT.size(); i++) {

            // Matching is by substring, so a report date only needs to contain the "yyyy-MM" text.
            // Payments under the stored managerID count as the manager's and every other
            // collectorId as a collector's; an empty managerID preference matches only an empty
            // collectorId.
            if (TempData.REPORT.get(i).get("date").contains(yearMonth)) {
                if ((TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(getPreference("managerID"))))
                    totalManagerCollection += Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                else
                    totalCollectorCollection += Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }

        int totalCollectionbill = totalNextBill + totalManagerCollection + totalCollectorCollection;
        txtTargetCollection.setText(String.valueOf(totalCollectionbill));
        // Customer fee is the target minus security deposits: a 12500 target with 1000 security
        // shows 11500 and 1000.
        txtTargetCollectionDetails.setText("( গ্রাহক ফিঃ " + (totalCollectionbill - totalJamanot) + " জামানতঃ " + totalJamanot + " )");

        int totalCollectionR = totalManagerCollection + totalCollectorCollection;
        txtTotalCollection.setText(String.valueOf(totalCollectionR));
        // totalJamanot is taken out of the manager's figure, not the collector's; manager 3000
        // with security 1000 shows customer 2000.
        txtCollectionDetails.setText("ম্যানেজারঃ " + totalManagerCollection + " টাকা " + "( গ্রাহকঃ " +  (totalManagerCollection-totalJamanot) + " জামানতঃ " + totalJamanot+ " )");
        txtCollectionCollector.setText(" কালেক্টরঃ " + totalCollectorCollection + " টাকা");

        txtCollectionDue.setText(String.valueOf(totalCollectionbill - totalCollectionR));

    }

    private void viewInitialization() {
        txtCompany = findViewById(R.id.txtCompany);
        txtCompanyAddress = findViewById(R.id.txtCompanyAddress);
        txtTargetCollection = findViewById(R.id.txtTargetCollection);
        txtCollectionDetails = findViewById(R.id.txtCollectionDetails);
        txtMonth = findViewById(R.id.txtMonth);
        txtTotalCollection = findViewById(R.id.txtTotalCollection);
        txtTargetCollectionDetails = findViewById(R.id.txtTargetCollectionDetails);
        txtCollectionCollector = findViewById(R.id.txtCollectionCollector);
        txtCollectionDue = findViewById(R.id.txtCollectionDue);
        txtDepositReceive = findViewById(R.id.txtDepositReceive);
        txtDepositDetails = findViewById(R.id.txtDepositDetails);
        txtDepositSubmit = findViewById(R.id.txtDepositSubmit);
        txtManagerExpense = findViewById(R.id.txtManagerExpense);
        txtManagerBalance = findViewById(R.id.txtManagerBalance);
        txtAdminReceive = findViewById(R.id.txtAdminReceive);
        progressView = findViewById(R.id.progressView);
    }

    /**
     * Calendar.MONTH is zero-based, matching this list's order, so index 0 is the first entry. The
     * year comes from the currentYear preference, not the clock, and is blank when that preference
     * was never saved.
     */
    private void setBillMonthName() {
        ArrayList<String> monthList = new ArrayList<>();

        monthList.add("জানুয়ারী");
        monthList.add("ফেব্রুয়ারি");
        monthList.add("মার্চ");
        monthList.add("এপ্রিল");
        monthList.add("মে");
        monthList.add("জুন");
        monthList.add("জুলাই");
        monthList.add("অগাস্ট");
        monthList.add("সেপ্টেম্বর");
        monthList.add("অক্টোবর");
        monthList.add("নভেম্বর");
        monthList.add("ডিসেম্বর");

        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);

        String year = getPreference("currentYear");
        txtMonth.setText(monthList.get(month) + ", " + year);
    }

    /**
     * The Profile preference holds JSON; when it is absent getPreference returns "", and the
     * resulting JSONException leaves both views unchanged, as does any missing field, since every
     * getString runs before either setText.
     */
    private void profile() {
        try {
            JSONObject res = new JSONObject(getPreference("Profile"));
            String company = res.getString("company");
            JSONObject jsonObject = res.getJSONObject("address");
            // Address parts are joined in house, area, thana, district order with comma
            // separators.
            String companyAddress = jsonObject.getString("house") + ", " + jsonObject.getString("area") + ", " + jsonObject.getString("thana") + ", " + jsonObject.getString("district");

            txtCompany.setText(company);
            txtCompanyAddress.setText(companyAddress);
            Log.e("Profile", res.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Adds the amount (text before the first '_') of a current-month SECURITY entry to totalJamanot
    public void ParseJamanat(String string) {

        // Entries containing SYSTEM are ignored. An entry needs at least four underscores: the
        // amount is the text before the first, and the month check reads from after the third up
        // to five characters before the fourth. Example: underscores at indexes 3, 5, 7 and 25
        // make it test substring(8, 20) and add parseInt of substring(0, 3). Fewer underscores
        // throw IndexOutOfBoundsException, which the caller's JSONException handler does not
        // catch.
        if (!string.contains("SYSTEM")) {
            ArrayList<Integer> indexOfUnderscore = new ArrayList<>();

            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);
                if (ch == '_') {
                    indexOfUnderscore.add(i);
                }
            }

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
            String yearMonth = df.format(c);

            // This second month test looks only at that field, so an entry that mentions the month
            // elsewhere but not there is skipped.
            if (string.substring(indexOfUnderscore.get(2) + 1, indexOfUnderscore.get(3) - 5).contains(yearMonth)) {
                if (string.contains("SECURITY")) {
                    // A non-integer amount prefix throws NumberFormatException, which the caller
                    // does not catch.
                    totalJamanot += Integer.parseInt(string.substring(0, indexOfUnderscore.get(0)));
                    Log.e("totalJamanot11", "" + totalJamanot);
                }
            }

        }

    }

    /**
     * Uses the same entry layout as ParseJamanat but without the SECURITY requirement. The amount
     * before the first underscore goes to totalCollection, and the single character right after
     * that underscore routes it: "C" in either case to the collector total, "M" to the manager
     * total, and any other code to totalCollection only.
     */
    public void ParseString(String string, String id, String date, String billAt) {
        String codeChar = null;

        if (!string.contains("SYSTEM")) {
            ArrayList<Integer> indexOfUnderscore = new ArrayList<>();

            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);
                if (ch == '_') {
                    indexOfUnderscore.add(i);
                }
            }

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
            String yearMonth = df.format(c);


            if (string.substring(indexOfUnderscore.get(2) + 1, indexOfUnderscore.get(3) - 5).contains(yearMonth)) {

                Log.e("billMK.............:", string);

                totalCollection += Integer.parseInt(string.substring(0, indexOfUnderscore.get(0)));
                codeChar = string.substring(indexOfUnderscore.get(0) + 1, indexOfUnderscore.get(0) + 2);

                if (codeChar.equalsIgnoreCase("C")) {
                    totalCollectorCollection += Integer.parseInt(string.substring(0, indexOfUnderscore.get(0)));
                }

                if (codeChar.equalsIgnoreCase("M")) {
                    Log.e("billMKManager:", string);
                    totalManagerCollection += Integer.parseInt(string.substring(0, indexOfUnderscore.get(0)));
                }

            }

        }


    }

    /**
     * Sums this month's ACCEPTED deposits across every collector from Url.getCollectors into
     * depositReceive, then adds the manager's own collection to get what the manager received. A
     * new RequestQueue is created per call. On failure the handler only logs, and neither later
     * request is sent.
     */
    private void DepositCollection() {
        progressView.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(AdminSummary.this);

        StringRequest requestStringRequest = new StringRequest(Request.Method.GET, Url.getCollectors, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("CollectorsResponse", response);
                progressView.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        JSONArray deposits = data.getJSONArray("deposits");

                        for (int j = 0; j < deposits.length(); j++) {
                            JSONObject dataCash = deposits.getJSONObject(j);

                            // Only the "yyyy-MM" prefix is compared, by exact equality rather than
                            // substring. A depositedAt shorter than seven characters throws
                            // StringIndexOutOfBoundsException, which the JSONException handler
                            // does not catch.
                            String dateTime = dataCash.getString("depositedAt").substring(0,7);
                            Log.e("dateTime",dateTime);

                            Date c = Calendar.getInstance().getTime();
                            // ASCII digits in any device language, like the server's depositedAt
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
                            String yearMonth = df.format(c);
                            Log.e("yearMonth",yearMonth);

                            if (dataCash.getString("status").equalsIgnoreCase("ACCEPTED")&& dateTime.equalsIgnoreCase(yearMonth)) {
                                depositReceive += Integer.parseInt(dataCash.getString("amount"));
                            }
                        }
                    }

                    // Example: collector deposits 2000 plus manager collection 3000 give 5000
                    // received; this relies on Collection having run first.
                    totalManagerReceive = depositReceive + totalManagerCollection;
                    txtDepositReceive.setText(String.valueOf(totalManagerReceive));
                    txtDepositDetails.setText("( গ্রাহকঃ " + (totalManagerCollection-totalJamanot) + " কালেক্টরঃ " + depositReceive + " জামানতঃ" + totalJamanot + " )");

                    // Started only after totalManagerReceive exists, because depositToFeeder
                    // subtracts from it.
                    depositToFeeder();

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
                // A timeout or connection failure carries no networkResponse, so there is no
                // status or body to log.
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The Token preference is sent unchanged as the Authorization value; if no token
                // was saved, an empty header is sent.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        int socketTime = 30000;
        // 30-second timeout and zero retries, so a slow reply fails once instead of being resent;
        // with no retries the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requestStringRequest.setRetryPolicy(policy);
        requestQueue.add(requestStringRequest);

    }

    /**
     * Sums this month's ACCEPTED deposits from the manager's history into depositToFeeder and
     * shows that amount as both submitted and admin-received. It then sets the manager balance to
     * received minus submitted, before the expense request refines it.
     */
    public void depositToFeeder() {
        progressView.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(AdminSummary.this);
        Log.e("MANGERID", Url.feederManagerHistory+getPreference("managerID"));

        // The managerId preference is appended straight onto the base URL; no separator or
        // encoding is added here.
        StringRequest requestStringRequest = new StringRequest(Request.Method.GET, Url.feederManagerHistory+getPreference("managerId"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                Log.e("DEPOSIT Response:", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Unlike the collectors reply, data here is a single object holding one
                    // deposits array.
                    JSONArray jsonArray = data.getJSONArray("deposits");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject dataSubmit = jsonArray.getJSONObject(i);
                        String dateTime = dataSubmit.getString("depositedAt").substring(0,7);
                        Log.e("dateTime",dateTime);

                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
                        String yearMonth = df.format(c);

                        if (dateTime.equalsIgnoreCase(yearMonth) && dataSubmit.getString("status").equalsIgnoreCase("ACCEPTED"))
                            depositToFeeder += Integer.parseInt(dataSubmit.getString("amount"));

                    }

                    Log.e("depositToFeeder",""+depositToFeeder);

                    txtDepositSubmit.setText("" + depositToFeeder);
                    txtAdminReceive.setText("" + depositToFeeder);
                    // Example: 5000 received minus 4000 submitted leaves 1000; ExpenceList later
                    // overwrites this view with the balance after expenses.
                    managerBalance = totalManagerReceive - depositToFeeder;
                    txtManagerBalance.setText("" + managerBalance);

                    ExpenceList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The spinner is hidden before the null check, so it clears on every failure, even
                // one with no response to log.
                progressView.setVisibility(View.GONE);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        int socketTime = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requestStringRequest.setRetryPolicy(policy);
        requestQueue.add(requestStringRequest);

    }

    /**
     * Totals this month's expenses from Url.GetExpences into the khoroch field and shows the
     * manager balance after them. It also empties the shared TempData.khoroch list, but the sum is
     * kept only in this class's field.
     */
    public void ExpenceList() {
        TempData.khoroch.clear();
        progressView.setVisibility(View.VISIBLE);

        String urlExpence = Url.GetExpences;
        RequestQueue requestQueue = Volley.newRequestQueue(AdminSummary.this);

        StringRequest requestStringRequest = new StringRequest(Request.Method.GET, urlExpence, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ExpenceResponse", response);

                progressView.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    Date c = Calendar.getInstance().getTime();
                    // This "yyyy-MM" text is searched for inside utcToLocal's "yyyy-MM-dd HH:mm a"
                    // output, so an expense's month is judged in Dhaka time.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
                    String yearMonth = df.format(c);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        String createdAt = data.getString("createdAt");
                        // An unparseable createdAt yields "", which never contains the month text,
                        // so that expense is left out.
                        String timeDate = utcToLocal(createdAt);

                        if (timeDate.contains(yearMonth))
                            khoroch += Integer.parseInt(data.getString("amount"));
                    }

                    txtManagerExpense.setText("" + khoroch);

                    // Example: managerBalance 1000 and expenses 300 show 700. managerBalance
                    // itself stays unchanged, so only the view holds the net figure.
                    int balance = (managerBalance - khoroch);
                    txtManagerBalance.setText("" + balance);

                    Log.e("khoroch",""+khoroch);

                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");
                // Only this error path uses INVISIBLE rather than GONE, so here the spinner keeps
                // its layout space.
                progressView.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        int socketTime = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        requestStringRequest.setRetryPolicy(policy);
        requestQueue.add(requestStringRequest);

    }

    /**
     * commit writes synchronously and reports success, blocking the caller until the value is
     * stored.
     */
    public void savePreference(String key, String pref) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AdminSummary.this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, pref);
        editor.commit();
    }

    public String getPreference(String pref) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AdminSummary.this);
        // Missing keys come back as "", never null, so callers can call string methods on the
        // result without a null check.
        return preferences.getString(pref, "");
    }

    /**
     * Reads createdAt as UTC using only its leading "yyyy-MM-dd'T'HH:mm:ss" part, since
     * SimpleDateFormat.parse ignores trailing text such as milliseconds or a Z. It reformats the
     * time in Asia/Dhaka, six hours ahead, so 20:30 UTC becomes 02:30 the next day; an expense
     * made late on a month's last UTC day therefore counts toward the next month. Returns "" when
     * parsing fails.
     */
    public String utcToLocal(String created_at) {
        String timeDate = "";

        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date date = utcFormat.parse(created_at);
            SimpleDateFormat dhakaFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
            dhakaFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

            timeDate = dhakaFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeDate;
    }
}
