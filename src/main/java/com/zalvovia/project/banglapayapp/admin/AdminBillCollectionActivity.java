package com.zalvovia.project.banglapayapp.admin;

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
import com.android.volley.RetryPolicy;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one manager's deposit history. The admin can accept or reject the first pending deposit,
 * and accepted amounts are totalled and can be filtered by year and month.
 */
public class AdminBillCollectionActivity extends AppCompatActivity {

    AdapterForBillReceived adapterForBillReceived;
    private EditText editTextMobile;

    ListView listView1;
    CircularProgressView progressView;

    TextView txtCollectorName;
    TextView txtTotalCollection;
    TextView txtTotalDeposit;

    Button btnAccept, btnReject;

    LinearLayout llTop;

    Spinner spYear, spMonth;

    RelativeLayout llMonth;

    String depositID = "";

    int totalCollection = 0;
    int totalDeposit = 0;

    /**
     * Index into TempData.FEEDER_DEPOSIT of the first pending deposit. -1 means none has been
     * found, and both buttons then do nothing.
     */
    int pos = -1;

    public static final List<HashMap<String, String>> Deposit = new ArrayList<HashMap<String, String>>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_bill_collection);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ViewInitialization();
        progressView = findViewById(R.id.progressView);

        // The request is asynchronous. The shared list is cleared at once and refilled later by
        // UpdateDeposit.
        loadHistoryFromNetwork();
        // This date one month back is only logged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MMM.dd HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, -1);

        Log.e("month", sdf.format(cal.getTime()));

        setSpinner();
    }


    private void setSpinner() {
        // Year entries after position 0 are matched as text against depositedAt.
        ArrayList<String> year = new ArrayList<String>();
        year.add("সকল বছর");
        year.add("2020");
        year.add("2019");
        // Keep the months in January-to-December order after the "all" entry, because
        // filterDeposit uses the selected position as the month number.
        ArrayList<String> month = new ArrayList<String>();
        month.add("সকল মাস");
        month.add("জানুয়ারি");
        month.add("ফেব্রুয়ারি");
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

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text, year);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spYear.setAdapter(dataAdapter);

        ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text, month);
        dataAdapter2.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spMonth.setAdapter(dataAdapter2);

        // Setting the adapters makes each spinner report its initial selection, so filterDeposit
        // also runs at start.
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                filterDeposit();
                // Choosing "all years" resets the month to "all months" and hides its picker, so a
                // month filter never applies without a year.
                if (position == 0) {
                    spMonth.setSelection(0);
                    llMonth.setVisibility(View.INVISIBLE);
                } else {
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
        onBackPressed();
        return true;
    }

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

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("pos", "" + pos);
                // pos indexes the full shared list, not the filtered list shown in the list view.
                if (pos >= 0) {
                    // The panel stays hidden while the request runs. BillDepositReceived shows it
                    // again on failure.
                    llTop.setVisibility(View.INVISIBLE);
                    BillDepositReceived("", TempData.FEEDER_DEPOSIT.get(pos).get("depositID"), "ACCEPTED");
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos >= 0) {
                    llTop.setVisibility(View.INVISIBLE);
                    BillDepositReceived("", TempData.FEEDER_DEPOSIT.get(pos).get("depositID"), "REJECTED");
                }
            }
        });

    }

    private void ViewAdapter() {
        adapterForBillReceived = new AdapterForBillReceived(TempData.FEEDER_DEPOSIT, AdminBillCollectionActivity.this);
        listView1.setAdapter(adapterForBillReceived);
        Log.e("FeederDeposit", TempData.FEEDER_DEPOSIT.toString());
        // Only the first pending deposit fills the top panel; the accepted total below is set either way.
        for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
            if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("PENDING")) {
                llTop.setVisibility(View.VISIBLE);
                Log.e("Check", "Yes");
                Log.e("Check", "Yes");
                txtTotalCollection.setText("মোট আদায়ঃ " + TempData.FEEDER_DEPOSIT.get(i).get("billCollection") + " টাকা");
                txtTotalDeposit.setText("মোট জমাঃ " + TempData.FEEDER_DEPOSIT.get(i).get("amount") + " টাকা");
                pos = i;
                break;
            }
        }
        if (pos < 0) {
            llTop.setVisibility(View.INVISIBLE);
        }
        // Only ACCEPTED amounts count. Each amount must parse as an int, or NumberFormatException
        // is thrown.
        int recv = 0;
        for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
            if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                recv += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
            }
        }
        TextView txtTotlaRece = findViewById(R.id.txtTotlaRece);
        txtTotlaRece.setText("সংগ্রহঃ " + recv + " টাকা");
    }

    private void UpdateDeposit(String response) {
        // The list is cleared and the panel hidden before parsing. Any parse error is swallowed by
        // the catch below, leaving the list empty or partly filled and the adapter not refreshed.
        TempData.FEEDER_DEPOSIT.clear();
        llTop.setVisibility(View.INVISIBLE);
        try {

            JSONObject result = new JSONObject(response);
            JSONObject mainObject = result.getJSONObject("data");
            // Expects {"data": {"_id": ..., "deposits": [...]}}. The confirm call's response is
            // fed here too, so it must have the same shape.
            JSONArray jsonArray = mainObject.getJSONArray("deposits");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String dateTime = jsonObject.getString("depositedAt");
                // These date values are only logged. Every deposit is kept whatever its month.
                String newDate = dateTime.substring(0, 7);
                Log.e("dateTime", newDate);
                Date d = Calendar.getInstance().getTime();
                SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM");
                String yearMonth = dfDate.format(d);
                Log.e("yearMonth", yearMonth);

                HashMap<String, String> map = new HashMap<String, String>();
                // "id" is the parent object's _id, so it is the same on every row. "depositID" is
                // the deposit's own _id and is what accept or reject sends.
                map.put("id", mainObject.getString("_id"));
                map.put("due", jsonObject.getString("due"));
                map.put("status", jsonObject.getString("status"));
                map.put("depositedAt", jsonObject.getString("depositedAt"));
                map.put("depositID", jsonObject.getString("_id"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("billCollection", jsonObject.getString("billCollection"));

                TempData.FEEDER_DEPOSIT.add(map);
            }
            ViewAdapter();
        } catch (Exception o) {

        }
    }

    public void filterDeposit() {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        int recv = 0;
        // The three branches are exclusive by their spinner conditions, so exactly one fills data.
        if (spYear.getSelectedItemPosition() == 0) {
            for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
                data.add(TempData.FEEDER_DEPOSIT.get(i));
                if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                    recv += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                }
            }
        }


        if (spYear.getSelectedItemPosition() != 0 && spMonth.getSelectedItemPosition() == 0) {
            String year = spYear.getSelectedItem().toString();
            for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
                // This is a plain substring match, so the year may match anywhere in depositedAt.
                if (TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").contains(year)) {
                    data.add(TempData.FEEDER_DEPOSIT.get(i));
                    if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                        recv += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                    }
                }
            }
        }
        if (spYear.getSelectedItemPosition() != 0 && spMonth.getSelectedItemPosition() != 0) {
            String year = spYear.getSelectedItem().toString();
            // The position equals the month number because index 0 is "all months". For example,
            // position 3 gives "-03", so year 2020 searches for "2020-03".
            String month = spMonth.getSelectedItemPosition() < 10 ? "-0" + spMonth.getSelectedItemPosition() : "-" + spMonth.getSelectedItemPosition();
            for (int i = 0; i < TempData.FEEDER_DEPOSIT.size(); i++) {
                if (TempData.FEEDER_DEPOSIT.get(i).get("depositedAt").contains(year + month)) {
                    data.add(TempData.FEEDER_DEPOSIT.get(i));
                    if (TempData.FEEDER_DEPOSIT.get(i).get("status").equalsIgnoreCase("ACCEPTED")) {
                        recv += Integer.parseInt(TempData.FEEDER_DEPOSIT.get(i).get("amount"));
                    }
                }
            }
        }
        // A new adapter is built over the filtered list. The shared list itself is not changed.
        adapterForBillReceived = new AdapterForBillReceived(data, AdminBillCollectionActivity.this);
        listView1.setAdapter(adapterForBillReceived);
        TextView txtTotlaRece = findViewById(R.id.txtTotlaRece);
        txtTotlaRece.setText("সংগ্রহঃ " + recv + " টাকা");
    }

    public void BillDepositReceived(final String token, final String ID, final String status) {
        progressView.setVisibility(View.VISIBLE);
        // Each call builds its own RequestQueue.
        RequestQueue MyRequestQueue = Volley.newRequestQueue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Url.confirmDeposit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("DepositReceiveResponse", response);
                progressView.setVisibility(View.INVISIBLE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A true status means this same body carries the updated deposit list, which
                    // replaces the local one.
                    if (obj.getBoolean("status")) {
                        Toast.makeText(AdminBillCollectionActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                        UpdateDeposit(response);
                    } else {
                        llTop.setVisibility(View.VISIBLE);
                        Toast.makeText(AdminBillCollectionActivity.this, "বিল গ্রহন/বাতিল সফল হইনি!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    llTop.setVisibility(View.VISIBLE);
                    Toast.makeText(AdminBillCollectionActivity.this, "বিল গ্রহন/বাতিল সফল হইনি!", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                llTop.setVisibility(View.VISIBLE);
                // With no network response, such as a timeout or no connection, nothing is logged.
                // The panel has already been restored above.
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
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                // A missing preference yields "", which is sent as is.
                paramV.put("managerID", getPreference("managerId"));
                paramV.put("depositID", ID);
                paramV.put("status", status);
                Log.e("RequestBody", paramV.toString());
                return paramV;
            }


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The Authorization value comes from the stored "Token" preference.
                params.put("Authorization", getPreference("Token"));
                return params;
            }

        };
        int socketTimeout = 30000;
        // 30 s socket timeout, 0 retries and backoff 1.0, so Volley sends the POST only once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        MyStringRequest.setRetryPolicy(policy);
        MyRequestQueue.add(MyStringRequest);


    }

    public void loadHistoryFromNetwork() {
        progressView.setVisibility(View.VISIBLE);

        TempData.FEEDER_DEPOSIT.clear();
        RequestQueue MyRequestQueue = Volley.newRequestQueue(this);

        Log.e("MANGERID", Url.feederManagerHistory + getPreference("managerId"));
        // managerId is appended directly to the path.
        StringRequest MyStringRequest = new StringRequest(Request.Method.GET, Url.feederManagerHistory + getPreference("managerId"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                Log.e("DEPOSIT Response:", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A false status leaves the cleared list empty and the screen unchanged.
                    if (object.getBoolean("status")) {
                        UpdateDeposit(response);
                    }

                    Log.e("GEt Feeder response", response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        }

        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }

        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0F);
        MyStringRequest.setRetryPolicy(policy);
        MyRequestQueue.add(MyStringRequest);
    }


    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key returns "", never null.
        return sharedPreferences.getString(key, "");
    }

}
