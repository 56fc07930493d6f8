/*
 * Shows the selected customer's name, ID, current monthly bill and an address assembled from a
 * JSON string, and lets the user enter a new monthly bill. On submit it works out whether the bill
 * goes up or down and by how much, then asks for confirmation in a dialog. A confirmed change is
 * sent as a PUT with the new amount, an SMS flag from the checkbox and the stored token as the
 * Authorization header. When the server reports success, the matching entries in TempData.UserList
 * get the new monthlyBill, the whole list is saved to preferences as JSON, and
 * TempData.userProfile is pointed at the updated entry.
 */
package com.zalvovia.project.banglapayapp.update;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateLineRateActivity extends AppCompatActivity {

    TextView txtName, txtAddress, txtId;
    EditText etPreviousAmount, etCurrentAmount;
    CheckBox checkBox;
    CircularProgressView progressView;
    Button btnSubmit;
    /**
     * True when the entered bill is not above the old one, so an unchanged amount also counts as a
     * discount.
     */
    Boolean isDicount=false;
    /**
     * Absolute difference between the new and old monthly bill, set on each submit click.
     */
    int changeAmnt=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_update_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ViewSetup();
    }

    @Override
    protected void onResume() {
        // Runs ViewSetup on every resume, so the fields re-read TempData.userProfile after
        // returning from another screen; on first start onCreate and onResume both run, so setup
        // happens twice.
        ViewSetup();
        super.onResume();
    }

    private void ViewSetup() {
        txtName =  findViewById(R.id.txtName);
        txtAddress =  findViewById(R.id.txtAddress);
        txtId =  findViewById(R.id.txtId);
        etPreviousAmount =  findViewById(R.id.etPreviousAmount);
        etCurrentAmount =  findViewById(R.id.etCurrentAmount);
        checkBox =  findViewById(R.id.checkBox);
        progressView =  findViewById(R.id.progressView);
        btnSubmit =  findViewById(R.id.btnSubmit);

        txtName.setText(TempData.userProfile.get("name"));
        txtId.setText(TempData.userProfile.get("customerID"));
        etPreviousAmount.setText(TempData.userProfile.get("monthlyBill"));

        // Keys are appended in a fixed order (flat, house, road, area, thana, district), and any
        // missing key is skipped; every part but district is followed by a comma, so
        // {"house":"12","district":"Dhaka"} gives "12,Dhaka" while {"road":"5"} gives "5,".
        String address = "";

        try {
            if (!TempData.userProfile.get("address").equalsIgnoreCase("")){
                JSONObject js = new JSONObject(TempData.userProfile.get("address"));
                if(js.has("flat"))
                {
                    address = address + js.getString("flat")+",";
                }
                if(js.has("house"))
                {
                    address = address + js.getString("house")+",";
                }
                if(js.has("road"))
                {
                    address = address + js.getString("road")+",";
                }
                if(js.has("area"))
                {
                    address = address + js.getString("area")+",";
                }
                if(js.has("thana"))
                {
                    address = address + js.getString("thana")+",";
                }
                if(js.has("district"))
                {
                    address = address + js.getString("district");
                }
            }

        } catch (JSONException e) {
            // A JSON error is logged, and the address shown is whatever was built before the
            // failure, possibly empty.
            e.printStackTrace();
        }
        txtAddress.setText(address);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String billAmount=etCurrentAmount.getText().toString();
                // An empty field shows an inline error and sends nothing; otherwise both the
                // entered and stored bills are parsed as int.
                if (billAmount.isEmpty()) {
                    etCurrentAmount.setError("এমাউন্ট লিখুন!");
                    etCurrentAmount.requestFocus();
                } else {
                    int newBill=Integer.parseInt(billAmount);
                    int oldBill=Integer.parseInt(TempData.userProfile.get("monthlyBill"));
                    // Example: with an old bill of 500, entering 650 gives changeAmnt 150 as an
                    // increase, entering 400 gives 100 as a decrease, and entering 500 gives 0 and
                    // takes the decrease branch.
                    if(newBill > oldBill){
                        changeAmnt=Integer.parseInt(billAmount)-Integer.parseInt(TempData.userProfile.get("monthlyBill"));
                        isDicount=false;
                        String msg="আপনি কি "+TempData.userProfile.get("name") + " এর মাসিক ফি "+ changeAmnt+ " টাকা বৃদ্ধি করতে চান?";

                        AlertDialog(msg);
                    }else{
                        changeAmnt=oldBill-newBill;
                        isDicount=true;
                        String msg="আপনি কি "+TempData.userProfile.get("name") + " এর মাসিক ফি  "+ changeAmnt+ " টাকা কমাতে চান?";

                        AlertDialog(msg);
                    }

                }
            }
        });
    }

    public void AlertDialog(String message) {
        // The dialog is styled through a ContextThemeWrapper and cannot be cancelled, so only its
        // two buttons close it; the positive button starts updateUser before dismissing.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id){
                        updateUser();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        builder.create().show();
    }

    public void updateUser() {
        // The progress view stays visible until either the success or the error listener hides it.
        progressView.setVisibility(View.VISIBLE);
        // The endpoint is Url.lineUserBill followed by the customer's id, trimmed before use; a
        // new Volley queue is created for each call.
        String update = Url.lineUserBill + TempData.userProfile.get("id");
        RequestQueue mRequestQue = Volley.newRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, update.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);

                Log.e("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getApplicationContext(),jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                    // The server's msg is toasted whatever the outcome, but the local list is
                    // changed only when status is true.
                    if (jsonObject.getBoolean("status")){
                        // Each UserList entry whose id matches the profile id (ignoring case) gets
                        // monthlyBill from the field as it reads when the response arrives, and
                        // the list is saved once per match.
                        for (int i=0;i<TempData.UserList.size();i++){
                            if(TempData.UserList.get(i).get("id").equalsIgnoreCase(TempData.userProfile.get("id"))){
                                TempData.UserList.get(i).put("monthlyBill",etCurrentAmount.getText().toString());
                                // The preference key follows the stored Type: "manager" saves
                                // under ManagerUserList, and any other value saves under
                                // FeederUserList.
                                if(getPreference("Type").equalsIgnoreCase("manager")){
                                    saveArrayList(TempData.UserList, "ManagerUserList");
                                }else {
                                    saveArrayList(TempData.UserList, "FeederUserList");
                                }
                                TempData.userProfile=TempData.UserList.get(i);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request hides the progress view and says so.
                progressView.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls this while building the body, so the amount and checkbox state are
                // read at send time.
                params.put("newMonthlyBill", etCurrentAmount.getText().toString());
                params.put("type","BILL");
                if(checkBox.isChecked()){
                    params.put("sendSms", "yes");
                }else {
                    params.put("sendSms", "no");
                }

                Log.e("pass", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The raw stored Token is sent as the header value, or an empty string if none is
                // saved.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        mRequestQue.add(stringRequest);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like Back.
        onBackPressed();
        return true;
    }

    public void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns an empty string for a missing key, so callers can compare with equalsIgnoreCase
        // without a null check.
        return preferences.getString(key, "");
    }
    /**
     * Serialises the list of maps to a JSON string with Gson and stores it under the given key;
     * apply writes in the background.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

}
