/*
 * Shows a collector's deposits, parsed from a JSON string kept in TempData, and lets the user
 * accept or reject the latest pending one. ViewInitialization turns TempData.collectorDeposit into
 * maps in TempData.depositCollection and picks the pending deposit. ViewAdapter then copies those
 * maps into the static Deposit list that backs the list view, so it must run second. Accept and
 * Reject post the chosen id to the confirm endpoint with the token from default shared
 * preferences. On a true status, UpdateDeposit rebuilds TempData.depositCollection and the list
 * from the response's data.deposits and hides the top panel.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorBillActivity extends AppCompatActivity {

    TextView txtCollectorName,txtTotalCollection,txtAday,txtTotalDeposit,txtAccept;
    Button btnAccept,btnReject;
    AdapterForBillReceived adapterForBillReceived;
    ListView listView1;
    LinearLayout llTop;
    private EditText editTextMobile;
    /**
     * Static list shared by every instance of this activity; ViewAdapter clears and refills it,
     * and the adapter shows whatever it holds.
     */
    public static final List<HashMap<String,String>> Deposit = new ArrayList<HashMap<String, String>>();
    /**
     * Set by ViewInitialization to the chosen pending deposit; it stays empty when no deposit is
     * pending, and then both buttons are hidden.
     */
    String depositID = "";

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The Up arrow enabled here is handled by onSupportNavigateUp, which treats it as a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.collector_bill);


        // The order matters: ViewInitialization fills TempData.depositCollection, which
        // ViewAdapter copies into Deposit.
        ViewInitialization();
        ViewAdapter();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        // Returning true marks the Up navigation as handled.
        return true;
    }

    private void ViewInitialization() {

        listView1 = findViewById(R.id.listView1);
        txtCollectorName = findViewById(R.id.txtCollectorName);
        txtTotalCollection = findViewById(R.id.txtTotalCollection);
        txtAday = findViewById(R.id.txtAday);
        txtAccept= findViewById(R.id.txtAccept);
        txtTotalDeposit= findViewById(R.id.txtTotalDeposit);
        btnAccept= findViewById(R.id.btnAccept);
        btnReject= findViewById(R.id.btnReject);
        llTop = findViewById(R.id.llTop);

        // Cleared first so that creating the activity again does not append the same deposits a
        // second time.
        TempData.depositCollection.clear();
        try {

            // If the string is not a JSON array, or an element lacks one of the five keys read
            // below, the JSONException ends the loop; maps added before it are kept and the rest
            // are skipped.
            JSONArray deposits = new JSONArray(TempData.collectorDeposit);

            for (int i = 0; i < deposits.length(); i++) {
                final JSONObject depositObject = deposits.getJSONObject(i);
                final HashMap<String,String> map = new HashMap<>();

                map.put("status", depositObject.getString("status"));
                map.put("depositedAt", depositObject.getString("depositedAt"));
                // The server's "_id" is stored under "depositID", the key that the selection loop
                // and the buttons read.
                map.put("depositID", depositObject.getString("_id"));
                map.put("amount", depositObject.getString("amount"));
                map.put("billCollection", depositObject.getString("billCollection"));
                TempData.depositCollection.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Both stay empty unless a pending deposit is found, and the empty collection is the test
        // below. For example, with statuses ACCEPTED, PENDING (id A), PENDING (id B), the values
        // come from B.
        String totalCollection ="",amount="";

        // the last pending deposit is the one shown for accept/reject
        for (int i = 0; i < TempData.depositCollection.size(); i++) {
            Log.e("Deposit:--", TempData.depositCollection.get(i).toString());

            // The comparison ignores case, so "pending" also matches; every map built above has a
            // "status" entry.
            if (TempData.depositCollection.get(i).get("status").equalsIgnoreCase("PENDING")) {

                totalCollection = TempData.depositCollection.get(i).get("billCollection");
                amount = TempData.depositCollection.get(i).get("amount");
                depositID = TempData.depositCollection.get(i).get("depositID");
            }

        }

        // The texts are filled only when a pending deposit was found. Otherwise the buttons become
        // INVISIBLE, which keeps their space in the layout, and the texts keep their layout
        // defaults.
        if (!totalCollection.equalsIgnoreCase("")) {
            txtCollectorName.setText(TempData.collectorName);
            txtTotalCollection.setText("মোট আদায়ঃ "+totalCollection+" টাকা");
            txtTotalDeposit.setText("মোট জমাঃ "+amount+" টাকা");
        }else {

            btnAccept.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener reads the depositID field when it runs, so it sends whatever id the
                // selection loop stored.
                BillDepositReceived(TempData.collectorID,depositID,"ACCEPTED");

            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BillDepositReceived(TempData.collectorID,depositID,"REJECTED");

            }
        });
    }

    private void ViewAdapter() {

        // Cleared before copying, so repeated calls from UpdateDeposit replace the list instead of
        // appending to it.
        Deposit.clear();

        for (int i = 0; i < TempData.depositCollection.size(); i++) {

            // The same map objects are added, so Deposit and TempData.depositCollection share
            // entries.
            Deposit.add(TempData.depositCollection.get(i));
        }


        // A new adapter on each call rebinds the list view to the refreshed Deposit contents.
        adapterForBillReceived = new AdapterForBillReceived(Deposit,this);
        listView1.setAdapter(adapterForBillReceived);
    }

    /**
     * Expects a response shaped as {data: {_id, deposits: [...]}}. Each row also gets "id", taken
     * from data._id and so the same for every row, and "due_manager". Any exception is caught
     * here. If parsing fails partway, TempData.depositCollection keeps the rows parsed so far,
     * ViewAdapter is not called, and the list keeps its earlier contents.
     */
    private void UpdateDeposit(String response) {

        TempData.depositCollection.clear();
        // The panel is hidden before parsing, so it disappears even if parsing then fails.
        llTop.setVisibility(View.INVISIBLE);

        try {
            JSONObject dataObjects = new JSONObject(response).getJSONObject("data");

            JSONArray jsonArray = dataObjects.getJSONArray("deposits");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String,String> map = new HashMap<>();

                map.put("id",dataObjects.getString("_id"));
                map.put("due_manager", jsonObject.getString("due_manager"));
                map.put("status", jsonObject.getString("status"));
                map.put("depositedAt", jsonObject.getString("depositedAt"));
                map.put("depositID", jsonObject.getString("_id"));
                map.put("amount", jsonObject.getString("amount"));
                map.put("billCollection", jsonObject.getString("billCollection"));

                TempData.depositCollection.add(map);

            }

            ViewAdapter();

        }catch (Exception e) {


        }


    }

    /**
     * Builds a new Volley queue on each call; both listeners run on the main thread, so they can
     * touch the views directly.
     */
    public void BillDepositReceived(String collectorID,String depositID,String status) {
        RequestQueue queue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.mConfirmDeposit,
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response) {

                        Log.e("DepositReceiveResponse", response);


                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // Here "status" is a boolean success flag, not a deposit status
                            // string. When it is false, nothing happens; when it is missing, the
                            // JSONException is only logged.
                            boolean success = jsonObject.getBoolean("status");

                            if (success) {

                                Toast.makeText(CollectorBillActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                                // The whole response is passed on, and UpdateDeposit reads
                                // data.deposits from it.
                                UpdateDeposit(response);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error path only logs the HTTP status and the body decoded as UTF-8;
                        // the user sees no message.
                        if (error.networkResponse != null)
                            Log.e("statusCode",String.valueOf(error.networkResponse.statusCode));
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse != null && networkResponse.data != null) {
                            String jsonError = null;
                            try {
                                jsonError = new String(networkResponse.data, "UTF-8");
                                Log.e("body",jsonError);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                })
        {
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("collectorID", collectorID);
                params.put("depositID", depositID);
                params.put("status" , status);
                Log.e("RequestBody",params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The token comes from default shared preferences; getPreference returns an empty
                // string if none is saved, and the header is still sent.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        // Thirty-second timeout with zero retries, so a timed-out POST is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }



    /**
     * GET request that uses the same Authorization header and retry policy as BillDepositReceived.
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


    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Gson writes the list as a JSON array of string maps, and apply saves it in the
        // background.
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public ArrayList<HashMap<String, String>> getArrayList(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        // Gson returns null when nothing is stored under the key, so callers get null rather than
        // an empty list.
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
