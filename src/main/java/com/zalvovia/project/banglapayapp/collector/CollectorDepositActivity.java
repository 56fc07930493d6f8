/*
 * Shows the current month's deposits for a collector with totals for collection, accepted deposits
 * and balance. ViewAdapter parses TempData.deposit and keeps entries whose depositedAt contains
 * the current year-month. It adds ACCEPTED amounts into totalDeposit, fills the static Deposit
 * list behind the list view, then calls getCollection. getCollection sums "pay" from this month's
 * TempData.REPORT rows for TempData.collectorID and writes collection, deposit and balance.
 * loadHistoryFromNetwork fetches history and hands it to DepositHistory, which rebuilds
 * TempData.depositCollection for the month and adds accepted amounts into the same totalDeposit
 * field.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorDepositActivity extends AppCompatActivity {

    TextView txtCollectorName,txtTotalCollection,txtTotalDeposit,txtBalance;
    AdapterForBillReceived adapterForBillReceived;
    ListView listView1;
    /**
     * Static list searched by hasDuplicate and shared by every instance of this activity.
     */
    public static final ArrayList<HashMap<String,String>> listReport = new ArrayList<HashMap<String, String>>();
    private EditText editTextMobile;
    /**
     * Static list behind the list view; ViewAdapter clears and refills it on each call.
     */
    public static final List<HashMap<String,String>> Deposit = new ArrayList<HashMap<String, String>>();
    String depositID = "";
    /**
     * Neither ViewAdapter nor DepositHistory resets totalDeposit; each adds to whatever value it
     * already holds.
     */
    int totalDeposit = 0,totalCollection = 0;


    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setContentView(R.layout.collector_deposit);


        ViewInitialization();
        ViewAdapter();

        // Logged after the list is built; TempData.deposit holds the raw JSON text parsed in
        // ViewAdapter.
        Log.e("Deposit", TempData.deposit.toString());


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The home arrow finishes the activity and returns to the previous screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ViewInitialization() {

        listView1 = findViewById(R.id.listView1);
        txtCollectorName = findViewById(R.id.txtCollectorName);
        txtTotalCollection = findViewById(R.id.txtTotalCollection);
        txtTotalDeposit = findViewById(R.id.txtTotalDeposit);
        txtBalance = findViewById(R.id.txtBalance);
    }

    private void ViewAdapter() {

        Deposit.clear();
        Log.e("deosit", TempData.deposit+"...");

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM", Locale.US);
        // A four-digit year, a dash and a two-digit month in the device's default time zone; this
        // is the month key for filtering.
        String currentDate = fmt.format(now);

        try{

            JSONArray deposits = new JSONArray(TempData.deposit);

            // only deposits of the current month are listed
            for (int i = 0; i < deposits.length(); i++) {

                final JSONObject depositObject = deposits.getJSONObject(i);
                String date = depositObject.getString("depositedAt").substring(0, 7);

                // Uses contains on the whole timestamp, so the month key may match anywhere in the
                // string, not only at the start.
                if (depositObject.getString("depositedAt").contains(currentDate)) {

                    final HashMap<String, String> map = new HashMap<>();

                    map.put("due", depositObject.getString("due"));
                    map.put("status", depositObject.getString("status"));
                    map.put("depositedAt", depositObject.getString("depositedAt"));
                    map.put("depositID", depositObject.getString("_id"));
                    map.put("amount", depositObject.getString("amount"));
                    map.put("billCollection", depositObject.getString("billCollection"));

                    if (depositObject.getString("status").equalsIgnoreCase("ACCEPTED")) {

                        // Only ACCEPTED amounts count toward the total, and the amount must be an
                        // integer string. For example, ACCEPTED 500 and PENDING 300 in this month
                        // both appear in the list, but totalDeposit rises by 500.
                        totalDeposit = totalDeposit + Integer.parseInt(depositObject.getString("amount"));
                    }

                    Deposit.add(map);
                }
            }
        }catch (JSONException e) {
            // A JSONException ends the loop; rows already added stay, and the adapter and totals
            // below still run.
            e.printStackTrace();
        }

        adapterForBillReceived = new AdapterForBillReceived(Deposit,this);
        listView1.setAdapter(adapterForBillReceived);

        // Called last so that totalDeposit already includes this month's accepted amounts before
        // the balance is computed.
        getCollection();
    }

    private void getCollection() {

        Log.e("REPORT", TempData.REPORT.toString());
        int tCollection= 0 ;

        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM", Locale.US);
        String currentDate = fmt.format(now);

        // Each REPORT row must have "date", "collectorId" and "pay"; pay is parsed as an integer.
        for (int i = 0; i < TempData.REPORT.size(); i++) {

            if (TempData.REPORT.get(i).get("date").contains(currentDate)){

                // Only rows of the current collector count, matched without regard to case.
                if (TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(TempData.collectorID)) {
                    tCollection = tCollection + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }

            }

        }

        // For example, collections of 1200 and accepted deposits of 500 give a balance of 700; the
        // balance goes negative if deposits exceed collections.
        int balance = tCollection - totalDeposit;

        txtTotalCollection.setText("কালেকশনঃ "+tCollection+" টাকা");
        txtTotalDeposit.setText("ডিপোজিটঃ "+totalDeposit+" টাকা");
        txtBalance.setText("ব্যালেন্সঃ "+balance+" টাকা");
        txtCollectorName.setText(TempData.collectorName);

    }



    /**
     * Expects {status: true, data: {deposits: [...]}}. When status is false,
     * TempData.depositCollection stays empty, because it is cleared first.
     */
    public void DepositHistory(String response) {

        TempData.depositCollection.clear();

        try {
            JSONObject object = new JSONObject(response);

            if(object.getBoolean("status")) {

                JSONObject dataObjects = object.getJSONObject("data");
                JSONArray jsonArray = dataObjects.getJSONArray("deposits");
                int deposit=0;

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String date = jsonObject.getString("depositedAt");

                    // The first seven characters are the year-month part, compared exactly below,
                    // unlike the contains test in ViewAdapter.
                    String subStr = date.substring(0, 7);
                    Log.e("dateTime", subStr);

                    Date now = Calendar.getInstance().getTime();
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM", Locale.US);
                    String currentDate = fmt.format(now);


                    if (subStr.equalsIgnoreCase(currentDate)) {

                        // This local sum counts every status and is only logged.
                        deposit += Integer.parseInt(jsonObject.getString("amount"));

                        Log.e("TotalDepositAmount", deposit +"");

                        HashMap<String, String> map = new HashMap<>();

                        map.put("due", jsonObject.getString("due"));
                        map.put("status", jsonObject.getString("status"));
                        map.put("depositedAt", jsonObject.getString("depositedAt"));
                        map.put("depositID", jsonObject.getString("_id"));
                        map.put("amount", jsonObject.getString("amount"));
                        map.put("billCollection", jsonObject.getString("billCollection"));

                        TempData.depositCollection.add(map);



                        if (jsonObject.getString("status").equalsIgnoreCase("ACCEPTED")) {

                            if (subStr.equalsIgnoreCase(currentDate)) {

                                // Adds to the field without resetting it.
                                totalDeposit += Integer.parseInt(jsonObject.getString("amount"));

                            }

                        }

                    }

                }

                Log.e(" DEPOSIT:", TempData.depositCollection.toString());
                Log.e("TOTAL DEPOSIT:", totalDeposit + "Tk");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


/**
 * Uses the same Authorization header and thirty-second, no-retry policy as the other requests; a
 * parsed response is handed to DepositHistory.
 */
public void loadHistoryFromNetwork() {

    RequestQueue queue = Volley.newRequestQueue(this);

    StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, Url.getCollectionHistory,
            new Response.Listener<String>(){
                @Override
                public void onResponse(String response) {

                    Log.e("Collector's Response:", response);

                    try{
                        JSONObject object = new JSONObject(response);
                        JSONObject dataObjects = object.getJSONObject("data");
                        // Reading depositStatus requires the key, so if it is missing, the
                        // JSONException skips DepositHistory.
                        String depositStatus = dataObjects.getString("depositStatus");

                        boolean isPending = depositStatus.equalsIgnoreCase("PENDING");

                        Log.e("GEt Feeder response",response);

                        DepositHistory(response);



                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            })
    {
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Authorization",getPreference("Token"));
            return headers;
        }
    };

    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
            (int) TimeUnit.SECONDS.toMillis(30),
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    queue.add(stringRequest);

}

    /**
     * Searches listReport by "customerID", ignoring case, and returns true at the first match; it
     * returns false for an empty list.
     */
    public boolean hasDuplicate(String customerID) {

        for (int i = 0; i < listReport.size(); i++){
            if (listReport.get(i).get("customerID").equalsIgnoreCase(customerID)){

                return true;
            }
        }
        return false;
    }


    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public ArrayList<HashMap<String, String>> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        // Returns null when nothing is stored under the key.
        return gson.fromJson(json, type);
    }

    public void savePreference(String preference, String value){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(preference, value);
        // commit writes at once and waits for the write, unlike the apply in saveArrayList.
        editor.commit();
    }
    public String getPreference(String key){

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns an empty string when the key is absent.
        return prefs.getString(key, "");

    }


}
