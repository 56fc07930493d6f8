/*
 * Lets the user write a text message for their customers, filter recipients by connection type and
 * payment status, see a cost preview and then send it. Typing toggles the send action in the
 * toolbar. Tapping it copies the two spinner choices into sendTo and userType and posts a preview
 * request. A status-true reply opens a cost dialog, then a confirmation dialog, and only then
 * sendMessage posts the same three parameters to the send endpoint. Its success dialog closes the
 * screen. The stored account type picks manager or admin endpoints, and the stored token goes in
 * every request header.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoard extends AppCompatActivity {

    EditText txtMessage;
    TextView txtCount;
    RelativeLayout rlLeft, rlRight;
    Spinner spConnectionType, spUserType;
    CircularProgressView progressView;
    /**
     * Send action from the options menu, stored by onCreateOptionsMenu; it stays null until that
     * method has run, and the text watcher dereferences it.
     */
    MenuItem item;
    /**
     * Request values paired by index with the spinner labels built in spinnerDataSet, so the
     * selected spinner position directly indexes these lists.
     */
    ArrayList<String> userTypeParameter = new ArrayList<>();
    ArrayList<String> connectionTypePrameter = new ArrayList<>();
    /**
     * Set on every send tap and read by the getParams of both requests, so the preview and the
     * real send carry the same values.
     */
    String sendTo = "", userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_board);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtMessage = findViewById(R.id.txtMessage);
        txtCount = findViewById(R.id.txtCount);
        rlLeft = findViewById(R.id.rlLeft);
        rlRight = findViewById(R.id.rlRight);
        spConnectionType = findViewById(R.id.spConnectionType);
        spUserType = findViewById(R.id.spUserType);

        progressView = findViewById(R.id.progress_view);

        // Must run after the spinners are looked up, because it attaches adapters to them.
        spinnerDataSet();

        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s.length() counts UTF-16 code units, so a five-letter Latin text shows 5.
                txtCount.setText("অক্ষরঃ " + s.length() );

                // The send action is visible only while the message has at least one character.
                if (s.length() > 0){
                    item.setVisible(true);
                }else {
                    item.setVisible(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Fills two parallel pairs of lists: request values for the server and the labels shown in
     * each spinner, position i in one matching position i in the other.
     */
    private void spinnerDataSet() {

        // Request values, in the same order as the spinner labels below
        connectionTypePrameter.add("both");
        connectionTypePrameter.add("dish");
        connectionTypePrameter.add("internet");

        userTypeParameter.add("all_customer");
        userTypeParameter.add("free");
        userTypeParameter.add("unpaid");
        userTypeParameter.add("partial_paid");
        userTypeParameter.add("full");
        userTypeParameter.add("advanced");

        ArrayList<String> connectionTypeList = new ArrayList<>();
        connectionTypeList.add("ডিশ এবং ইন্টারনেট");
        connectionTypeList.add("ডিশ");
        connectionTypeList.add("ইন্টারনেট");

        ArrayList<String> userTypeList = new ArrayList<>();
        userTypeList.add("সকল গ্রাহক");
        userTypeList.add("ফ্রী গ্রাহক");
        userTypeList.add("বকেয়া");
        userTypeList.add("আংশিক পরিশোধ");
        userTypeList.add("পরিশোধ");
        userTypeList.add("অগ্রীম পরিশোধ");

        ArrayAdapter MenuAdapter = new ArrayAdapter(this, R.layout.spinner_text, connectionTypeList);
        MenuAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spConnectionType.setAdapter(MenuAdapter);

        ArrayAdapter userTypeAdapter = new ArrayAdapter(this, R.layout.spinner_text, userTypeList);
        userTypeAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spUserType.setAdapter(userTypeAdapter);

        // A missing feederType preference reads as an empty string, so rlLeft is hidden for every
        // value other than "3".
        if (!getPreference("feederType").equalsIgnoreCase("3"))
            rlLeft.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);
        // Kept so the text watcher can show or hide this action as the message length changes.
        item = menu.findItem(R.id.send);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.send) {
            // Example: connection position 2 stores "internet" into userType, and user-type
            // position 3 stores "partial_paid" into sendTo; these fields are what both requests
            // later send.
            userType = connectionTypePrameter.get(spConnectionType.getSelectedItemPosition());
            sendTo = userTypeParameter.get(spUserType.getSelectedItemPosition());
            // Only asks the server for a preview; the message is sent later through the two
            // dialogs.
            GetMessage();
        }

        // The superclass result is returned even after the send action has been handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads company and address from the cached Profile JSON into two text views. All values are
     * read before any setText, so a missing key throws JSONException and leaves both views
     * unchanged.
     */
    private void ProfileFromAdmin() {
        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);

        try {
            JSONObject jsonObject = new JSONObject(getPreference("Profile"));
            String name = jsonObject.getString("name");
            String company = jsonObject.getString("company");
            String address = "";

            String house = jsonObject.getJSONObject("address").getString("house");
            String area = jsonObject.getJSONObject("address").getString("area");
            String thana = jsonObject.getJSONObject("address").getString("thana");
            String district = jsonObject.getJSONObject("address").getString("district");

            address = house + ", " + area + ", " + thana + ", " + district;

            txtCompany.setText(company);
            txtCompanyAddress.setText(address);

            Log.e("Profile", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as ProfileFromAdmin, but company and address come from the feederInfo preference.
     * Profile is still parsed first, and a missing "name" key there stops the method before any
     * view is set.
     */
    private void ProfileFromManager() {
        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);

        try {
            JSONObject jsonObject = new JSONObject(getPreference("Profile"));
            String name = jsonObject.getString("name");

            JSONObject feederInfoObject = new JSONObject(getPreference("feederInfo"));
            String company = feederInfoObject.getString("company");


            String address = "";

            String house = feederInfoObject.getJSONObject("address").getString("house");
            String area = feederInfoObject.getJSONObject("address").getString("area");
            String thana = feederInfoObject.getJSONObject("address").getString("thana");
            String district = feederInfoObject.getJSONObject("address").getString("district");

            address = house + ", " + area + ", " + thana + ", " + district;

            txtCompany.setText(company);
            txtCompanyAddress.setText(address);

            Log.e("Profile", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void GetMessage() {
        // A new request queue is created on each call rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        progressView.setVisibility(View.VISIBLE);

        String url = "";

        // Only a stored Type of "manager", in any letter case, uses the manager endpoint; every
        // other value, including an empty one, uses the admin endpoint.
        if (getPreference("Type").equalsIgnoreCase("manager")){
            url = Url.checkSmsBeforeSendManager;
        }else {
            url = Url.checkSmsBeforeSendAdmin;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("GEt SMS Info", response);

                try {

                    // Hidden before parsing, so the progress view goes away even when the reply is
                    // not valid JSON.
                    progressView.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(response);
                    // A false status, or any parse error caught below, shows nothing and leaves
                    // the user on this screen.
                    if (jsonObject.getBoolean("status")) {

                        String msg = "";
                        // Builds three lines from integer fields; a missing or non-numeric field
                        // throws, so no dialog appears.
                        msg += "গ্রাহকঃ " + jsonObject.getInt("smsSent") + " জন\n";
                        msg += "ম্যাসেজ সাইজঃ " + jsonObject.getInt("smsSize") + "\n";
                        msg += "মোট খরচঃ " + jsonObject.getInt("totalSmsPrice") + " টাকা\n";

                        alertDialog(msg);
                    }

                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> info = new HashMap<>();

                // Volley calls getParams when it builds the body, so the text box is read at that
                // moment.
                info.put("message", txtMessage.getText().toString());
                info.put("sendTo", sendTo);
                info.put("userType", userType);
                Log.e("PassData", info.toString());

                return info;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();

                // The stored token is sent as the header value exactly as saved, with no prefix
                // added; an unset token gives an empty header.
                headers.put("Authorization", getPreference("Token"));

                return  headers;
            }
        };
        // Timeout of 30000 ms, zero retries and backoff 1.0, so each request is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the cost preview. Because it cannot be cancelled, only its buttons close it: Ok moves
     * on to the confirmation dialog, and CANCEL ends the flow with nothing sent.
     */
    public void alertDialog(String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        alertDialogConfirm();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Second confirmation; only SEND triggers the real send request.
     */
    public void alertDialogConfirm() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        builder.setMessage("আপনি কি আপনার গ্রাহকদের কে, আপনার লিখিত ম্যাসেজ টি পাঠাতে চান?")
                .setCancelable(false)
                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendMessage();
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the same message, sendTo and userType as the preview, but to the send endpoint. On a
     * status-true reply it shows the server's "msg" text.
     */
    private void sendMessage() {
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        progressView.setVisibility(View.VISIBLE);

        String url = "";

        if (getPreference("Type").equalsIgnoreCase("manager")){
            url = Url.sendSMSManager;
        }else {
            url = Url.sendSMSAdmin;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("send SMS Info", response);

                try {

                    progressView.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(response);
                    // If the status is false or parsing fails, the progress view is already hidden
                    // and the activity stays open.
                    if (jsonObject.getBoolean("status")) {

                        sendMessageDialog(jsonObject.getString("msg"));

                    }

                }catch (Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> info = new HashMap<>();

                info.put("message", txtMessage.getText().toString());
                info.put("sendTo", sendTo);
                info.put("userType", userType);
                Log.e("PassData", info.toString());

                return info;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();

                headers.put("Authorization", getPreference("Token"));

                return  headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the server's result; pressing Ok also finishes the activity, returning to the previous
     * screen.
     */
    public void sendMessageDialog(String msg) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                });

        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * commit() writes synchronously and returns only after the value is persisted.
     */
    public void savePreference(final String key, String value) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for a missing key, so the equalsIgnoreCase and length checks in this class never
     * receive null.
     */
    public String getPreference(final String key) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return defaultPreferences.getString(key, "");
    }
}
