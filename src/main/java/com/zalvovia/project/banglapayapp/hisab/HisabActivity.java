/*
 * Shows a store's sales, expenses and balance for a chosen month and year. onCreate fills the
 * store name and address from default shared preferences and starts ExpenceList. ExpenceList
 * fetches the store's expenses, stores each amount with a local date string from utcToLocal in the
 * shared TempData.khoroch list, and only then builds the two spinners. Each selection delivered to
 * either spinner runs filerHisab, which sums the saleList and TempData.khoroch entries whose date
 * contains the month-year key and writes both totals and their difference. The Authorization
 * header and the store ID come from the same preferences, read through getPreference.
 */
package com.zalvovia.project.banglapayapp.hisab;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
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
import com.zalvovia.project.banglapayapp.expense.ExpenceAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HisabActivity extends AppCompatActivity {
    Spinner spMonth, spYear;
    TextView txtTotalSell, txtTotalCost, txtBalance;
    TextView txtStoreName, txtStoreAddress;

    CircularProgressView progressView;

    ArrayList<HashMap<String, String>> filter = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();
    /**
     * Sale entries that filerHisab reads through their "date" and "grandTotal" strings; grandTotal
     * must parse as an int.
     */
    ArrayList<HashMap<String, String>> saleList = new ArrayList<>();
    ArrayList<String> staffName = new ArrayList<>();
    ExpenceAdapter adapter;
    int sum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.list_hisab);
        progressView = findViewById(R.id.progressView);
        spMonth = findViewById(R.id.spMonth);
        spYear = findViewById(R.id.spYear);
        txtTotalSell = findViewById(R.id.txtTotalSell);
        txtTotalCost = findViewById(R.id.txtTotalCost);
        txtBalance = findViewById(R.id.txtBalance);
        txtStoreName = findViewById(R.id.txtStoreName);
        txtStoreAddress = findViewById(R.id.txtStoreAddress);
        // A key that was never saved yields "", so a store without saved details shows an empty
        // name and address.
        txtStoreName.setText(getPreference("storeName"));
        txtStoreAddress.setText(getPreference("storeAddress"));
        ExpenceList();
    }

    /**
     * Month position 0 means all months, and positions 1 to 12 equal calendar month numbers, which
     * filerHisab uses directly as the month. The years run from the current one, the default, down
     * to 2019.
     */
    private void Spinner() {
        ArrayList<String> year = new ArrayList<String>();
        year.clear();
        // filerHisab uses the selected text as the year part of its key, so entries must stay
        // plain four-digit strings.
        for (int i = Calendar.getInstance().get(Calendar.YEAR); i >= 2019; i--)
            year.add(String.valueOf(i));
        ArrayList<String> month = new ArrayList<String>();
        month.clear();
        month.add("সকল মাস");
        month.add("জানুয়ারী");
        month.add("ফেব্রুয়ারী");
        month.add("মার্চ");

        month.add("এপ্রিল");
        month.add("মে");
        month.add("জুন");
        month.add("জুলাই");
        month.add("আগস্ট");
        month.add("সেপ্টেম্বর");
        month.add("অক্টোবর");
        month.add("নভেম্বর");
        month.add("ডিসেম্বর");

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, year);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spYear.setAdapter(adapter);

        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_text, month);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spMonth.setAdapter(adapter1);

        // Both listeners recompute from scratch, so changing either spinner rebuilds all three
        // totals.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filerHisab();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filerHisab();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Matches by substring against dates built by utcToLocal ("MM-yyyy-dd HH:mm a"). For all
     * months the key is "-2020", which matches "03-2020-15 02:30 AM". For March the key is
     * "03-2020". Entries whose date is "" never match.
     */
    public void filerHisab() {
        if (spMonth.getSelectedItemPosition() == 0) {
            String date = "-" + spYear.getSelectedItem().toString();
            Log.e("yearMonth", date);

            int saleSum = 0;
            for (int i = 0; i < saleList.size(); i++) {
                if (saleList.get(i).get("date").contains(date)) {
                    // parseInt accepts only whole-number strings; a value like "12.5" or a missing
                    // grandTotal throws and stops the whole recalculation. The sums are int, so
                    // totals past Integer.MAX_VALUE wrap around.
                    saleSum = saleSum + Integer.parseInt(saleList.get(i).get("grandTotal"));
                }
            }
            int expenceSum = 0;
            // TempData.khoroch holds only what the last ExpenceList call added, because that call
            // clears it first.
            for (int i = 0; i < TempData.khoroch.size(); i++) {
                if (TempData.khoroch.get(i).get("date").contains(date)) {
                    expenceSum = expenceSum + Integer.parseInt(TempData.khoroch.get(i).get("amount"));
                }
            }
            txtTotalSell.setText(saleSum + " টাকা");
            txtTotalCost.setText(expenceSum + " টাকা");
            // The subtraction runs before the string join because both operators evaluate left to
            // right, so 500 sold and 800 spent shows "-300 টাকা".
            txtBalance.setText(saleSum - expenceSum + " টাকা");
        } else {
            // dates are stored as "MM-yyyy-dd ...", so the month needs two digits
            String date = (spMonth.getSelectedItemPosition() < 10 ? "0" : "") + spMonth.getSelectedItemPosition()
                    + "-" + spYear.getSelectedItem().toString();
            Log.e("yearMonth", date);

            int saleSum = 0;
            for (int i = 0; i < saleList.size(); i++) {
                if (saleList.get(i).get("date").contains(date)) {
                    saleSum = saleSum + Integer.parseInt(saleList.get(i).get("grandTotal"));
                }
            }
            int expenceSum = 0;
            for (int i = 0; i < TempData.khoroch.size(); i++) {
                if (TempData.khoroch.get(i).get("date").contains(date)) {
                    expenceSum = expenceSum + Integer.parseInt(TempData.khoroch.get(i).get("amount"));
                }
            }
            txtTotalSell.setText(saleSum + " টাকা");
            txtTotalCost.setText(expenceSum + " টাকা");
            txtBalance.setText(saleSum - expenceSum + " টাকা");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void ExpenceList() {
        // Cleared before the request so a repeat call does not count expenses twice; since the
        // list is shared through TempData, any other reader sees it empty until the response
        // arrives.
        TempData.khoroch.clear();
        progressView.setVisibility(View.VISIBLE);
        // The store ID comes from preferences; if it was never saved, the URL ends in "/".
        String URL = Url.GetExpences + "/" + getPreference("storeID");
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("ExpenceResponse", response);
                        progressView.setVisibility(View.GONE);
                        try {
                            JSONObject jb = new JSONObject(response);
                            JSONArray jsonArray = jb.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                hashMap.put("amount", jsonObject.getString("amount"));
                                // createdAt is converted once here, so filerHisab compares against
                                // the local "MM-yyyy-dd" form rather than the server's UTC string.
                                hashMap.put("date", utcToLocal(jsonObject.getString("createdAt")));
                                TempData.khoroch.add(hashMap);

                            }
                            // The spinners are built only after all entries are added, so no
                            // filter runs on a partial list. A JSONException skips this call,
                            // which leaves the spinners empty and the totals unset, while entries
                            // added before the exception stay in the list.
                            Spinner();
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", "error");
                        // On a network or HTTP failure the spinners are never built, so the screen
                        // keeps its layout text.
                        progressView.setVisibility(View.INVISIBLE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored Token is sent as-is; when it is missing, the header value is "".
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // One attempt with a 30000 ms timeout; with 0 retries the backoff multiplier has no
        // effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Parses the server's UTC timestamp and reformats it in Dhaka time, six hours ahead. For
     * example, "2021-12-31T19:00:00" becomes "01-2022-01 01:00 AM", so the month and year roll
     * over. parse reads only the leading part, so trailing text such as milliseconds is ignored;
     * text that does not start in this form makes the method return "".
     */
    public String utcToLocal(String strDate) {
        String localDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date myDate = sdf.parse(strDate);
            // ASCII digits in any device language, like the month and year keys filerHisab builds
            SimpleDateFormat sdfs = new SimpleDateFormat("MM-yyyy-dd HH:mm a", Locale.US);
            sdfs.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            localDate = sdfs.format(myDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localDate;
    }

    /**
     * Returns the day x days before today as yyyy-MM-dd in the default time zone and locale; x = 1
     * gives yesterday, x = 0 today, and a negative x a later day.
     */
    private String getDateDaysAgo(int x) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, x * -1);
        return dateFormat.format(cal.getTime());
    }

    public void savePreference(String key, String value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit writes the change on the calling thread before returning.
        editor.commit();
    }

    public String getPreference(String key) {

        // Returns "" for any key never saved, so callers get "" rather than null.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
