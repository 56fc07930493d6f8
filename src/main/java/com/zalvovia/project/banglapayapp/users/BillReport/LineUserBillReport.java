/*
 * Builds the bill-history screen for the customer whose data sits in TempData.userProfile.
 * LoadPaymentHistory reads the profile's billStatus JSON, where each key is a month and each value
 * is a comma-separated list of payment entries. It passes every entry to ParseString, which splits
 * the entry on '_' into a row map and stores it in lineHistory. utcToLocal turns the row's UTC
 * timestamp into Dhaka time. The list is then reversed and handed to LineUserBillReportAdapter,
 * which draws one card per row.
 */
package com.zalvovia.project.banglapayapp.users.BillReport;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LineUserBillReport extends AppCompatActivity {

    TextView txtName;
    LineUserBillReportAdapter adapterForUserBillHistory;
    /**
     * Rows for the adapter, which keeps this same list object. The list is rebuilt by
     * LoadPaymentHistory on every onCreate.
     */
    ArrayList<HashMap<String, String>> lineHistory = new ArrayList<>();
    public static final ArrayList<HashMap<String, String>> billHistory = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.line_user_bill_report);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ViewInitialization();
        LoadPaymentHistory();

        Log.e("Profile", TempData.userProfile.toString());
    }

    /**
     * Turns one entry of a month's billStatus value into a row and drops entries containing
     * "SYSTEM". An entry with fewer than five '_' (an empty month value among them) gives no row.
     */
    public void ParseString(String line, String month, String userId, String name) {


        if (!line.contains("SYSTEM")) {

            // Positions of the '_' separators between the entry's fields
            ArrayList<Integer> separators = new ArrayList<>();

            for (int i = 0; i < line.length(); i++)
                if (line.charAt(i) == '_')
                    separators.add(i);

            if (separators.size() < 5) return;

            HashMap<String, String> hashMap = new HashMap<>();

            hashMap.put("userId", userId);
            hashMap.put("name", name);
            hashMap.put("month", month);
            // With separators s0..s4, pay is the text before s0, due_manager lies between s1 and
            // s2, and collectorId is everything after s4. The fields between s0 and s1 and between
            // s3 and s4 are not stored. Any '_' past the fifth stays inside collectorId.
            hashMap.put("pay", line.substring(0, separators.get(0)));
            hashMap.put("due_manager", line.substring(separators.get(1) + 1, separators.get(2)));
            // The last five characters before the fourth '_' are cut off, and what is left must
            // match the pattern utcToLocal parses.
            hashMap.put("date", utcToLocal(line.substring(separators.get(2) + 1, separators.get(3) - 5)));
            hashMap.put("collectorId", line.substring(separators.get(4) + 1, line.length()));

            // Any occurrence of ADVANCED anywhere in the entry marks it, and the adapter later
            // prints it as an advance payment.
            if (line.contains("ADVANCED")) {
                hashMap.put("ADVANCED", "yes");
            } else {
                hashMap.put("ADVANCED", "no");
            }

            lineHistory.add(hashMap);
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    private void LoadPaymentHistory() {

        // Cleared first so that a repeated load does not append duplicate rows to the instance
        // list.
        lineHistory.clear();

        try {
            JSONObject jsonObj = new JSONObject(TempData.userProfile.get("billStatus"));
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A value without commas yields a one-element array. Each element is trimmed of
                // spaces around the commas by the split pattern.
                String value = jsonObj.getString(key);
                Log.d("JSON:", "key = " + key + " value = " + value);

                String[] lineList = value.split("\\s*,\\s*");

                for (int i = 0; i < lineList.length; i++) {
                    ParseString(lineList[i], key, TempData.userProfile.get("customerID"), TempData.userProfile.get("name"));
                }

            }
        } catch (final JSONException e) {
            // A JSON error stops the loop, but the rows parsed so far are still shown below.
            e.printStackTrace();
        }
        Log.e("lineHistory", lineHistory.toString());

        ListView listView = findViewById(R.id.listView1);
        // The list is shown in the reverse of the order the entries were parsed.
        Collections.reverse(lineHistory);

        adapterForUserBillHistory = new LineUserBillReportAdapter(lineHistory, this);

        listView.setAdapter(adapterForUserBillHistory);
    }

    private void ViewInitialization() {

        txtName = findViewById(R.id.txtName);
        txtName.setText(TempData.userProfile.get("name"));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up navigation is also handled in onSupportNavigateUp, and both paths close this
            // activity.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses a yyyy-MM-dd'T'HH:mm:ss string as UTC and formats it in Asia/Dhaka (UTC+6). For
     * example, a time of 18:45:00 UTC comes out as 00:45 AM on the next day, because HH keeps the
     * 24-hour value next to the AM/PM marker. If parsing fails, the method returns the empty
     * string.
     */
    public String utcToLocal(String date) {
        String dateFinal = "";

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        input.setTimeZone(TimeZone.getTimeZone("UTC"));


        SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
        output.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

        try {
            Date bDate = input.parse(date);


            dateFinal = output.format(bDate);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFinal;
    }

}
