/*
 * Builds a summary screen from the shared TempData.UserList. onCreate first rebuilds
 * TempData.REPORT from each customer's billStatus JSON. Then user() charts customer counts by bill
 * state, and Collection() charts this month's collected amount against the outstanding next bills.
 * Bill entries are underscore-separated strings that ParseString and ParseJamanat read by
 * position. When TempData.directAdmin is set, the screen shows only briefly before moving on to
 * AdminActivity.
 */
package com.zalvovia.project.banglapayapp.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.ColorTemplates;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartActivity extends AppCompatActivity {
    /**
     * Counters start at zero and are only ever added to, so running user() or Collection() a
     * second time would stack on top of the earlier totals.
     */
    int due = 0, partialpaid = 0, paid = 0, advancePaid = 0, totalCollection = 0, totalNextBill = 0, totalManagerCollection = 0, totalCollectorCollection = 0, totalJamanot = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chart);

        getSupportActionBar().setTitle("সামারী");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Order matters: Collection reads REPORT, which CollectorBillReport clears and refills
        // first.
        CollectorBillReport();
        user();
        Collection();

        if (TempData.directAdmin) {
            getSupportActionBar().hide();

            // After 4000 ms it opens AdminActivity and finishes this activity, so this screen is
            // not left behind it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ChartActivity.this, AdminActivity.class);
                    startActivity(intent);
                    finish();

                }
            }, 4000);
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.summary_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the dashboard item is handled; every item still reaches super.
        if (id == R.id.dashboard) {

            Intent intent = new Intent(this, AdminActivity.class);

            startActivity(intent);
            finish();

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing first keeps repeated calls from adding duplicate rows. billStatus is a JSON object
     * whose keys are passed on as the month, and whose values hold comma-separated entries, with
     * spaces around the commas dropped by the regex. A JSONException skips the rest of that
     * customer only.
     */
    static void CollectorBillReport() {
        TempData.REPORT.clear();

        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (!TempData.UserList.get(i).get("billStatus").equalsIgnoreCase("")) {
                try {
                    JSONObject jsonObject = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                    Iterator<String> iter = jsonObject.keys();


                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObject.getString(key);

                        String[] split = value.split("\\s*,\\s*");
                        for (int j = 0; j < split.length; j++) {
                            ParseString(split[j], key, TempData.UserList.get(i).get("customerID"), TempData.UserList.get(i).get("name"), TempData.UserList.get(i).get("connectionType"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Entries containing "SYSTEM" add no row. For an entry f0_f1_f2_f3_f4_f5, the row gets pay f0,
     * due f2, and date f3 minus its last five characters, passed through utcToLocal. collectorId
     * is everything after the fifth underscore; f1 and f4 are not kept. An entry with fewer than
     * five underscores makes billStatus.get throw IndexOutOfBoundsException.
     */
    public static void ParseString(String jsonString, String month, String userId, String name, String connectionType) {

        if (!jsonString.contains("SYSTEM")) {
            ArrayList<Integer> billStatus = new ArrayList<Integer>();
            for (int i = 0; i < jsonString.length(); i++) {
                if (jsonString.charAt(i) == '_') {
                    billStatus.add(i);
                }
            }

            if (userId.equalsIgnoreCase("A00065")) {
                Log.e("ManagerBill", jsonString);
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("userId", userId);
            map.put("name", name);
            map.put("month", month);
            map.put("connectionType", connectionType);
            map.put("pay", jsonString.substring(0, billStatus.get(0)));
            map.put("due", jsonString.substring(billStatus.get(1) + 1, billStatus.get(2)));
            // If the trimmed text does not parse as yyyy-MM-dd'T'HH:mm:ss, the date is "", and
            // that row never matches a month filter.
            map.put("date", utcToLocal(jsonString.substring(billStatus.get(2) + 1, billStatus.get(3) - 5)));

            map.put("collectorId", jsonString.substring(billStatus.get(4) + 1, jsonString.length()));

            TempData.REPORT.add(map);
        }
    }

    /**
     * The three charted states exclude one another: due needs nextBill not "0" and not PARTIAL,
     * partial needs PARTIAL, paid needs nextBill "0" and FULL, and all three skip status "3".
     * Customers can match none of them, so 10 customers with 4 due, 2 partial and 3 paid chart as
     * 10, 4, 2, 3.
     */
    private void user() {
        for (int i = 0; i < TempData.UserList.size(); i++) {

            if (!TempData.UserList.get(i).get("status").equalsIgnoreCase("3") && !TempData.UserList.get(i).get("monthlyBill").equalsIgnoreCase("0") && !TempData.UserList.get(i).get(
                    "nextBill").equalsIgnoreCase("0") && !TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL")) {
                due++;
            }

            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("PARTIAL") && !TempData.UserList.get(i).get("status").equalsIgnoreCase("3") &&
                    !TempData.UserList.get(i).get("nextBill").equalsIgnoreCase("0")) {
                partialpaid++;
            }

            if (TempData.UserList.get(i).get("nextBill").equalsIgnoreCase("0") && TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("FULL") && !TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {
                paid++;
            }

            // Counted whatever the status, but not charted.
            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("ADVANCED")) {
                advancePaid++;
            }

        }

        BarChart barChart = findViewById(R.id.bcUser);
        ArrayList<BarEntry> yVals = new ArrayList<>();
        // BarEntry takes (value, x index); indexes 0 to 3 match the labels added to text in the
        // same order.
        yVals.add(new BarEntry(TempData.UserList.size(), 0));
        yVals.add(new BarEntry(due, 1));
        yVals.add(new BarEntry(partialpaid, 2));
        yVals.add(new BarEntry(paid, 3));

        BarDataSet barDataSet = new BarDataSet(yVals, "গ্রাহক");

        ArrayList<String> text = new ArrayList<>();
        text.add("সকল");
        text.add("বকেয়া");
        text.add("আংশিক");
        text.add("পরিশোধ");

        BarData barData = new BarData(text, barDataSet);
        barChart.setData(barData);


        barDataSet.setColors(ColorTemplates.COLOR_USER);
        barChart.animateY(5000);
        barChart.setDescription("");


    }

    /**
     * The first bar is this month's REPORT pay, split between the stored managerID and everyone
     * else. The second bar works out to the nextBill sum of customers whose status is not "3". For
     * example, manager rows of 1000, other rows of 2500 and next bills of 4000 give bars of 3500
     * and 4000.
     */
    private void Collection() {
        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String formattedDate = df.format(c);

        int nextBillTotal = 0;
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (!TempData.UserList.get(i).get("status").equalsIgnoreCase("3")) {
                nextBillTotal = nextBillTotal + Integer.parseInt(TempData.UserList.get(i).get("nextBill"));
            }
        }

        for (int i = 0; i < TempData.UserList.size(); i++) {

            try {
                // Substring checks skip any customer whose billStatus cannot hold a SECURITY entry
                // for this month, before the JSON is parsed.
                if (TempData.UserList.get(i).get("billStatus").length() > 0 && TempData.UserList.get(i).get("billStatus").contains("SECURITY") && TempData.UserList.get(i).get("billStatus")
                        .contains(formattedDate)) {
                    JSONObject jsonObject = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                    Iterator<String> iter = jsonObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = jsonObject.getString(key);

                        String[] bills = value.split("\\s*,\\s*");
                        for (int j = 0; j < bills.length; j++) {
                            if (bills[j].contains(formattedDate)) {
                                ParseJamanat(bills[j]);
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        for (int i = 0; i < TempData.REPORT.size(); i++) {
            if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {

                // With no stored managerID this compares against "", so only rows with an empty
                // collectorId count as the manager's.
                if (TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(getPreference("managerID"))) {
                    totalManagerCollection = totalManagerCollection + Integer.parseInt(
                            TempData.REPORT.get(i).get("pay"));
                } else {
                    totalCollectorCollection = totalCollectorCollection + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }

            }
        }


        int collectionTotal = totalManagerCollection + totalCollectorCollection;


        BarChart barChart = findViewById(R.id.bcCollection);
        ArrayList<BarEntry> yVals = new ArrayList<>();
        yVals.add(new BarEntry(collectionTotal, 0));
        yVals.add(new BarEntry((totalManagerCollection + totalCollectorCollection + nextBillTotal) - collectionTotal, 1));

        BarDataSet barDataSet = new BarDataSet(yVals, "কালেকশন");

        ArrayList<String> text = new ArrayList<>();
        text.add("সংগ্রহ");
        text.add("বকেয়া");

        BarData barData = new BarData(text, barDataSet);
        barChart.setData(barData);


        barDataSet.setColors(ColorTemplates.COLORFUL_COLLECTION);
        barChart.animateY(5000);
        barChart.setDescription("");

    }


    /**
     * Uses the same underscore layout as ParseString, but tests the raw date field without any
     * time-zone conversion. A matching SECURITY entry adds its leading amount to totalJamanot.
     */
    public void ParseJamanat(String jsonString) {

        if (!jsonString.contains("SYSTEM")) {
            ArrayList<Integer> billStatus = new ArrayList<Integer>();
            for (int i = 0; i < jsonString.length(); i++) {
                if (jsonString.charAt(i) == '_') {
                    billStatus.add(i);
                }
            }


            Date c = Calendar.getInstance().getTime();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
            String formattedDate = df.format(c);

            if (jsonString.substring(billStatus.get(2) + 1, billStatus.get(3) - 5).contains(formattedDate) && jsonString.contains
                    ("SECURITY")) {

                totalJamanot = totalJamanot + Integer.parseInt(jsonString.substring(0, billStatus.get
                        (0)));

                Log.e("totalJamanot11", "" + totalJamanot);

            }


        }
    }

    /**
     * Parses a UTC timestamp and writes it in the Asia/Dhaka zone, starting with yyyy-MM so month
     * filters can match it. Text that fails to parse is logged, and "" is returned.
     */
    public static String utcToLocal(String dateAndTime) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date value = null;
        String convertTime = "";
        try {
            value = sdf.parse(dateAndTime);


            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm a", Locale.US);
            sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            convertTime = sdf2.format(value);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertTime;
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Respond to the action bar's Up/Home button
        onBackPressed();
        return true;
    }
}
