/*
 * Collects an advance payment covering one to twelve future months for the customer held in
 * TempData.userProfile, posts it to the server, then updates the cached customer list and opens
 * the printable receipt. On creation the screen works out the first unpaid bill month from the
 * stored collection type. Typing a month count recomputes the amount from the monthly bill and
 * lists the covered month names. The bill button sends a POST whose success callback refreshes
 * bill status in TempData.UserList and persists it. It also rebuilds TempData.REPORT and composes
 * the invoice text handed to BillPrintActivity through TempData and SharedPreferences.
 */
package com.zalvovia.project.banglapayapp.bill_generate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.print.BillPrintActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceBillGenerateActivity extends AppCompatActivity {

    /**
     * Holds the dot-separated segments from the last decoded() call; it is static, so all
     * instances share it.
     */
    private static String[] split;
    String mobileNo = "";

    /**
     * "1" makes the current month the bill month and "0" makes the previous month the bill month;
     * it is set only in billInfo from billCollectionType.
     */
    private String prePaid = "0";

    int currentYear;
    int currentMonth;
    int monthlyFee;
    /**
     * Zero-based month index (0 = January) of the last billed month; advance months start at
     * billMonth + 1.
     */
    int billMonth;
    int billYear;

    TextView txtUserName;
    TextView txtAddress;
    TextView txtLineRate;
    TextView txtYear;
    TextView txtMonth;
    TextView txtDue;

    TextView txtConnectionType;
    TextView txtBillType;

    TextView txtBill;
    EditText etAmount;
    EditText etMonth;

    /**
     * Filled by billInfo with 24 entries (two years of names), so any index up to 23 is valid for
     * the month labels.
     */
    ArrayList<String> month = new ArrayList<>();

    /**
     * monthCount is the exclusive upper index of the advance months chosen, set by the month-count
     * watcher and read by billGenerate and getParams.
     */
    int monthCount = 0, amount = 0;

    Button btnBill;
    CircularProgressView progressView;

    /**
     * Customer's nextBill value, shown on screen, used as the upper limit in checkValidation, and
     * printed as the receipt total.
     */
    int total;
    int due;

    boolean isPostPaid = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar calls come before setContentView and assume the activity theme supplies a
        // support action bar.
        super.onCreate(savedInstanceState);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.activity_bill_generate_advanced);

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);


        Log.e("mobileNo", getPreference("Feeder") + " ");
        // Takes the 11 characters starting at the first "01" in the stored Feeder JSON's
        // signature. If "01" is absent, indexOf gives -1 and substring throws. Any failure,
        // including bad JSON, leaves mobileNo as "".
        try {
            String sig = (new JSONObject(getPreference("Feeder"))).getString("signature");
            int i = sig.indexOf("01");
            mobileNo = sig.substring(i, i + 11);
            Log.e("mobileNo", mobileNo);
        } catch (Exception e) {

        }


        // Views must be bound before billInfo, which writes to txtYear and txtMonth. billInfo must
        // run before any typing, because the month watcher reads billMonth.
        ViewInitialization();

        billInfo();

        // Bill collection type 3 is checked last, so the customer's own billPayType overrides the
        // feeder type. A missing preference reads as "", so none of these checks throw.
        if (getPreference("feederType").equalsIgnoreCase("1")) {
            isPostPaid = true;

        }

        if (getPreference("feederType").equalsIgnoreCase("2")) {
            isPostPaid = false;

        }

        if (getPreference("billCollectionType").equalsIgnoreCase("3")) {

            if (TempData.userProfile.get("billPayType").equalsIgnoreCase("1")) {
                isPostPaid = false;
            } else {
                isPostPaid = true;
            }
        }


        etMonth = findViewById(R.id.etMonth);

        etMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field clears both the amount and the month label, which also happens
                // when the over-limit branch below resets the text.
                if (s.length() <= 0) {
                    etAmount.setText("");
                    txtMonth.setText("");

                } else {

                    // Values above 12 are rejected because the 24-name list can only cover twelve
                    // months past billMonth.
                    if (Integer.parseInt(s.toString()) <= 12) {

                        // The amount is the monthly bill multiplied by the month count, for
                        // example 500 × 3 = 1500.
                        amount = Integer.parseInt(TempData.userProfile.get("monthlyBill")) * Integer.parseInt(s.toString());
                        etAmount.setText(String.valueOf(amount));


                        // Worked example: billMonth 4 (May) with 3 typed gives monthCount 8, so
                        // the loop covers indexes 5, 6 and 7. At the extreme, billMonth 11 with 12
                        // typed gives 24, and the loop reaches index 23, the last of the 24 names.
                        monthCount = billMonth + Integer.parseInt(s.toString()) + 1;

                        int i;
                        String text = "মাসঃ ";
                        // Builds a comma-separated label; only the last month gets no trailing
                        // comma. The label is reset on every pass, so the final text lists all the
                        // months.
                        for (i = billMonth + 1; i < monthCount; i++) {

                            if (i < monthCount - 1) {
                                text = text + month.get(i) + ", ";
                            } else {
                                text = text + month.get(i);
                            }
                            txtMonth.setText(text);

                        }

                    } else {

                        // Clearing the text fires this watcher again with an empty string, which
                        // blanks the amount and the month label.
                        etMonth.requestFocus();
                        etMonth.setError("১২ মাসের বেশি সম্ভব না!");
                        etAmount.setText("");
                        etMonth.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        Log.e("ProfileString", TempData.userProfile.toString());

    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Binds the views, shows the customer name and customerID, reads nextBill into total, and
     * wires the bill button. The click handler reads etMonth only when pressed, so etMonth being
     * bound later in onCreate is enough.
     */
    private void ViewInitialization() {

        txtUserName = findViewById(R.id.txtUserName);
        txtAddress = findViewById(R.id.txtAddress);
        txtLineRate = findViewById(R.id.txtLineRate);
        txtDue = findViewById(R.id.txtDue);
        txtYear = findViewById(R.id.txtYear);
        txtMonth = findViewById(R.id.txtMonth);
        txtConnectionType = findViewById(R.id.txtConnectionType);
        txtBillType = findViewById(R.id.txtBillType);
        txtBill = findViewById(R.id.txtBill);
        etAmount = findViewById(R.id.etAmount);
        progressView = findViewById(R.id.progressView);

        txtUserName.setText(TempData.userProfile.get("name"));
        txtAddress.setText(TempData.userProfile.get("customerID"));

        // Throws NumberFormatException if nextBill is missing or not an integer string.
        total = Integer.parseInt(TempData.userProfile.get("nextBill"));
        txtBill.setText("বিলঃ " + total + " টাকা");
        btnBill = findViewById(R.id.btnBill);

        btnBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request is sent only when both the amount and the month count are filled in;
                // otherwise the month field is flagged.
                if (!etAmount.getText().toString().isEmpty() && !etMonth.getText().toString().isEmpty()) {

                    billGenerate();

                } else {

                    etMonth.setError("লিখুন");
                    etMonth.requestFocus();
                }

            }
        });

    }

    /**
     * Sets prePaid from billCollectionType (1 gives "1", 2 gives "0", 3 follows the customer's
     * billPayType). It then derives billMonth and billYear and shows them.
     */
    private void billInfo() {

        // Two years of month names so advance months can run past December
        month.add("জানুয়ারী");
        month.add("ফেব্রুয়ারি");
        month.add("মার্চ");
        month.add("এপ্রিল");
        month.add("মে");
        month.add("জুন");
        month.add("জুলাই");
        month.add("অগাস্ট");
        month.add("সেপ্টেম্বর");
        month.add("অক্টোবর");
        month.add("নভেম্বর");
        month.add("ডিসেম্বর");
        month.add("জানুয়ারী");
        month.add("ফেব্রুয়ারি");
        month.add("মার্চ");
        month.add("এপ্রিল");
        month.add("মে");
        month.add("জুন");
        month.add("জুলাই");
        month.add("অগাস্ট");
        month.add("সেপ্টেম্বর");
        month.add("অক্টোবর");
        month.add("নভেম্বর");
        month.add("ডিসেম্বর");


        Log.e("FEEDERTYPE", getPreference("feederType"));
        Log.e("CONNECTION", getPreference("billCollectionType"));

        if (getPreference("billCollectionType").equalsIgnoreCase("1")) {
            prePaid = "1";

        }

        if (getPreference("billCollectionType").equalsIgnoreCase("2")) {
            prePaid = "0";

        }
        if (getPreference("billCollectionType").equalsIgnoreCase("3")) {

            if (TempData.userProfile.get("billPayType").equalsIgnoreCase("1")) {
                prePaid = "1";
            } else {
                prePaid = "0";
            }
        }


        // Prepaid bills against the current month; otherwise against the previous one. In January
        // (currentMonth 0) that wraps to December (11) of the previous year.
        if (prePaid.equalsIgnoreCase("1")) {

            billYear = currentYear;
            billMonth = currentMonth;

        } else {

            if (currentMonth == 0) {
                billMonth = 11;
                billYear = currentYear - 1;
            } else {
                billMonth = currentMonth - 1;
                billYear = currentYear;
            }


        }

        txtYear.setText("বছরঃ " + billYear);
        txtMonth.setText("মাসঃ " + month.get(billMonth));


    }

    /**
     * Returns false and flags etAmount when the amount is empty or larger than total; for example,
     * 1600 against a total of 1500 is refused.
     */
    public boolean checkValidation() {
        boolean ret = true;

        if (etAmount.getText().toString().length() <= 0) {
            etAmount.setError("বিল এমাউন্ট লিখুন");
            etAmount.requestFocus();
            ret = false;

        } else if (Integer.parseInt(etAmount.getText().toString()) > total) {

            etAmount.setError("সঠিক বিল এমাউন্ট লিখুন");
            Toast.makeText(this, total + " টাকার বেশি বিল নেয়া সম্ভব না!", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
            ret = false;
        }

        return ret;
    }


    /**
     * Sends the payment as an asynchronous Volley POST. The progress spinner replaces the button
     * until either callback restores it.
     */
    public void billGenerate() {

        progressView.setVisibility(View.VISIBLE);
        btnBill.setVisibility(View.INVISIBLE);

        JSONArray array = new JSONArray();


        int count = Integer.parseInt(etMonth.getText().toString());

        for (int i = monthCount - count; i < monthCount; i++) {
            array.put(i);

        }

        String url = "";

        // Collectors and managers post to different ports and paths on the same server base.
        if (getPreference("Type").equalsIgnoreCase("collector")) {
            url = Url.SERVER + ":5503/api/collectors/payBill";
        } else {
            url = Url.SERVER + ":5502/api/managers/payBill";
        }
        Log.e("payBillUrl:", url);
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Volley delivers both callbacks on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("BillResponse:", response);
                progressView.setVisibility(View.INVISIBLE);
                btnBill.setVisibility(View.VISIBLE);

                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    boolean value = res.getBoolean("status");

                    // On success, addBill runs first, then UpdateUserBillStatus. The latter may
                    // open the print screen and finish this activity through makeImage.
                    if (value) {

                        TempData.currentDevice = true;

                        Toast.makeText(getApplicationContext(), res.getString("msg"), Toast.LENGTH_SHORT).show();

                        addBill(TempData.lineUserID, response);

                        UpdateUserBillStatus(response);

                    } else {

                        // On a refused payment, the server's data object may carry amount and
                        // month messages; each present one is shown as a toast.
                        JSONObject object = res.getJSONObject("data");

                        if (object.has("amount")) {
                            Toast.makeText(getApplicationContext(), object.getString("amount"), Toast.LENGTH_SHORT).show();
                        }

                        if (object.has("month")) {
                            Toast.makeText(getApplicationContext(), object.getString("month"), Toast.LENGTH_SHORT).show();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressView.setVisibility(View.INVISIBLE);
                btnBill.setVisibility(View.VISIBLE);

                // Only the raw error body is logged; the user sees no message beyond the button
                // reappearing.
                NetworkResponse response = error.networkResponse;

                if (response != null && response.data != null) {

                    String jsonError = new String(response.data);
                    Log.e("ErrorResponse:", jsonError);

                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                int month;

                if (getPreference("feederType").equalsIgnoreCase("1")) {
                    month = monthCount;
                }
                if (getPreference("feederType").equalsIgnoreCase("2")) {

                    month = monthCount;
                }
                if (getPreference("billCollectionType").equalsIgnoreCase("3")) {

                    if (TempData.userProfile.get("billPayType").equalsIgnoreCase("1")) {
                        month = monthCount;
                    } else {
                        month = monthCount;
                    }
                }


                // Last paid month index, wrapped into the 0..11 range
                int monthValue = billMonth + Integer.parseInt(etMonth.getText().toString());

                // A single subtraction is enough, since billMonth is at most 11 and the count is
                // at most 12. For example, billMonth 10 with 3 months gives 13, which wraps to 1.
                // The year sent stays billYear.
                if (monthValue > 11) {
                    monthValue = monthValue - 12;
                }


                Calendar cal = Calendar.getInstance();


                // The amount is sent as typed, and month is the zero-based index of the last month
                // covered.
                Map<String, String> params = new HashMap<>();
                params.put("amount", etAmount.getText().toString());
                params.put("mobile", TempData.lineUserMobile);
                params.put("year", billYear + "");
                params.put("month", monthValue + "");
                params.put("lineUserID", TempData.userProfile.get("id"));
                params.put("assignedArea", TempData.assignedArea);
                params.put("billType", "advanced");

                Log.e("PaymentInfo:", params.toString());

                return params;
            }

            // The stored Token preference is sent verbatim as the Authorization header, with no
            // scheme prefix added here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                headers.put("Authorization", getPreference("Token"));

                return headers;
            }

        };

        // A 120-second timeout with zero retries means a slow payment POST is not sent a second
        // time by Volley.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * Finds the customer by customerID in TempData.UserList and stores the server's billStatus,
     * nextBill and currentMonthBS. It saves the whole list under the key for the user's role, then
     * builds the receipt. Any parsing failure is swallowed, leaving the cache unchanged.
     */
    private void UpdateUserBillStatus(String response) {

        try {

            JSONObject object = new JSONObject(response);
            JSONObject data = object.getJSONObject("data");

            String customerId = data.getString("customerID");
            String next = data.getString("nextBill");
            String currentMonthBS = data.getString("currentMonthBS");
            JSONObject billStatus = data.getJSONObject("billStatus");
            for (int i = 0; i < TempData.UserList.size(); i++) {


                if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerId)) {

                    TempData.UserList.get(i).put("billStatus", billStatus.toString());
                    TempData.UserList.get(i).put("nextBill", next);
                    TempData.UserList.get(i).put("currentMonthBS", currentMonthBS);
                    if (getPreference("Type").equalsIgnoreCase("collector")) {
                        saveArrayList(TempData.UserList, "CollectorUserList");

                    } else {
                        saveArrayList(TempData.UserList, "ManagerUserList");

                    }
                    // makeImage starts the print screen and finishes this activity, but the loop
                    // and CollectorBillReport below still run to completion.
                    makeImage();

                }
            }
            // Rebuilt after the cache update so the report includes the payment just recorded.
            CollectorBillReport();
        } catch (Exception e) {

        }

    }


    /**
     * Rebuilds TempData.REPORT from scratch from every cached customer's billStatus JSON, whose
     * keys are months and whose values are comma-separated entries.
     */
    private void CollectorBillReport() {
        TempData.REPORT.clear();

        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Customers with an empty billStatus are skipped, since an empty string is not valid
            // JSON.
            if (!TempData.UserList.get(i).get("billStatus").equalsIgnoreCase("")) {

                try {
                    JSONObject object = new JSONObject(TempData.UserList.get(i).get("billStatus"));

                    Iterator<String> iter = object.keys();

                    while (iter.hasNext()) {

                        String key = iter.next();
                        String s = object.getString(key);
                        // The pattern also trims whitespace around commas, so "a , b" yields "a"
                        // and "b".
                        String[] rpt = s.split("\\s*,\\s*");

                        for (int j = 0; j < rpt.length; j++) {
                            ParseString(rpt[j], key, TempData.UserList.get(i).get("customerID"), TempData.UserList.get(i).get("name"));
                        }


                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Turns one underscore-separated bill status entry into a report row, using the positions of
     * its first five underscores. Entries with fewer than five underscores throw
     * IndexOutOfBoundsException; this propagates out of CollectorBillReport into
     * UpdateUserBillStatus's catch.
     */
    public void ParseString(String s, String month, String userId, String name) {


        // Entries containing SYSTEM are left out of the report.
        if (!s.contains("SYSTEM")) {

            // Positions of the '_' separators in the bill status entry
            ArrayList<Integer> chars = new ArrayList<Integer>();

            for (int i = 0; i < s.length(); i++) {

                if (s.charAt(i) == '_') {

                    chars.add(i);
                }

            }

            if (userId.equalsIgnoreCase("A00065")) {
                Log.e("ManagerBill", s);
            }

            HashMap<String, String> data = new HashMap<>();

            data.put("userId", userId);
            data.put("name", name);
            data.put("month", month);
            // Example "300_p_0_abcdefghij_q_C7" has underscores at 3, 5, 7, 18 and 20. This gives
            // pay "300", due "0" (between the second and third), date "abcde" (after the third,
            // stopping 5 characters before the fourth) and collectorId "C7" (after the fifth).
            data.put("pay", s.substring(0, chars.get(0)));
            data.put("due", s.substring(chars.get(1) + 1, chars.get(2)));
            data.put("date", s.substring(chars.get(2) + 1, chars.get(3) - 5));
            data.put("collectorId", s.substring(chars.get(4) + 1, s.length()));

            TempData.REPORT.add(data);

        }


    }


    /**
     * Reads data and billStatus from the top level of the payment response and passes them to
     * UpdateUserBill. Any missing key or parse error is silently ignored.
     */
    public void addBill(String lineID, String response) {


        try {

            JSONObject object = new JSONObject(response);
            JSONObject data = object.getJSONObject("data");
            JSONObject billStatus = object.getJSONObject("billStatus");

            UpdateUserBill(lineID, data, billStatus);

        } catch (Exception e) {

        }


    }

    /**
     * Replaces the billStatus string of every cached customer whose id matches,
     * case-insensitively.
     */
    public void UpdateUserBill(String id, JSONObject data, JSONObject billStatus) {


        for (int i = 0; i < TempData.UserList.size(); i++) {

            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(id)) {


                TempData.UserList.get(i).remove("billStatus");
                TempData.UserList.get(i).put("billStatus", billStatus.toString());

            }
        }

    }


    /**
     * Serializes the list with Gson and writes it asynchronously with apply, so the call returns
     * before the disk write finishes.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> billList, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(billList);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * Composes the plain-text receipt from preferences, the customer profile and the on-screen
     * month label. It stores the receipt for BillPrintActivity and finishes this screen so Back
     * does not return to a completed payment.
     */
    void makeImage() {

        String name = "";
        String address = "";


        // Feeder users take company name and address from their own Profile; others take them from
        // the stored Feeder. A failure leaves these lines blank.
        if (getPreference("Type").equalsIgnoreCase("feeder")) {

            try {
                Log.e("Info", getPreference("Profile"));
                name = (new JSONObject(getPreference("Profile"))).getString("company");
                JSONObject object1 = (new JSONObject(getPreference("Profile"))).getJSONObject("address");
                address = object1.getString("house") + ", " + object1.getString("area") + ", " + object1.getString("thana") + ", " + object1.getString("district");


            } catch (Exception e) {

            }
        } else {

            try {
                Log.e("Info", getPreference("Feeder"));

                name = (new JSONObject(getPreference("Feeder"))).getString("company");
                JSONObject object1 = (new JSONObject(getPreference("Feeder"))).getJSONObject("address");
                address = object1.getString("house") + ", " + object1.getString("area") + ", " + object1.getString("thana") + ", " + object1.getString("district");

            } catch (Exception e) {

            }


        }

        StringBuffer buffer = new StringBuffer();

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd, HH:mm");

        int sum = total;

        Integer.parseInt(etAmount.getText().toString());

        // After a month count is typed, txtMonth holds the list of advance months, so the receipt
        // prints those names followed by billYear.
        String mon = txtMonth.getText().toString() + ", " + billYear;

        String s = "\n\n";

        if (getPreference("feederType").equalsIgnoreCase("1")) {
            s = s + "                    ডিশ বিল\n\n";
        }

        if (getPreference("feederType").equalsIgnoreCase("2")) {
            s = s + "                   ইন্টারনেট বিল\n\n";
        }

        // For feeder type 3, the heading follows the customer's connectionType, with any value
        // other than 2 falling back to the first heading.
        if (getPreference("feederType").equalsIgnoreCase("3")) {

            if (TempData.userProfile.get("connectionType").equalsIgnoreCase("1")) {

                s = s + "                    ডিশ বিল\n\n";

            } else if (TempData.userProfile.get("connectionType").equalsIgnoreCase("2")) {

                s = s + "                   ইন্টারনেট বিল\n\n";

            } else {

                s = s + "                    ডিশ বিল\n\n";

            }
        }


        s = s + name + "\n";

        s = s + address + "\n";

        // Optional registration and payment lines are printed only when their preferences are
        // non-empty.
        if (getPreference("govtRegNo").length() >= 1) {
            s = s + getPreference("govtRegNo") + "\n";
        }

        if (getPreference("paymentInfo").length() >= 1) {
            s = s + getPreference("paymentInfo") + "\n";
        }

        s = s + "মোবাঃ " + mobileNo + "\n\n\n";

        s = s + "গ্রাহকঃ " + TempData.userProfile.get("name") + "\n";

        s = s + "আইডিঃ " + TempData.userProfile.get("customerID") + "\n";


        s = s + mon + "\n";

        s = s + "তারিখঃ " + dateFormat.format(Calendar.getInstance().getTime()) + "\n";

        s = s + "..........................................\n";

        s = s + "মোট বিলঃ " + sum + " টাকা\n";

        s = s + "অগ্রীম পরিশোধঃ  " + etAmount.getText().toString() + " টাকা\n";

        // An advance receipt always prints a zero due line, regardless of the amount paid.
        s = s + "বকেয়াঃ 0 টাকা\n";

        s = s + "..........................................\n";

        // If Profile has no name, only the label is printed, and the slogan follows on the same
        // line.
        s = s + "আদায়কারীঃ ";
        try {
            JSONObject object = new JSONObject(getPreference("Profile"));
            String colectorName = object.getString("name");
            s = s + colectorName + "\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        s = s + getPreference("slogan") + "\n\n\n\n";


        // The big printer gets extra trailing blank lines before the paper is cut.
        if (getPreference("printer").equalsIgnoreCase("big")) {

            s = s + "\n\n\n\n";
        }

        // Saving to lastInvoice keeps the receipt available after this activity is gone; TempData
        // carries it to the print screen.
        savePreference("lastInvoice", s);
        TempData.invoiceString = s;

        Intent intent = new Intent(this, BillPrintActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Formats "month name, year" from the stored currentMonth and currentYear. Type 1 uses that
     * month; any other type uses the previous month, wrapping index −1 to 11 and decrementing the
     * year. currentMonth must be a stored integer from 0 to 11, or parseInt or get throws.
     */
    public String monthYear() {
        ArrayList<String> month = new ArrayList<>();

        month.add("জানুয়ারী");
        month.add("ফেব্রুয়ারি");
        month.add("মার্চ");
        month.add("এপ্রিল");
        month.add("মে");
        month.add("জুন");
        month.add("জুলাই");
        month.add("অগাস্ট");
        month.add("সেপ্টেম্বর");
        month.add("অক্টোবর");
        month.add("নভেম্বর");
        month.add("ডিসেম্বর");

        String year;
        int index;
        String s = "";

        if (getPreference("billCollectionType").equalsIgnoreCase("1")) {

            index = Integer.parseInt(getPreference("currentMonth"));
            year = getPreference("currentYear");

            s = month.get(index) + ", " + year;

        } else {
            index = Integer.parseInt(getPreference("currentMonth")) - 1;

            if (index < 0) {
                index = 11;
                year = String.valueOf(Integer.parseInt(getPreference("currentYear")) - 1);

            } else {
                year = getPreference("currentYear");
            }


            s = month.get(index) + ", " + year;


        }


        return s;

    }

    /**
     * Splits the token at dots, logs each Base64-URL-decoded segment, and returns the second
     * segment as UTF-8 text. A token with fewer than three segments throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
            Log.d("JWT_DECODED", "Body: " + getJson(split[1]));
            Log.d("JWT_DECODED", "Signiture: " + getJson(split[2]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);

    }

    /**
     * URL_SAFE decoding expects the '-' and '_' alphabet used in dot-separated tokens.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Converts an ISO UTC timestamp with milliseconds and a trailing Z into a yyyy-MM-dd date.
     * Unparseable input returns "".
     */
    public String utcToLocal(String utc) {


        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        String CurrentTime = "";

        try {
            Date date = input.parse(utc);

            SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd");


            // Dhaka is UTC+6, so any UTC time from 18:00 onward lands on the following calendar
            // day.
            output.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

            CurrentTime = output.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return CurrentTime;
    }


    /**
     * Appends the bill to the JSON array string in the matching customer's "bills" entry and
     * writes it back. A malformed array is logged and left unchanged.
     */
    public void UpdateBillObject(String lineUserID, JSONObject bill) {

        for (int i = 0; i < TempData.UserList.size(); i++) {

            Log.e("ID", TempData.UserList.get(i).get("id") + "  " + lineUserID);

            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(lineUserID)) {

                Log.e("LineUserBill", TempData.UserList.get(i).get("bills"));

                JSONArray list;

                try {
                    list = new JSONArray(TempData.UserList.get(i).get("bills"));
                    list.put(bill);
                    TempData.UserList.get(i).remove("bills");
                    TempData.UserList.get(i).put("bills", list.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Uses a synchronous commit, so the value is on disk before the next statement, unlike
     * saveArrayList's apply.
     */
    public void savePreference(String Key, String value) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Key, value);
        editor.commit();
    }

    /**
     * Returns "" for a missing key, which is why callers can call equalsIgnoreCase and length on
     * the result without null checks.
     */
    public String getPreference(String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        return pref.getString(key, "");
    }


}
