/*
 * Screen where a bill collector or manager records a customer's payment for one billing month,
 * then builds the receipt text and opens the print screen. On creation it reads the selected
 * customer from TempData.userProfile and settings from default SharedPreferences, and works out
 * the billed month and year from the current date and the prepaid or postpaid rule. The button
 * posts the payment to the server with Volley. On success it updates the shared TempData.UserList
 * entries, saves that list to preferences, rebuilds TempData.REPORT from every customer's bill
 * status string, and hands the receipt to BillPrintActivity.
 */
package com.zalvovia.project.banglapayapp.bill_generate;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillGenerateActivity extends AppCompatActivity {

    /**
     * Static holder for the dot-separated segments of the last string passed to decoded(); it is
     * shared by every instance and overwritten on each call.
     */
    private static String[] split;
    Button btnBill;
    int currentYear, currentMonth;
    /**
     * Holds "1" for prepaid and "0" for postpaid; billInfo() sets it, and it decides whether the
     * current or the previous month is billed.
     */
    private String prePaid = "0";
    TextView txtUserName, txtAddress, txtLineRate, txtDue, txtBill, txtYear, txtMonth, txtConnectionType, txtBillType;
    /**
     * total is the customer's nextBill value, set in ViewInitialization(); it caps the amount
     * checkValidation() accepts and is the base for the remaining due on the receipt.
     */
    int monthlyFee, due, total;
    /**
     * Twelve Bengali month names filled by billInfo(), indexed by the 0-based billMonth, so index
     * 0 is January.
     */
    ArrayList<String> month = new ArrayList<>();
    /**
     * Month and year being paid for; billMonth is 0-based like Calendar.MONTH and is sent to the
     * server unchanged.
     */
    int billYear, billMonth;
    EditText etAmount;
    CircularProgressView progressView;
    /**
     * Stays empty unless onCreate() can pull a number out of the feeder signature; it is printed
     * on the receipt as is.
     */
    String mobileNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar exists only after super.onCreate(), so the up-button setup must follow
        // it.
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_bill_generate);
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so January gives 0 and December gives 11; billInfo() relies
        // on this range.
        currentMonth = cal.get(Calendar.MONTH);

        Log.e("BillPayment", TempData.userProfile.toString());
        Log.e("mobileNo", getPreference("Feeder") + " ");

        // The feeder's mobile number is embedded in the signature text
        try {
            // The number is taken as the 11 characters starting at the first "01" in the
            // signature; for "Call 01712345678 now" indexOf gives 5 and substring(5, 16) yields
            // "01712345678". If the Feeder preference is empty or not JSON, has no signature, or
            // contains no "01", the call throws, the catch swallows it and mobileNo stays "". An
            // indexOf of -1, for example, makes substring(-1, 10) throw.
            JSONObject jsonObject = new JSONObject(getPreference("Feeder"));
            String signature = jsonObject.getString("signature");
            int firstIndex = signature.indexOf("01");
            mobileNo = signature.substring(firstIndex, firstIndex + 11);
            Log.e("mobileNo", mobileNo);
        } catch (Exception e) {

        }

        // ViewInitialization() must run before billInfo(), because billInfo() writes into the text
        // views that it looks up.
        ViewInitialization();
        billInfo();

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar up arrow act exactly like the back button and reports the event as
        // handled.
        onBackPressed();
        return true;
    }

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

        // Integer.parseInt throws if the profile's nextBill is missing or not a whole number, and
        // that would crash the screen while it is being created.
        total = Integer.parseInt(TempData.userProfile.get("nextBill"));

        txtBill.setText("বিলঃ " + total + " টাকা");


        btnBill = findViewById(R.id.btnBill);
        btnBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A request is sent only when the amount passes validation, so billGenerate() can
                // assume a parsable amount that is not more than total.
                if (checkValidation()) {
                    billGenerate();
                }
            }
        });

    }

    private void billInfo() {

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


        // getPreference returns "" for a missing key, so none of these branches match then and the
        // connection text keeps whatever the layout gives it. Type "3" takes the value from the
        // customer's own connectionType and falls back to the dish label for any value other than
        // "2".
        if (getPreference("feederType").equalsIgnoreCase("1")) {
            txtConnectionType.setText("সংযোগঃ ডিশ");
        }

        if (getPreference("feederType").equalsIgnoreCase("2")) {
            txtConnectionType.setText("সংযোগঃ ইন্টারনেট");
        }

        if (getPreference("feederType").equalsIgnoreCase("3")) {
            if (TempData.userProfile.get("connectionType").equalsIgnoreCase("1")) {
                txtConnectionType.setText("সংযোগঃ ডিশ");
            } else if (TempData.userProfile.get("connectionType").equalsIgnoreCase("2")) {
                txtConnectionType.setText("সংযোগঃ ইন্টারনেট");
            } else {
                txtConnectionType.setText("সংযোগঃ ডিশ");
            }
        }


        // billCollectionType "1" forces prepaid and "2" forces postpaid. "3" uses the customer's
        // billPayType, where any value other than "1" counts as postpaid. With the key missing,
        // prePaid keeps its initial "0".
        if (getPreference("billCollectionType").equalsIgnoreCase("1")) {
            txtBillType.setText("বিল টাইপঃ প্রিপেইড");
            prePaid = "1";
        }

        if (getPreference("billCollectionType").equalsIgnoreCase("2")) {
            txtBillType.setText("বিল টাইপঃ পোষ্টপেইড");
            prePaid = "0";
        }

        if (getPreference("billCollectionType").equalsIgnoreCase("3")) {
            if (TempData.userProfile.get("billPayType").equalsIgnoreCase("1")) {
                prePaid = "1";
                txtBillType.setText("বিল টাইপঃ প্রিপেইড");
            } else {
                prePaid = "0";
                txtBillType.setText("বিল টাইপঃ পোষ্টপেইড");
            }
        }

        // Collecting ahead moves the reference month forward by one, for example November (10)
        // becomes December (11). December (11) becomes 12, which the wrap below turns into January
        // (0) of the next year.
        if (getPreference("preMonthBillCollection").equalsIgnoreCase("yes")) {
            currentMonth += 1;
            // After December comes January of the next year
            if (currentMonth == 12) {
                currentMonth = 0;
                currentYear += 1;
            }
        }
        // Prepaid bills the current month, postpaid bills the previous one
        if (prePaid.equalsIgnoreCase("1")) {
            billYear = currentYear;
            billMonth = currentMonth;
        } else if (currentMonth == 0) {
            billYear = currentYear - 1;
            billMonth = 11;
        } else {
            billYear = currentYear;
            billMonth = currentMonth - 1;
        }

        txtYear.setText("বছরঃ " + billYear);
        txtMonth.setText("মাসঃ " + month.get(billMonth));

    }

    public boolean checkValidation() {

        // The amount is read as a long: more digits than that holds are more than any bill.
        if (etAmount.getText().toString().length() <= 0) {
            etAmount.setError("বিল এমাউন্ট লিখুন");
            etAmount.requestFocus();
            return false;
        } else if (etAmount.getText().toString().trim().length() > 18 || Long.parseLong(etAmount.getText().toString().trim()) > total) {
            etAmount.setError("সঠিক বিল এমাউন্ট লিখুন");
            Toast.makeText(this, total + " টাকার বেশি বিল নেয়া সম্ভব না!", Toast.LENGTH_SHORT).show();
            etAmount.requestFocus();
            return false;
        }

        return true;
    }

    public void billGenerate() {

        // The button is hidden while the request is in flight, so it cannot be tapped again. Both
        // the success and the error listener show it again.
        progressView.setVisibility(View.VISIBLE);
        btnBill.setVisibility(View.INVISIBLE);

        String url;

        // Collectors post to the collectors endpoint on port 5503, and every other account type
        // posts to the managers endpoint on port 5502.
        if (getPreference("Type").equalsIgnoreCase("collector")) {
            url = Url.SERVER + ":5503/api/collectors/payBill";
        } else {
            url = Url.SERVER + ":5502/api/managers/payBill";
        }

        Log.e("payBillUrl:", url);
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("BillResponse:", response);

                progressView.setVisibility(View.INVISIBLE);
                btnBill.setVisibility(View.VISIBLE);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    // TempData.UserList is updated only when status is true. A false status shows
                    // the server's msg if there is one. Otherwise it shows the amount and month
                    // messages from the data object, and if data is missing the JSONException is
                    // caught and only printed.
                    if (jsonObject.getBoolean("status")) {
                        TempData.currentDevice = true;

                        Toast.makeText(BillGenerateActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        // addBill replaces the billStatus of the entries whose id matches
                        // TempData.lineUserID. UpdateUserBillStatus then matches on customerID,
                        // saves the list and opens the print screen.
                        addBill(TempData.lineUserID, response);
                        UpdateUserBillStatus(response);

                    } else if (jsonObject.has("msg")) {
                        Toast.makeText(BillGenerateActivity.this.getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("amount")) {
                            Toast.makeText(BillGenerateActivity.this.getApplicationContext(), data.getString("amount"), Toast.LENGTH_SHORT).show();
                        }
                        if (data.has("month")) {
                            Toast.makeText(BillGenerateActivity.this.getApplicationContext(), data.getString("month"), Toast.LENGTH_SHORT).show();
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

                // Only the raw server body is logged. The user sees no message, and the button is
                // usable again, so the payment can be retried by hand.
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null && networkResponse.data != null) {
                    String errorResponse = new String(networkResponse.data);
                    Log.e("ErrorResponse:", errorResponse);
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls getParams() when it builds the POST body, so the amount is read
                // from the field at send time. billMonth is sent 0-based, for example 11 for
                // December.
                final Calendar cal = Calendar.getInstance();
                Map<String, String> MyData = new HashMap<>();
                MyData.put("amount", etAmount.getText().toString());
                MyData.put("mobile", TempData.lineUserMobile);
                MyData.put("year", "" + billYear);
                MyData.put("month", "" + billMonth);
                MyData.put("lineUserID", TempData.userProfile.get("id"));
                MyData.put("assignedArea", TempData.assignedArea);
                MyData.put("billType", "current");
                Log.e("PaymentInfo:", MyData.toString());
                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The stored Token preference is sent as the Authorization header exactly as
                // saved; if it is missing the header value is "".
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        // The timeout is 120000 ms with 0 retries, so Volley does not resend this payment POST on
        // its own after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    private void UpdateUserBillStatus(String response) {


        try {
            // Any missing field or parse error is caught by the empty catch at the end, and then
            // the list is neither saved nor is the receipt screen opened.
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");

            String customerId = jsonObject1.getString("customerID");
            String nextBill = jsonObject1.getString("nextBill");
            String currentMonthBS = jsonObject1.getString("currentMonthBS");
            JSONObject billStatus = jsonObject1.getJSONObject("billStatus");

            // customerID is compared case-insensitively. Each matching entry gets the new
            // billStatus, nextBill, currentMonthBS and this month's paid total, and then the whole
            // list is persisted under the key for the current role.
            for (int i = 0; i < TempData.UserList.size(); i++) {
                if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerId)) {
                    TempData.UserList.get(i).put("billStatus", billStatus.toString());
                    TempData.UserList.get(i).put("nextBill", nextBill);
                    TempData.UserList.get(i).put("currentMonthBS", currentMonthBS);
                    TempData.UserList.get(i).put("payAmount", paidAmount(jsonObject1.getJSONObject("billStatus").toString()));
                    if (getPreference("Type").equalsIgnoreCase("collector")) {
                        saveArrayList(TempData.UserList, "CollectorUserList");
                    } else {
                        saveArrayList(TempData.UserList, "ManagerUserList");
                    }

                    // makeImage() starts BillPrintActivity and calls finish(), but finish() does
                    // not stop this method, so the loop and the report rebuild below still run.
                    makeImage();
                }
            }

            // TempData.REPORT is rebuilt from every user after the update, so it reflects the
            // payment just recorded.
            CollectorBillReport();


        } catch (Exception e) {
        }
    }

    /**
     * billStatus is a JSON object whose values are comma-separated entry strings. Within each
     * entry, the text before the first '_' is the amount. The text from just after the third '_'
     * up to five characters before the fourth '_' is a UTC timestamp. Each entry whose timestamp
     * converts to a local date containing the device's current "yyyy-MM" is counted. For example,
     * entries of 300 and 200 in this month give "500". A JSONException returns the sum reached so
     * far.
     */
    public String paidAmount(String billStatus) {

        int amount = 0;
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String formattedDate = df.format(date);
        try {
            JSONObject jsonObject = new JSONObject(billStatus);
            Iterator<String> keys = jsonObject.keys();

            amount = 0;
            while (keys.hasNext()) {
                String key = keys.next();
                String data = jsonObject.getString(key);
                String[] convert = data.split("\\s*,\\s*");
                for (int i = 0; i < convert.length; i++) {

                    ArrayList<Integer> In = new ArrayList<>();
                    String myString = convert[i];
                    for (int j = 0; j < myString.length(); j++) {

                        //checking and add index of character to the arraylist
                        if (myString.charAt(j) == '_') {
                            In.add(j);
                        }
                    }

                    // This assumes each entry has at least four underscores; with fewer, In.get
                    // throws an IndexOutOfBoundsException that the JSONException catch does not
                    // handle. utcToLocal returns "" on a bad timestamp, and such an entry never
                    // matches the month.
                    String time = utcToLocal(myString.substring(In.get(2) + 1, In.get(3) - 5));

                    if (time.contains(formattedDate)) {
                        Log.e("Amount", myString.substring(0, In.get(0)));
                        amount += Integer.parseInt(myString.substring(0, In.get(0)));
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return String.valueOf(amount);

    }

    /**
     * Clears TempData.REPORT and refills it with one row per non-SYSTEM entry of every customer
     * whose billStatus is not empty. The JSON key of each entry becomes that row's month.
     */
    private void CollectorBillReport() {

        TempData.REPORT.clear();
        for (int i = 0; i < TempData.UserList.size(); i++) {

            // The value is compared with "" before parsing, so customers with no payments add
            // nothing. A customer entry without a billStatus key would make get() return null and
            // throw here.
            if (!TempData.UserList.get(i).get("billStatus").equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                    Iterator<String> keys = jsonObject.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();
                        String data = jsonObject.getString(key);
                        String[] convert = data.split("\\s*,\\s*");

                        for (int j = 0; j < convert.length; j++) {
                            ParseString(convert[j], key, TempData.UserList.get(i).get("customerID"), TempData.UserList.get(i).get("name"));
                        }

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Skips entries that contain "SYSTEM". For the rest, it turns one underscore-delimited entry
     * into a report row. pay is the text before the first '_', and due is the text between the
     * second and third '_'. date is the text between the third and fourth '_' minus that segment's
     * last five characters. collectorId is everything after the fifth '_', so entries need at
     * least five underscores.
     */
    public void ParseString(String myString, String key, String customerId, String name) {

        if (!myString.contains("SYSTEM")) {
            ArrayList<Integer> In = new ArrayList<>();
            for (int i = 0; i < myString.length(); i++) {

                //checking and add index of character to the arraylist
                if (myString.charAt(i) == '_') {
                    In.add(i);
                }
            }

            if (customerId.equalsIgnoreCase("A00065")) {
                Log.e("ManagerBill", myString);
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("userId", customerId);
            map.put("name", name);
            map.put("month", key);
            map.put("pay", myString.substring(0, In.get(0)));
            map.put("due", myString.substring(In.get(1) + 1, In.get(2)));
            map.put("date", myString.substring(In.get(2) + 1, In.get(3) - 5));
            map.put("collectorId", myString.substring(In.get(4) + 1, myString.length()));
            TempData.REPORT.add(map);

        }

    }

    /**
     * The data object and the billStatus object are both read from the top level of the response.
     * If either is absent, the exception is swallowed and no user entry changes.
     */
    public void addBill(String lineID, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
            JSONObject billStatus = jsonObject.getJSONObject("billStatus");

            UpdateUserBill(lineID, jsonObject1, billStatus);
        } catch (Exception e) {
        }
    }


    /**
     * Replaces the stored billStatus string of every TempData.UserList entry whose id equals the
     * given id, ignoring case; entries with other ids are left untouched.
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
     * The list is stored as one Gson JSON string under the given key. apply() writes to disk
     * asynchronously, unlike savePreference(), which uses commit().
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }


    /**
     * Builds the plain-text receipt, saves it as lastInvoice, passes it through
     * TempData.invoiceString to BillPrintActivity and closes this screen.
     */
    void makeImage() {
        String companyName = "";
        String address = "";
        try {
            // Feeder accounts take company and address from their own Profile preference, and
            // other accounts take them from the Feeder preference. The inner try lets the company
            // name survive a malformed address, and any failure leaves the value as "".
            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                Log.e("Info", getPreference("Profile"));
                companyName = new JSONObject(getPreference("Profile")).getString("company");
                JSONObject addressObject = new JSONObject(getPreference("Profile")).getJSONObject("address");
                address = addressObject.getString("house") + ", " + addressObject.getString("area") + ", " +
                        addressObject.getString("thana") + ", " + addressObject.getString("district");
            } else {
                Log.e("Info", getPreference("Feeder"));
                companyName = new JSONObject(getPreference("Feeder")).getString("company");
                try {
                    JSONObject addressObject = new JSONObject(getPreference("Feeder")).getJSONObject("address");
                    address = addressObject.getString("house") + ", " + addressObject.getString("area") + ", " +
                            addressObject.getString("thana") + ", " + addressObject.getString("district");
                } catch (Exception e) {
                }

            }
        } catch (Exception e) {
        }


        StringBuffer sb = new StringBuffer();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd, HH:mm");
        // The remaining due is the bill minus the amount entered, for example 500 - 300 = 200.
        // checkValidation() has already kept the amount at or below total, so the result is zero
        // or more.
        int bakay = total - Integer.parseInt(etAmount.getText().toString());
        String myDate = month.get(billMonth) + ", " + billYear;
        String TYPE = "\n\n";


        // The heading follows the same feederType and connectionType rules as billInfo(), so the
        // receipt type matches the connection shown on screen.
        if (getPreference("feederType").equalsIgnoreCase("1")) {
            TYPE = TYPE + "                    ডিশ বিল\n\n";
        }

        if (getPreference("feederType").equalsIgnoreCase("2")) {
            TYPE = TYPE + "                   ইন্টারনেট বিল\n\n";
        }

        if (getPreference("feederType").equalsIgnoreCase("3")) {
            if (TempData.userProfile.get("connectionType").equalsIgnoreCase("1")) {
                TYPE = TYPE + "                    ডিশ বিল\n\n";
            } else if (TempData.userProfile.get("connectionType").equalsIgnoreCase("2")) {
                TYPE = TYPE + "                   ইন্টারনেট বিল\n\n";
            } else {
                TYPE = TYPE + "                    ডিশ বিল\n\n";
            }
        }

        String text = TYPE + companyName + "\n";

        text += address + "\n";

        // The registration number and payment info lines are printed only when those preferences
        // are not empty.
        if (getPreference("govtRegNo").length() >= 1) {
            text += getPreference("govtRegNo") + "\n";
        }
        if (getPreference("paymentInfo").length() >= 1) {
            text += getPreference("paymentInfo") + "\n";
        }

        text += "মোবাঃ " + mobileNo + "\n\n\n";


        text += "গ্রাহকঃ " + TempData.userProfile.get("name") + "\n";

        text += "আইডিঃ " + TempData.userProfile.get("customerID") + "\n";

        text += "মাসঃ " + myDate + "\n";

        text += "তারিখঃ " + dateFormat.format(Calendar.getInstance().getTime()) + "\n";

        text += "..........................................\n";

        text += "মোট বিলঃ " + total + " টাকা\n";

        text += "পরিশোধঃ  " + etAmount.getText().toString() + " টাকা\n";

        text += "বকেয়াঃ    " + bakay + " টাকা\n";

        text += "..........................................\n";

        text += "আদায়কারীঃ ";

        try {
            // The collector name comes from the Profile preference; if it cannot be parsed, the
            // line ends without a name or the blank lines after it.
            text += new JSONObject(getPreference("Profile")).getString("name") + "\n\n";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("slogan", getPreference("slogan") + "...");

        text += getPreference("slogan") + "\n\n\n\n";

        // The "big" printer setting adds four more blank lines at the end of the receipt.
        if (getPreference("printer").equalsIgnoreCase("big")) {
            text += "\n\n\n\n";
        }

        savePreference("lastInvoice", text);

        TempData.invoiceString = text;
        startActivity(new Intent(BillGenerateActivity.this, BillPrintActivity.class));
        finish();
    }

    /**
     * Returns "month name, year" from the stored currentMonth and currentYear preferences. Type
     * "1" uses that month itself, and every other type uses the previous month. A stored month of
     * "0" therefore gives index 11 and the year before. An empty or non-numeric currentMonth makes
     * parseInt throw.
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

        String year = "";
        int index = 0;

        if (getPreference("billCollectionType").equalsIgnoreCase("1")) {
            index = Integer.parseInt(getPreference("currentMonth"));
            year = getPreference("currentYear");
        } else {
            index = Integer.parseInt(getPreference("currentMonth")) - 1;
            if (index < 0) {
                index = 11;
                year = String.valueOf(Integer.parseInt(getPreference("currentYear")) - 1);
            } else {
                year = getPreference("currentYear");
            }

        }

        String date = month.get(index) + ", " + year;

        return date;
    }

    /**
     * Splits the input on dots and Base64-URL-decodes each of the first three segments for
     * logging, then returns the decoded second segment. An input with fewer than three segments
     * throws ArrayIndexOutOfBoundsException, which is not caught here.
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

    private static String getJson(String strEncoded) throws UnsupportedEncodingException{
        // Base64.URL_SAFE expects '-' and '_' in place of '+' and '/', which is the alphabet of
        // dot-separated token segments.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * Parses "yyyy-MM-dd'T'HH:mm:ss" as UTC and formats it as a date only, "yyyy-MM-dd", in the
     * Asia/Dhaka zone. A time late in the UTC evening can therefore land on the next local day.
     * Input that cannot be parsed returns "".
     */
    public String utcToLocal(String MyDateTime) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date MyDate = null;
        String newDateString = "";
        try {
            MyDate = df.parse(MyDateTime);

            df = new SimpleDateFormat("yyyy-MM-dd");
            df.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

            newDateString = df.format(MyDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDateString;
    }

    /**
     * Appends newObject to the JSON array string stored under "bills" for each user whose id
     * matches. If that string is not a valid array, the error is printed and the entry is left
     * unchanged.
     */
    public void UpdateBillObject(String id, JSONObject newObject) {

        for (int i = 0; i < TempData.UserList.size(); i++) {

            Log.e("ID", TempData.UserList.get(i).get("id") + "  " + id);

            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(id)) {

                String oldBillArray = TempData.UserList.get(i).get("bills");

                Log.e("LineUserBill", TempData.UserList.get(i).get("bills"));

                try {
                    JSONArray jsonArray = new JSONArray(oldBillArray);
                    jsonArray.put(newObject);
                    TempData.UserList.get(i).remove("bills");
                    TempData.UserList.get(i).put("bills", jsonArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    public void savePreference(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        // commit() writes synchronously, so lastInvoice is on disk before makeImage() starts the
        // print screen.
        edit.commit();
    }

    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys come back as "" rather than null, so the equalsIgnoreCase checks elsewhere
        // never fail on null, but they also match none of the branches.
        return prefs.getString(key, "");
    }
}
