/*
 * Composes and sends one SMS to the customer held in TempData.userProfile, whose name is shown on
 * screen. A text watcher updates the character count and shows the send menu item only while there
 * is text; onCreateOptionsMenu stores that item and sets its first visibility. Choosing it POSTs
 * the message and the customer's mobile to sendSingleSMS with the stored token, and a true status
 * opens a dialog whose OK closes the activity. Two helpers fill the company name and address views
 * from stored JSON, one from "Profile" and one from "feederInfo".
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends AppCompatActivity {

    TextView txtCustomerName, txtCount;
    EditText txtMessage;
    /**
     * The send action, which the text watcher shows or hides.
     */
    MenuItem item;
    CircularProgressView progressView;
    String sendTo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);


        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtMessage = findViewById(R.id.txtMessage);
        txtCount = findViewById(R.id.txtCount);

        // Reads the name from the shared static map, so TempData.userProfile must be filled before
        // this screen opens; a missing key gives null text.
        txtCustomerName.setText(TempData.userProfile.get("name"));

        progressView = findViewById(R.id.progress_view);

        txtMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Shows the raw length after the Bangla label, e.g. typing "Hello" shows 5.
                txtCount.setText("অক্ষরঃ " + charSequence.length());

                // Restored text arrives before the menu is made; onCreateOptionsMenu sets it then.
                if (item == null) return;

                if (charSequence.length()>0){

                    item.setVisible(true);

                } else {

                    item.setVisible(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message, menu);
         item = menu.findItem(R.id.send);
         // Visibility is set from the current text here, because the watcher skipped any text
         // typed or restored before the menu existed.
         item.setVisible(txtMessage.length() > 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        // Only the send item starts a request; every other item falls through to the superclass.
        if (item.getItemId() == R.id.send){

            sendMessage();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Fills the company and address views from the stored "Profile" JSON, joining house, area,
     * thana and district with commas. getString throws on a missing key, so a profile lacking
     * name, company or address sets neither view and only prints the stack trace.
     */
    private void ProfileFromAdmin() {

        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);


        try {

            JSONObject object = new JSONObject(getPreference("Profile"));
            String name = object.getString("name");
            String company = object.getString("company");
            JSONObject address = object.getJSONObject("address");
            String add = address.getString("house") + ", "
                    + address.getString("area") + ", "
                    + address.getString("thana") + ", "
                    + address.getString("district");

            txtCompany.setText(company);
            txtCompanyAddress.setText(add);

            Log.e("Profile", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the company name and address from the stored "feederInfo" JSON, after first parsing
     * "Profile". If either preference is missing or unparsable, the exception is printed and the
     * views keep their text. The company is set before the address is read, so a feeder record
     * without an address still shows the company.
     */
    private void ProfileFromManager (){

        TextView txtCompany = findViewById(R.id.txtCompany);
        TextView txtCompanyAddress = findViewById(R.id.txtCompanyAddress);


        try {

            JSONObject object = new JSONObject(getPreference("Profile"));
            String name = object.getString("name");

            JSONObject feeder = new JSONObject(getPreference("feederInfo"));

            txtCompany.setText(feeder.getString("company"));

            JSONObject address = feeder.getJSONObject("address");
            String add = address.getString("house") + ", "
                    + address.getString("area") + ", "
                    + address.getString("thana") + ", "
                    + address.getString("district");


            txtCompanyAddress.setText(add);

            Log.e("Profile", object.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * POSTs the typed message as a form parameter, with the customer's mobile as sendTo and the
     * stored token as Authorization, and shows the spinner until a response or error arrives.
     */
    private void sendMessage() {

        RequestQueue queue = Volley.newRequestQueue(Message.this);
        progressView.setVisibility(View.VISIBLE);

        String sendSingleUrl = Url.sendSingleSMS;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, sendSingleUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("send SMS Info", response);
                try{
                    // Hiding the spinner before parsing means it goes away even when the body is
                    // not valid JSON or status is false; only a true status shows the dialog.
                    progressView.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    boolean status = object.getBoolean("status");
                    if (status){

                        sendMessageDialog(object.getString("msg"));
                    }

                } catch (Exception e){

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
            }
        })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> passData = new HashMap();
                // Volley calls getParams when it builds the body, so the text is read at send
                // time, not when sendMessage ran.
                passData.put("message", txtMessage.getText().toString());
                passData.put("sendTo", TempData.userProfile.get("mobile"));

                Log.e("PassData", passData.toString());

                return passData;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));

                return headers;
            }
        };

        // A 30 second timeout with no retry, so a POST that times out is not sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }

    public void sendMessageDialog (String msg){

        // The dialog cannot be cancelled, so back or an outside tap won't dismiss it; OK dismisses
        // it and finishes the activity, returning to the previous screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        finish();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow acts like back and closes this screen.
        onBackPressed();
        return true;
    }
    //save and get data local
    public void savePreference(String key, String value ){

        // commit writes synchronously before returning.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key){

        // Returns "" for a missing key, so the JSON parsers above then throw and take their catch
        // paths.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(key, "");
    }

}
