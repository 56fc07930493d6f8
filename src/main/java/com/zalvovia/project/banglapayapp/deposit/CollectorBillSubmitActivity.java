/*
 * Shows a collector's deposit history, lets them filter it by year and month, and submits a new
 * deposit of collected bill money to their manager over HTTP with Volley. onCreate queues a GET
 * for the history. Its response fills the shared TempData.FEEDER_DEPOSIT list of string maps and
 * calls ViewAdapter, which computes this month's collection, accepted deposits and balance, and
 * wires the submit button. The year and month spinners call filterDeposit, which rebuilds the list
 * adapter from FEEDER_DEPOSIT and totals the accepted deposits it shows. BillDepositPay posts an
 * amount with manager details read from preferences, and BillDepositReceived posts a status for
 * one deposit and reloads the list from its answer; every request carries the stored token as its
 * Authorization header.
 */
package com.zalvovia.project.banglapayapp.deposit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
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
import com.zalvovia.project.banglapayapp.admin.AdapterForBillReceived;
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

/**
 * Volley delivers its response and error callbacks on the main thread, so the shared deposit list
 * and the views are only changed there.
 */
public class CollectorBillSubmitActivity extends AppCompatActivity {

    /**
     * Manager details are filled by BillDepositPay from the stored "Manager" JSON before each
     * deposit request. If that JSON cannot be read, they keep their last values, which start
     * empty.
     */
    String managerId = "", managerName = "", managerMobile = "", depositID = "";
    ListView listView1;
    TextView txtCollectorName, txtTotalCollection, txtTotalDeposit;
    LinearLayout llTop;
    RelativeLayout llMonth;
    Button btnAccept, btnReject, btnSubmit;
    AdapterForBillReceived adapterForBillReceived;
    CircularProgressView progress_view;
    int totalCollection = 0, totalDeposit = 0, pos = 0;
    public static final List<HashMap<String, String>> Deposit = new ArrayList<>();
    EditText etAmount;
    private EditText editTextMobile;
    Spinner spYear,spMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collector_bill_submit);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ViewInitialization();
        progress_view = findViewById(R.id.progressView);
        // FEEDER_DEPOSIT is cleared here and refilled only when the response arrives, so any
        // filtering done before then sees an empty list.
        loadHistoryFromNetwork();

        SimpleDateFormat monthdate = new SimpleDateFormat("yyyy.MMM.dd HH:mm");
        Calendar cal = Calendar.getInstance();

        // The date one month back is only logged; nothing else reads it.
        cal.add(Calendar.MONTH, -1);
        Log.e("month",monthdate.format(cal.getTime()));

        // The spinners are wired after the history request is queued. Their first selection events
        // may fire before the response arrives; ViewAdapter filters again once it has arrived.
        setSpinner();

    }

    /**
     * Position 0 of each spinner means no filter. Month positions 1 to 12 are January to December
     * in order, which filterDeposit relies on to build its "-MM" suffix.
     */
    private void setSpinner() {

        ArrayList<String> spinnerList = new ArrayList<>();
        // Year entries are matched as text against depositedAt, so only the years listed here can
        // be chosen.
        spinnerList.add("সকল বছর");
        spinnerList.add("2020");
        spinnerList.add("2019");


        ArrayList<String> monthsList = new ArrayList<>();
        monthsList.add("সকল মাস");
        monthsList.add("জানুয়ারি");
        monthsList.add("ফেব্রুয়ারি");
        monthsList.add("মার্চ");
        monthsList.add("এপ্রিল");
        monthsList.add("মে");
        monthsList.add("জুন");
        monthsList.add("জুলাই");
        monthsList.add("আগস্ট");
        monthsList.add("সেপ্টেম্বর");
        monthsList.add("অক্টোবর");
        monthsList.add("নভেম্বর");
        monthsList.add("ডিসেম্বর");

        ArrayAdapter<String> yearAdaptert = new ArrayAdapter<>(
                getApplicationContext(), R.layout.spinner_text, spinnerList);
        yearAdaptert
                .setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spYear.setAdapter(yearAdaptert);

        ArrayAdapter<String> monthAdaptert = new ArrayAdapter<>(
                getApplicationContext(), R.layout.spinner_text, monthsList);
        monthAdaptert
                .setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spMonth.setAdapter(monthAdaptert);

        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Filtering runs before the month is reset; with year position 0, filterDeposit
                // ignores the month anyway. The setSelection(0) call may raise a month event that
                // filters once more.
                filterDeposit();
                if (position == 0){
                    spMonth.setSelection(0);
                    // INVISIBLE rather than GONE keeps the space of the month row in the layout.
                    llMonth.setVisibility(View.INVISIBLE);
                }else {
                    llMonth.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                filterDeposit();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed(); // Implemented by activity
        // Returning true tells the support action bar that the up press was handled.
        return true;
    }

    /**
     * Must run after setContentView and before setSpinner or any request callback, because those
     * use these fields without null checks.
     */
    private void ViewInitialization() {
        listView1 = findViewById(R.id.listView1);
        txtCollectorName = findViewById(R.id.txtCollectorName);
        txtTotalCollection = findViewById(R.id.txtTotalCollection);
        txtTotalDeposit = findViewById(R.id.txtTotalDeposit);
        btnAccept = findViewById(R.id.btnAccept);
        btnReject = findViewById(R.id.btnReject);
        llTop = findViewById(R.id.llTop);
        llMonth = findViewById(R.id.llMonth);
        spYear = findViewById(R.id.spYear);
        spMonth = findViewById(R.id.spMonth);
    }

    /**
     * Binds the deposit list as the spinners filter it and computes the current month's figures.
     * It is called again after every reload, so each call replaces the adapter and the submit
     * listener.
     */
    private void ViewAdapter() {

        TextView txtAccept = findViewById(R.id.txtAccept);
        Log.e("ViewAdapter", TempData.FEEDER_DEPOSIT.toString());
        // The full list is bound first; filterDeposit at the end of this method replaces it with
        // the filtered one.
        adapterForBillReceived = new AdapterForBillReceived(TempData.FEEDER_DEPOSIT, CollectorBillSubmitActivity.this);
        listView1.setAdapter(adapterForBillReceived);

        Date getDate = Calendar.getInstance().getTime();
        // yyyy-MM in Locale.US gives ASCII digits, such as "2020-03", which is then matched as a
        // substring of the stored date strings.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String yearMonth = df.format(getDate);
        int totalCalection = 0, totalDeposit = 0;


        // This month's collection by the logged-in collector
        for (int i = 0; i < TempData.REPORT.size();i++){
            // A REPORT row counts only when its date contains the current year-month and its
            // collectorId matches the stored ID, ignoring case.
            if ((TempData.REPORT.get(i).get("date").contains(yearMonth) && TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(getPreference("ID")))){
                totalCalection += Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }

        // Any PENDING deposit hides the form and shows the waiting message. The loop does not stop
        // at the first match; later matches only repeat the same change.
        for (int j = 0; j < TempData.FEEDER_DEPOSIT.size(); j++) {

            if (TempData.FEEDER_DEPOSIT.get(j).get("status").equalsIgnoreCase("PENDING")) {
                llTop.setVisibility(View.GONE);
                txtAccept.setText("আপনি একটি বিল জমা দিয়েছেন। ম্যানেজার বিল গ্রহন বা বাতিল করার পর আবার বিল জমা দিতে পারবেন।");
            }

        }
        // Only ACCEPTED deposits made this month lower the balance; pending deposits and other
        // statuses do not.
        for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
            if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED") &&
                TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").contains(yearMonth)) {
                    totalDeposit += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
            }
        }

        txtTotalCollection.setText("মোট আদায়ঃ " + totalCalection +" টাকা");
        txtTotalDeposit.setText("মোট জমাঃ " +totalDeposit+ " টাকা");

        TextView txtBalance = findViewById(R.id.txtBalance);
        // For example, a collection of 3000 and accepted deposits of 1000 give a balance of 2000
        // taka.
        int balanceTk = totalCalection - totalDeposit;
        txtBalance.setText("ব্যালেন্সঃ " +balanceTk+ " টাকা");

        etAmount = findViewById(R.id.etAmount);
        btnSubmit = findViewById(R.id.btnSubmit);

        // The listener captures balanceTk as it is now. A reload calls ViewAdapter again and
        // installs a new listener with the new balance.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (etAmount.getText().toString().isEmpty()){
                    etAmount.setError("এমাউন্ট লিখুন!");
                    etAmount.requestFocus();
                }else {
                    // Read as a long: more digits than that holds are more than any balance.
                    long amount = etAmount.getText().length() > 18 ? Long.MAX_VALUE : Long.parseLong(etAmount.getText().toString());
                    // Traced with a balance of 2000: 300 fails the 500 minimum, 2500 exceeds the
                    // balance, and 1500 is sent.
                    if (amount < 500){
                        etAmount.setError("সর্বনিম্ন ৫০০ লিখুন!");
                        etAmount.requestFocus();
                    }else if (amount > balanceTk){
                        etAmount.setError(+balanceTk+ " টাকার বেশি জমা সম্ভব না!");
                        etAmount.requestFocus();
                    }else {
                        // Hidden while the deposit is sent, so a second tap cannot send it again.
                        btnSubmit.setVisibility(View.INVISIBLE);
                        // The request sends the text of etAmount, not the parsed number.
                        BillDepositPay();
                    }
                }

            }
        });
        // Applies the current spinner choice to the newly loaded list and updates the filtered
        // total.
        filterDeposit();
    }

    /**
     * Posts the amount in etAmount to the manager stored in preferences. Nothing here checks the
     * amount, so callers must validate it first, as the submit listener does.
     */
    public void BillDepositPay() {
        try {
            // Each value is read from a newly parsed JSONObject. If one read throws, the reads
            // after it are skipped and those fields keep their previous values.
            managerName = new JSONObject(getPreference("Manager")).getString("name");
            managerId = new JSONObject(getPreference("Manager")).getString("managerID");
            managerMobile = new JSONObject(getPreference("Manager")).getString("mobile");
        } catch (Exception e) {
        }

        // The indicator stays visible until the response or error callback hides it.
        progress_view.setVisibility(View.VISIBLE);
        progress_view.startAnimation();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Url.payDeposit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("DepositReceiveResponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");

                    // On success, the form is hidden so the same deposit cannot be submitted again
                    // from this screen. On a false status or an unreadable answer, the progress
                    // indicator is cleared and the button is shown.
                    if (status) {
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();
                        llTop.setVisibility(View.INVISIBLE);
                        Toast.makeText(CollectorBillSubmitActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    } else {
                        submitFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    submitFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error.Response", error.toString());
                progress_view.setVisibility(View.INVISIBLE);
                progress_view.stopAnimation();
                // The button comes back on any error, including ones with no network response, so
                // the collector can try again.
                btnSubmit.setVisibility(View.VISIBLE);
                // With no HTTP response, such as a timeout or no connection, there is no status or
                // body to log.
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The amount is read from the field when Volley asks for the request body, not
                // stored at validation time.
                params.put("amount", etAmount.getText().toString());
                params.put("managerName", managerName);
                params.put("managerID", managerId);
                params.put("managerMobile", managerMobile);
                Log.e("RequestBody", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is sent exactly as saved, with no scheme prefix added.
                headers.put("Authorization",getPreference("Token"));
                return headers;
            }
        };
        // A 30-second timeout with zero retries means Volley does not send a timed-out POST a
        // second time.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /** A refused or unreadable deposit answer: says so and gives the submit button back. */
    private void submitFailed() {
        Toast.makeText(CollectorBillSubmitActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
        progress_view.setVisibility(View.INVISIBLE);
        progress_view.stopAnimation();
        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds FEEDER_DEPOSIT from the confirm answer passed in by BillDepositReceived, which must
     * hold data.deposits, then redraws through ViewAdapter.
     */
    private void UpdateDeposit(String response) {
        TempData.FEEDER_DEPOSIT.clear();
        // The form is hidden here, and ViewAdapter only ever hides it, so after this reload it
        // stays hidden.
        llTop.setVisibility(View.INVISIBLE);
        try {
            JSONObject jsonObject1 = new JSONObject(response);
            JSONObject data = jsonObject1.getJSONObject("data");
            JSONArray billArray = data.getJSONArray("deposits");

            for (int i = 0; i < billArray.length(); i++) {
                JSONObject billObj = billArray.getJSONObject(i);

                // substring(0,7) throws for a depositedAt shorter than seven characters. The catch
                // below then stops parsing, leaving only the earlier rows and skipping
                // ViewAdapter; date and yearMonth are only logged.
                String date = billObj.getString("depositedAt").substring(0,7);
                Log.e("dateTime",date);
                Date getDate = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
                String yearMonth = df.format(getDate);
                Log.e("yearMonth",yearMonth);


                HashMap<String, String> map = new HashMap<>();
                // id is the _id of the enclosing data object, the same for every row; depositID is
                // the row's own _id.
                map.put("id", data.getString("_id"));
                // Rows built here store due_manager, while loadHistoryFromNetwork stores due, so
                // which key is present depends on which request filled the list.
                map.put("due_manager", billObj.getString("due_manager"));
                map.put("status", billObj.getString("status"));
                map.put("depositedAt", billObj.getString("depositedAt"));
                map.put("depositID", billObj.getString("_id"));
                map.put("amount", billObj.getString("amount"));
                map.put("billCollection", billObj.getString("billCollection"));
                    TempData.FEEDER_DEPOSIT.add(map);
            }

            ViewAdapter();
        } catch (Exception e) {
        }
    }

    /**
     * Exactly one of the three branches below runs, chosen by the two spinner positions. Each
     * branch adds matching rows in list order and sums the amounts of ACCEPTED ones. While
     * FEEDER_DEPOSIT is still empty, it shows an empty list and a total of 0.
     */
    public void filterDeposit(){

        ArrayList<HashMap<String,String>> mList = new ArrayList<>();

        int spYearPosition = spYear.getSelectedItemPosition();
        int totalDeposit = 0;

        // Year position 0 shows every row, whatever the month spinner says.
        if (spYearPosition == 0){

            for (int i = 0;i < TempData.FEEDER_DEPOSIT.size();i++){

                mList.add(TempData.FEEDER_DEPOSIT.get(i));
                if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                    totalDeposit += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                }
            }

        }
        if (spYear.getSelectedItemPosition() != 0 && spMonth.getSelectedItemPosition() == 0){

            String Year = spYear.getSelectedItem().toString();

            for (int i = 0;i < TempData.FEEDER_DEPOSIT.size();i++){

                // Year text such as "2020" is matched anywhere in depositedAt.
                if (TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").contains(Year)) {
                    mList.add(TempData.FEEDER_DEPOSIT.get(i));

                    if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {

                        totalDeposit += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                    }
                }
            }
        }

        if (spYear.getSelectedItemPosition() != 0 && spMonth.getSelectedItemPosition() != 0) {

            // Month position maps to a zero-padded "-MM" suffix, matched as "yyyy-MM"
            String month = spMonth.getSelectedItemPosition() < 10 ? "-0" + spMonth.getSelectedItemPosition() : "-"+spMonth.getSelectedItemPosition();

            // For example, 2020 with month position 3 gives "2020-03", and position 11 gives
            // "2020-11".
            String getSpinnerDate = spYear.getSelectedItem().toString() + month;

            for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {

                if (TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").contains(getSpinnerDate)) {
                    mList.add(TempData.FEEDER_DEPOSIT.get(i));

                    if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {

                        totalDeposit += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                    }
                }
            }
        }

        // A new adapter is built on each call rather than updating the old one.
        adapterForBillReceived = new AdapterForBillReceived(mList, CollectorBillSubmitActivity.this);
        listView1.setAdapter(adapterForBillReceived);

        TextView depositTk = findViewById(R.id.txtTotlaRece);
        depositTk.setText("জমাঃ " + totalDeposit + " টাকা");

    }

    /**
     * Posts a status for one deposit, using the manager id stored under managerID. On a true
     * status, UpdateDeposit parses the answer itself as the new deposit list.
     */
    public void BillDepositReceived(String data, final String depositID, String status) {

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, Url.confirmDeposit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("DepositReceiveResponse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Boolean status = jsonObject.getBoolean("status");

                    // A false status does nothing, not even a message.
                    if (status) {
                        Toast.makeText(CollectorBillSubmitActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        UpdateDeposit(response);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; no message is shown and the list stays as it was.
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("managerID", getPreference("managerID"));
                params.put("depositID", depositID);
                params.put("status", status);
                Log.e("RequestBody", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }


    /**
     * Fetches the deposit history with a GET that carries only the token header, fills
     * FEEDER_DEPOSIT, and hands off to ViewAdapter.
     */
    public void loadHistoryFromNetwork() {
        progress_view.setVisibility(View.VISIBLE);

        TempData.FEEDER_DEPOSIT.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Log.e("MANGERID", Url.feederManagerHistory + getPreference("managerID"));
        StringRequest request = new StringRequest(Request.Method.GET, Url.getCollectionHistory, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The indicator is hidden before parsing, so it clears even when the answer cannot
                // be read.
                progress_view.setVisibility(View.GONE);

                Log.e("CollectorDEPOSITRes:", response);
                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    JSONObject data = jsonObject1.getJSONObject("data");
                    JSONArray billArray = data.getJSONArray("deposits");

                    for (int i = 0; i < billArray.length(); i++) {
                        JSONObject billObj = billArray.getJSONObject(i);

                        String date = billObj.getString("depositedAt").substring(0,7);
                        Log.e("dateTime",date);
                        Date getDate = Calendar.getInstance().getTime();
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
                        String yearMonth = df.format(getDate);
                        Log.e("yearMonth",yearMonth);


                        HashMap<String, String> map = new HashMap<>();
                        map.put("id", data.getString("_id"));
                        map.put("due", billObj.getString("due"));
                        map.put("status", billObj.getString("status"));
                        map.put("depositedAt", billObj.getString("depositedAt"));
                        map.put("depositID", billObj.getString("_id"));
                        map.put("amount", billObj.getString("amount"));
                        map.put("billCollection", billObj.getString("billCollection"));
                        TempData.FEEDER_DEPOSIT.add(map);
                    }

                    // Runs only after every row has parsed. Any exception in the loop skips it,
                    // leaving the list partly filled and the summary views unchanged.
                    ViewAdapter();
                } catch (Exception e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.GONE);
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
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public void savePreference(String name, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, value);
        // commit writes synchronously and returns once the value is stored.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as an empty string, never null, so callers can call string methods
        // on the result.
        return prefs.getString(key, "");
    }

}
