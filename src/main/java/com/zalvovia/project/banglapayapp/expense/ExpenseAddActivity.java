/*
 * Builds one expense record from item/amount lines typed by the user, a purpose chosen from a list
 * cached in shared preferences and a staff member fetched from the server, then posts it. Each
 * submit click checks the inputs and appends to ExpenceList while keeping TotalCost in step. The
 * "add" menu item turns the list into JSON keyed by the purpose label and sends it with the total.
 * The staff and khat lists run parallel to their spinner labels, shifted by one for a placeholder
 * at index 0. TempData.ExpencesAdded is cleared on start and set true only after the server
 * reports success, just before the screen closes.
 */
package com.zalvovia.project.banglapayapp.expense;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.google.android.material.textfield.TextInputEditText;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseAddActivity extends AppCompatActivity {


    Spinner spPurpose;
    Button btnSubmit;
    /**
     * Id/name maps from the server, kept so that staff.get(p - 1) matches spinner position p in
     * staffName.
     */
    ArrayList<HashMap<String, String>> staff = new ArrayList<>();
    ArrayList<String> staffName = new ArrayList<>();
    /**
     * Purpose id/name maps, aligned with khatName the same way: position p in the spinner is khat
     * index p - 1.
     */
    ArrayList<HashMap<String, String>> khat = new ArrayList<>();
    ArrayList<String> khatName = new ArrayList<>();
    /**
     * Lines added by prepareExpance and serialized by prepareJson; amounts stay strings.
     */
    ArrayList<HashMap<String, String>> ExpenceList = new ArrayList<>();
    ListView listView;
    Spinner spStaff;
    TextInputEditText etExpenceItem, etExpenceAmount;
    AddExpenceAdapter adapter;
    TextView txtTotal;
    /**
     * Running sum of the amounts in whole taka, sent as the record's total.
     */
    int TotalCost = 0;
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setContentView(R.layout.expence_add);
        TotalCost = 0;

        spPurpose = findViewById(R.id.spPurpose);
        listView = findViewById(R.id.listView);
        spStaff = findViewById(R.id.spStaff);
        etExpenceItem = findViewById(R.id.etExpenceItem);
        etExpenceAmount = findViewById(R.id.etExpenceAmount);
        btnSubmit = findViewById(R.id.btnSubmit);
        txtTotal = findViewById(R.id.txtTotal);
        progressView = findViewById(R.id.progressView);

        // Cleared here so the flag reads true only after addExpence's success path runs on this
        // screen.
        TempData.ExpencesAdded = false;
        // The staff list arrives asynchronously over the network, while the purpose list is read
        // synchronously from preferences.
        GetStaff();
        GetPerpose();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order: item text, then amount text, then whether the amount
                // parses, and each failure marks its field and stops.
                if (etExpenceItem.getText().toString().isEmpty()) {
                    etExpenceItem.setError("বিবরন লিখুন!");
                    etExpenceItem.requestFocus();
                    return;
                } else if (etExpenceAmount.getText().toString().isEmpty()) {
                    etExpenceAmount.setError("পরিমান লিখুন!");
                    etExpenceAmount.requestFocus();
                    return;
                }
                // The amount is whole taka that fits an int, as the running total adds it.
                try {
                    Integer.parseInt(etExpenceAmount.getText().toString());
                } catch (NumberFormatException e) {
                    etExpenceAmount.setError("সঠিক পরিমান লিখুন!");
                    etExpenceAmount.requestFocus();
                    return;
                }


                // Both values are passed as typed; the amount has already passed parseInt.
                prepareExpance(etExpenceItem.getText().toString(), etExpenceAmount.getText().toString());


            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.expense_add_manager, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only the "add" item sends the record; the result still comes from super.
        if (item.getItemId() == R.id.add)
            prepareJson();
        return super.onOptionsItemSelected(item);
    }

    private void prepareJson() {

        JSONArray jsonArray = new JSONArray();

        // Each line becomes {"item": ..., "amount": ...}, keeping the amount as a string.
        for (int i = 0; i < ExpenceList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("item", ExpenceList.get(i).get("item"));
                jsonObject.put("amount", ExpenceList.get(i).get("amount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }


        // Position 0 is the placeholder entry; a negative position means the spinner has no items yet
        if (spPurpose.getSelectedItemPosition() <= 0) {
            Toast.makeText(this.getApplicationContext(), "খাত সিলেক্ট করুন!", Toast.LENGTH_SHORT).show();
            return;
        } else if (spStaff.getSelectedItemPosition() <= 0) {
            Toast.makeText(this.getApplicationContext(), "কর্মচারী সিলেক্ট করুন!", Toast.LENGTH_SHORT).show();
            return;
        } else if (jsonArray.length() == 0) {
            Toast.makeText(this.getApplicationContext(), "খরচের বিবরন অ্যাড করুন!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject rootObject = new JSONObject();
        try {
            // The purpose label is the single key, e.g.
            // {"Transport":[{"item":"Bus","amount":"50"}]}, and this whole string is posted as
            // purposeName.
            rootObject.put(spPurpose.getSelectedItem().toString(),jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The total goes as text, e.g. lines of 200 and 50 are sent as "250".
        addExpence(String.valueOf(TotalCost), rootObject.toString());
        Log.e("JSONArray", jsonArray.toString());
    }




    /**
     * Resets the input fields for the next line, then records this one and updates the total.
     */
    public void prepareExpance(String Item, String Amount) {

        etExpenceItem.setText("");
        etExpenceItem.requestFocus();
        etExpenceAmount.setText("");


        HashMap<String, String> entry = new HashMap<>();
        entry.put("item", Item);
        entry.put("amount", Amount);


        ExpenceList.add(entry);


        // A new adapter over the same list is set on each add, which makes the list view redraw
        // with the new row.
        adapter = new AddExpenceAdapter(ExpenceList);
        listView.setAdapter(adapter);

        // The click handler lets only an amount that parseInt reads through, so this cannot throw.
        TotalCost = TotalCost + Integer.parseInt(Amount);
        // With lines of 200 and 50 the label reads "250 Tk.".
        txtTotal.setText(TotalCost + " Tk.");
    }


    /**
     * Fills the purpose spinner from the JSON array stored under "expenditurePurposes", each
     * element needing "_id" and "purposeName". If the stored value is missing or not an array, or
     * an element lacks a key, the JSONException is caught before setAdapter, so the spinner keeps
     * no adapter and its position stays negative.
     */
    public void GetPerpose() {
        Log.e("expenditurePurposes",getPreference("expenditurePurposes"));
        khat.clear();
        khatName.clear();
        // Placeholder label at index 0, which prepareJson rejects as a choice.
        khatName.add("খরচের খাত");
        try {
            JSONArray rootArray = new JSONArray(getPreference("expenditurePurposes"));
            for (int i = 0; i < rootArray.length(); i++) {
                JSONObject jsonObject = rootArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", jsonObject.getString("_id"));
                map.put("purposeName", jsonObject.getString("purposeName"));
                khat.add(map);
                khatName.add(jsonObject.getString("purposeName"));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this
                    , R.layout.spinner_text, khatName);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spPurpose.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the staff list and fills the staff spinner from data.staffs in the JSON reply,
     * placeholder first.
     */
    public void GetStaff() {
        staff.clear();
        staffName.clear();
        staffName.add("কর্মচারী");
        String url = Url.GetStaff;
        // A new Volley queue is created for each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response", response);
                // The progress view is hidden on any HTTP success, before the body is parsed; the
                // error listener only logs.
                progressView.setVisibility(View.GONE);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);
                    JSONObject jsonObject = jobj.getJSONObject("data");
                    JSONArray rootArray = jsonObject.getJSONArray("staffs");
                    for (int i = 0; i < rootArray.length(); i++) {
                        JSONObject jsonObject1 = rootArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("id", jsonObject1.getString("_id"));
                        map.put("name", jsonObject1.getString("name"));
                        staffName.add(jsonObject1.getString("name"));
                        staff.add(map);
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(ExpenseAddActivity.this
                            , R.layout.spinner_text, staffName);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                    spStaff.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored token is sent as is in the Authorization header.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // 30-second timeout with zero retries, so the request is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Posts the total and the purpose JSON with the selected staff and purpose ids. On a reply
     * whose "status" is true it sets the flag, shows the server's "msg" and closes; a false or
     * missing status leaves the screen open with the button and progress restored.
     */
    private void addExpence(String AmountTot, String Purpose) {

        progressView.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.AddExpences, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The button and progress view are reset before parsing, so the screen is usable
                // again whatever the reply says.
                btnSubmit.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);

                Log.e("AddExResponse", response);
                btnSubmit.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();

                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(response);
                    if (jobj.getBoolean("status")) {
                        TempData.ExpencesAdded = true;
                        Toast.makeText(getApplicationContext(), jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");

                btnSubmit.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("amount", AmountTot);
                // Spinner positions are shifted by one because of the placeholder entry
                params.put("staffID", staff.get(spStaff.getSelectedItemPosition() - 1).get("id"));
                params.put("staffType", "staff");
                params.put("purposeID", khat.get(spPurpose.getSelectedItemPosition() - 1).get("id"));
                params.put("purposeName", Purpose);
                // The staff name is the visible spinner label, which matches the "name" stored for
                // that staff entry.
                params.put("staffName", spStaff.getSelectedItem().toString());
                Log.e( "param",params.toString());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }



    /**
     * Writes to the same default preferences that getPreference reads, committing synchronously.
     */
    public void savePreference(String key, String value) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing keys come back as an empty string, which is what the Authorization header and
        // GetPerpose receive if nothing was stored.
        return mPreferences.getString(key, "");
    }
}
