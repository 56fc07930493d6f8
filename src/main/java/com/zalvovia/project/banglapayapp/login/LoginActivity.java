/*
 * Runs the login screen of an Android app. On creation it checks connectivity, gathers device and
 * SIM details (asking for phone-state permission first if needed), then either resumes a saved
 * session or wires up a mobile/password form. A form login posts the credentials plus device
 * details with Volley, decodes the payload of the returned JWT and stores role-specific fields in
 * the default SharedPreferences. Apart from a saved admin session, which opens its screen
 * directly, both paths then call AppInfo, which fetches server settings using the stored token as
 * the Authorization header and routes by the stored "Type" or logs out. The static TempData lists
 * are cleared or refilled from preferences along the way.
 */
package com.zalvovia.project.banglapayapp.login;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.ChartActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.dashboard.OparatorActivity;
import com.zalvovia.project.banglapayapp.location.LocationUpdatesService;
import com.zalvovia.project.banglapayapp.menu.RegistationInfo;
import com.zalvovia.project.banglapayapp.super_admin.FeederListActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "resPMain";
    private Button btnLogin,btnSignup;
    private EditText editTextMobile,etPassword;
    TelephonyManager telephonyManager;
    /**
     * Device details, all starting empty. getImeiNumber fills them, or only device when permission
     * is denied or no SIM is present, and getParams sends them as imei, model, carrier and simNo,
     * so any left unfilled go out as empty strings.
     */
    String imei = "", device = "", simID = "", operator = "";
    private LocationUpdatesService mService = null;
    CircularProgressView progress_view;
    private boolean mBound = false;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 222;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.login);
        // The view lookups must come before getImeiNumber, because its path ends in
        // checkCredential or AppInfo, which both use btnLogin, the text fields and progress_view.
        viewInitialization();
        registrationInfo();
        // With no usable network, no request is attempted at all, and the dialog's only button
        // closes the app.
        if (isConnected()){
            getImeiNumber();

        }else{
            ExitDialog();
        }
    }

    /**
     * Collects device identifiers, then hands over to loginInfo. The one exit that skips loginInfo
     * is the permission request, whose answer resumes the flow through onRequestPermissionsResult.
     */
    public void getImeiNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        /*Read SIM details only when a SIM is present*/
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult under code 111, which calls
                // this method again, or loginInfo on denial. Until then loginInfo is not reached.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE},111);
                return;
            }
            // Any exception while reading SIM details is dropped. Fields already set keep their
            // values, and the flow still continues to device and loginInfo below.
            try {
                /*Check Manager Null or Not*/
                if (telephonyManager != null) {
                    // On recent Android versions this call throws SecurityException for ordinary
                    // apps; the Android ID below then stands in, and the SIM reads still run.
                    try {
                        imei = telephonyManager.getDeviceId();
                    } catch (SecurityException ex) {
                    }
                }

                /*No device ID available, fall back to the Android ID*/
                if (imei == null || imei.length() == 0) {
                    // The Android ID stands in when no device ID was returned. When no SIM is
                    // present this block is skipped entirely, and imei stays "".
                    imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }

                // Set Sim ID
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                    // On API 22 and above, the ICCID is read from the active subscriptions instead
                    // of the older serial-number call.
                    SubscriptionManager subscriptionManager = (SubscriptionManager) getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    List<SubscriptionInfo> subscriptionInfos = subscriptionManager.getActiveSubscriptionInfoList();

                    if (subscriptionInfos != null) {
                        // With several active subscriptions, each non-null entry overwrites simID,
                        // so the last one wins. For example, with two SIMs the second
                        // subscription's ICCID is the one sent.
                        for (SubscriptionInfo subscriptionInfo : subscriptionInfos) {

                            if (subscriptionInfo != null) {
                                simID = subscriptionInfo.getIccId();
                            }
                        }
                    }
                } else {

                    simID = telephonyManager.getSimSerialNumber();
                }

                // Operator name
                operator = telephonyManager.getSimOperatorName();
            } catch (Exception ex) {
            }
        }
        // Manufacturer and model are joined with no separator; a manufacturer "Acme" and model
        // "X1" give "AcmeX1".
        device = Build.MANUFACTURER + Build.MODEL;
        // Reached both with a SIM present and absent; in the absent case only device is filled.
        loginInfo();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must match the code passed to requestPermissions in getImeiNumber. On denial the login
        // flow starts without the SIM details.
        if (requestCode == 111) {
            // An empty grantResults array, as when the request is interrupted, is treated the same
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, try again now
                Toast.makeText(this, "Permission granted.", Toast.LENGTH_SHORT).show();
                getImeiNumber();
            } else {
                Toast.makeText(this, "Permission denied.", Toast.LENGTH_SHORT).show();
                // Builds the same device string getImeiNumber would have, since that method
                // returned before reaching its own assignment.
                device = Build.MANUFACTURER + Build.MODEL;
                loginInfo();
            }
        }
    }

    /**
     * Binds the form views that checkCredential, CheckRegistration and AppInfo later show, hide or
     * read.
     */
    private void viewInitialization() {
        editTextMobile = findViewById(R.id.editTextMobile);
        etPassword = findViewById(R.id.etPassword);
        progress_view = findViewById(R.id.progress_view);
        btnLogin = findViewById(R.id.buttonContinue);
    }

    /**
     * Fills the version label and the registration link. The link's button opens the registration
     * info screen.
     */
    private void registrationInfo() {
        String versionName;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            TextView txtVersion = findViewById(R.id.txtVersion);
            // Only versionName varies here; the surrounding label text is fixed.
            txtVersion.setText("(\u09ad\u09be\u09b0\u09cd\u09b8\u09a8\u0983 " + versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView txtRegistrationInfo = findViewById(R.id.txtRegistrationInfo);
        // Html.fromHtml turns the <u> tag into an underline on the link text.
        txtRegistrationInfo.setText(Html.fromHtml("<u>\u09b0\u09c7\u099c\u09bf\u09b7\u09cd\u099f\u09c7\u09b6\u09a8 \u09a4\u09a5\u09cd\u09af</u>"));
        Button btnBanglaPay = findViewById(R.id.btnBanglaPay);
        btnBanglaPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistationInfo.class));
            }
        });

    }

    /**
     * Picks between a saved session and a fresh login by the "Logged" preference. getPreference
     * returns "" for a missing key, so a first launch compares "" and goes to the form.
     */
    private void loginInfo() {
        /*Chack Logged Or Not*/
        if (getPreference("Logged").equalsIgnoreCase("Yes")) {
            /*Check Admin Or Not*/
            if (getPreference("Type").equalsIgnoreCase("admin")) {
                // A saved admin session opens its screen at once, without the AppInfo call and
                // without restoring TempData.
                startActivity(new Intent(LoginActivity.this, FeederListActivity.class));
                finish();
            } else  //Login With Previous Data
            {
               loginWithPreviousInfo();
            }
        } else {
            // Blanks collectorBillCollection so a value from an earlier account does not linger;
            // saveLoginInfo writes it again only for feeder, manager and collector.
            savePreference("collectorBillCollection", "");
            checkCredential();
        }
    }

    /**
     * Resets the shared TempData collections, then arms the login button and the mobile field.
     * Nothing is sent until the button is tapped with valid input.
     */
    private void checkCredential() {
        TempData.UserList.clear();
        TempData.UserBill.clear();
        TempData.collectorListMap.clear();

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String mobile = editTextMobile.getText().toString().trim();
                String password = etPassword.getText().toString().trim();

                Log.e("mobile",mobile);

                // The trimmed number must be exactly 11 characters. The prefilled "01" alone
                // (length 2) fails, as does "01" followed by eight digits (length 10).
                if (mobile.isEmpty() || mobile.length() != 11) {
                    editTextMobile.setError("Enter a valid mobile number");
                    editTextMobile.requestFocus();
                } else if (password.isEmpty()) {
                    etPassword.setError("Enter valid password");
                    etPassword.requestFocus();
                } else {

                    // The button stays hidden while the request is in flight, so it cannot be
                    // tapped twice. Both Volley listeners show it again.
                    btnLogin.setVisibility(View.INVISIBLE);
                    progress_view.setVisibility(View.VISIBLE);
                    progress_view.startAnimation();
                    savePreference("CollectorResponse", "");
                    CheckRegistration(mobile, password);
                }

            }
        });
        // The prefix is set before the watcher is attached, so this first setText does not fire
        // afterTextChanged.
        editTextMobile.setText("01");

        // Puts the cursor after the prefix so typing continues from there.
        Selection.setSelection(editTextMobile.getText(), editTextMobile.getText().length());
        editTextMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                String mobile = arg0.toString();

                // Keep the "01" prefix in place
                if (!mobile.startsWith("01")) {
                    editTextMobile.setText("01");
                    Selection.setSelection(editTextMobile.getText(), editTextMobile.getText().length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * Posts the credentials and device details to Url.login. A successful answer leads to
     * saveLoginInfo, which in turn calls AppInfo.
     */
    public void CheckRegistration(final String mobile, final String password) {
        Log.e("CheckRegistration......", "Yes");
        /*fresh login, not restored from saved data*/
        TempData.isPrevious = false;

        // A new RequestQueue is built for each call rather than shared across the activity.
        RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
        StringRequest strRequest = new StringRequest(Request.Method.POST, Url.login,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The form is restored before parsing, so it is usable again whatever the
                        // answer holds.
                        btnLogin.setVisibility(View.VISIBLE);
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();

                        // Clears dataSynck and lastInvoice on every answer, before its status is
                        // even read.
                        savePreference("dataSynck","");
                        savePreference("lastInvoice","");
                        // The token is blanked in what is logged.
                        String logged = response.replaceAll("\"token\"\\s*:\\s*\"[^\"]*\"", "\"token\":\"\"");
                        Log.e("LOginResponse", logged);

                        try {


                            Log.e("INTry", logged);
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("INTry", "loginINfo");

                            /*if responce status false then get message*/
                            if (jsonObject.getBoolean("status") == false) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String msg = "";
                                if (data.has("mobile"))
                                    msg = data.getString("mobile");
                                if (data.has("password"))
                                    msg = data.getString("password");

                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }

                            if (jsonObject.getBoolean("status") == true ) {

                                // Only a successful login carries a token to decode.
                                JSONObject tokenObj = new JSONObject(decoded(jsonObject.getString("token")));
                                Log.e("OperatorToken", tokenObj.toString());

                                // Stores an empty list under "TEST", which Gson writes as the JSON
                                // text "[]".
                                saveArray(new ArrayList<String>(),"TEST");

                                Log.e("Status", "loginINfo");
                                Log.e("PreviousMobile", getPreference("Mobile"));
                                Log.e("CurrentMobile", editTextMobile.getText().toString());
                                   saveLoginInfo(jsonObject);

                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnLogin.setVisibility(View.VISIBLE);
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();
                        Log.e("statusCode", error.toString());
                        // A response body is only present for HTTP errors; timeouts and connection
                        // failures carry no networkResponse.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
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
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("mobile", mobile);
                param.put("password", password);
                param.put("imei", imei);
                param.put("model", device);
                param.put("carrier", operator);
                param.put("simNo", simID);

                Log.e("LOginUrl", Url.login);
                // Logs a copy of the parameters with the password removed; the original map,
                // password included, is what gets sent.
                Map<String, String> logParam = new HashMap<>(param);
                logParam.remove("password");
                Log.e("PassData", logParam.toString());
                return param;
            }
        };
        // 30-second timeout with zero retries, so a slow server gives one error and no second
        // POST.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strRequest);
    }

    /**
     * Stores the raw token, which AppInfo and Logout send as the Authorization header, then the
     * decoded payload's common fields, then the fields for the stored "Type". Each role reads
     * different nested objects: profile for feeder, feeder for manager and operator, and feeder
     * plus manager for collector.
     */
    private void saveLoginInfo(JSONObject jsonObject) {

        try {
            savePreference("Token", jsonObject.getString("token"));
            JSONObject jsonTokenData = new JSONObject(decoded(jsonObject.getString("token")));
            Log.e("Token", jsonTokenData.toString());
            savePreference("Mobile", jsonTokenData.getString("mobile"));
            savePreference("ID", jsonTokenData.getString("id"));
            savePreference("Type", jsonTokenData.getString("type"));
            savePreference("Profile", jsonTokenData.getJSONObject("profile").toString());
            // Starting the admin screen does not end this method; it still runs through the other
            // checks and reaches AppInfo.
            if (getPreference("Type").equalsIgnoreCase("admin")) {
                startActivity(new Intent(LoginActivity.this, FeederListActivity.class));
                finish();
            }
            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                // "managerId" and "managerID" are two separate keys because preference keys are
                // case-sensitive. For a feeder, managerId comes from profile.managerID and
                // managerID from profile.managerUserID. The later checks on managerId decide
                // between app setup and adding a manager.
                savePreference("managerId", jsonTokenData.getJSONObject("profile").getString("managerID"));
                savePreference("Feeder", jsonTokenData.getString("id"));
                savePreference("FeederID", jsonTokenData.getJSONObject("profile").getString("feederID"));
                savePreference("billCollectionType", jsonTokenData.getJSONObject("profile").getString("billCollectionType"));
                savePreference("feederType", jsonTokenData.getJSONObject("profile").getString("feederType"));
                savePreference("FeederAddress", jsonTokenData.getJSONObject("profile").getJSONObject("address").toString());
                savePreference("managerID", jsonTokenData.getJSONObject("profile").getString("managerUserID"));
                savePreference("feederProfile", jsonTokenData.getJSONObject("profile").toString());
                savePreference("managerId", jsonTokenData.getJSONObject("profile").getString("managerID"));
                savePreference("collectorBillCollection", jsonTokenData.getJSONObject("profile").getString("collectorBillCollection"));
            }
            if (getPreference("Type").equalsIgnoreCase("manager")) {
                Log.e("FeederType", String.valueOf(jsonTokenData.getJSONObject("feeder").getInt("feederType")));
                // For a manager, managerID holds the user's own id; for a collector it holds
                // manager.userID.
                savePreference("managerID", jsonTokenData.getString("id"));
                savePreference("billCollectionType", jsonTokenData.getJSONObject("feeder").getString("billCollectionType"));
                savePreference("Feeder", jsonTokenData.getJSONObject("feeder").toString());
                savePreference("FeederAddress", jsonTokenData.getJSONObject("feeder").getJSONObject("address").toString());
                savePreference("FeederMobile", jsonTokenData.getJSONObject("feeder").getString("mobile"));
                // feederType is read as an int and stored as text, so a payload value of 2 is
                // saved as "2".
                savePreference("feederType", String.valueOf(jsonTokenData.getJSONObject("feeder").getInt("feederType")));
                savePreference("collectorBillCollection", jsonTokenData.getJSONObject("feeder").getString("collectorBillCollection"));
            }
            if (getPreference("Type").equalsIgnoreCase("operator")) {
                savePreference("operatorID", jsonTokenData.getString("id"));
                savePreference("Feeder", jsonTokenData.getJSONObject("feeder").toString());
                savePreference("FeederAddress", jsonTokenData.getJSONObject("feeder").getJSONObject("address").toString());
                savePreference("FeederMobile", jsonTokenData.getJSONObject("feeder").getString("mobile"));
                savePreference("feederType", String.valueOf(jsonTokenData.getJSONObject("feeder").getInt("feederType")));
                savePreference("roles", jsonTokenData.getJSONObject("profile").getJSONArray("roles").toString());
            }
            if (getPreference("Type").equalsIgnoreCase("collector")) {
                savePreference("billCollectionType", jsonTokenData.getJSONObject("feeder").getString("billCollectionType"));
                savePreference("Feeder", jsonTokenData.getJSONObject("feeder").toString());
                savePreference("FeederMobile", jsonTokenData.getJSONObject("feeder").getString("mobile"));
                savePreference("Manager", jsonTokenData.getJSONObject("manager").toString());
                savePreference("feederType", String.valueOf(jsonTokenData.getJSONObject("feeder").getInt("feederType")));
                savePreference("assignedArea", jsonTokenData.getJSONObject("profile").getString("assignedArea"));
                savePreference("managerID", jsonTokenData.getJSONObject("manager").getString("userID"));
                savePreference("collectorBillCollection", jsonTokenData.getJSONObject("feeder").getString("collectorBillCollection"));
            }
        } catch (Exception ex) {

        }
        AppInfo();
    }

    /**
     * Restores a saved session without contacting the login endpoint. isPrevious makes AppInfo
     * route straight to a dashboard, and TempData is refilled from the JSON stored under
     * role-specific keys.
     */
    private void loginWithPreviousInfo() {
        Log.e("Type", getPreference("Type"));
        TempData.isPrevious = true;
        TempData.UserList.clear();
        TempData.areaListMap.clear();
        TempData.areaList.clear();
        if (getPreference("Type").equalsIgnoreCase("collector")) {
            // getArrayList yields null for a key that was never stored, since Gson returns null
            // for null input, so these TempData fields can end up null.
            TempData.UserList = getArrayList("CollectorUserList");
            // A collector's area lists are loaded only when collectorBillCollection is "one2many";
            // otherwise they stay cleared.
            if (getPreference("collectorBillCollection").equalsIgnoreCase("one2many")) {
                TempData.areaListMap = getArrayList("AreaListMap");
                TempData.areaList = getArray("AreaList");
            }
        }
        if (getPreference("Type").equalsIgnoreCase("manager")) {
            TempData.UserList = getArrayList("ManagerUserList");
            TempData.areaListMap = getArrayList("AreaListMap");
            TempData.areaList = getArray("AreaList");
        }

        if (getPreference("Type").equalsIgnoreCase("operator")) {
            TempData.UserList = getArrayList("OpratorUserList");
            TempData.areaListMap = getArrayList("AreaListMap");
            TempData.areaList = getArray("AreaList");
        }

        if (getPreference("Type").equalsIgnoreCase("feeder")) {
            // A feeder with no managerId keeps the cleared lists and loads nothing.
            if (getPreference("managerId").length() > 0) {
                TempData.UserList = getArrayList("FeederUserList");
                TempData.areaListMap = getArrayList("AreaListMap");
                TempData.areaList = getArray("AreaList");
            }
        }
        AppInfo();
    }

    /**
     * Hides the form and fetches server settings with the stored token. On success it saves them
     * and opens the next screen by "Type", or it logs out; any failure or malformed answer goes to
     * loginAgain.
     */
    private void AppInfo() {
        editTextMobile.setVisibility(View.GONE);
        etPassword.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        progress_view.setVisibility(View.VISIBLE);
        progress_view.startAnimation();
        RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
        StringRequest strRequest = new StringRequest(Request.Method.GET, Url.getDate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AppINfo", response);
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status") == true) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                Log.e("isLogut", data.getBoolean("logout") + "...");

                                // A server-side logout marks the user logged out first, so a later
                                // launch shows the form even if the logout call below fails.
                                if (data.getBoolean("logout") == true) {
                                    savePreference("Logged", "No");
                                    Log.e("Logout", "called");
                                    Logout();
                                }
                                else
                                {

                                    savePreference("serverType", data.getString("serverType"));

                                    savePreference("bpPackage", data.getString("bpPackage"));
                                    savePreference("monthlyServiceCharge", data.getString("monthlyServiceCharge"));
                                    savePreference("currentYear", data.getString("year"));
                                    savePreference("currentMonth", data.getString("month"));
                                    savePreference("appVersion", data.getString("version"));
                                    savePreference("bkashNo", data.getString("bkashMobileNumber"));
                                    savePreference("accountStatus", data.getString("status"));
                                    savePreference("photo", data.getString("photo"));
                                    savePreference("isLogut", data.getBoolean("logout") + "");
                                    savePreference("isDayOpen", data.getString("isDayOpen"));

                                    savePreference("allowedBillCollectors", data.getJSONArray("allowedBillCollectors").toString());

                                    savePreference("printerList", data.getJSONArray("printers").toString());


                                    // The settings.feeder and settings.lineUser objects must both
                                    // be present; a missing one throws into the catch and so
                                    // reaches loginAgain.
                                    savePreference("slogan", data.getJSONObject("settings").getJSONObject("feeder").getString("slogan"));

                                    savePreference("govtRegNo", data.getJSONObject("settings").getJSONObject("feeder").getString("govtRegNo"));
                                    savePreference("paymentInfo", data.getJSONObject("settings").getJSONObject("feeder").getString("paymentInfo"));
                                    savePreference("preMonthBillCollection", data.getJSONObject("settings").getJSONObject("feeder").getString("preMonthBillCollection"));

                                    savePreference("preMonthBillCollection", data.getJSONObject("settings").getJSONObject("feeder").getString("preMonthBillCollection"));
                                    savePreference("addSms", data.getJSONObject("settings").getJSONObject("lineUser").getString("addSms"));
                                    savePreference("addPrint", data.getJSONObject("settings").getJSONObject("lineUser").getString("addPrint"));
                                    savePreference("allowedBillCollectors", data.getJSONArray("allowedBillCollectors").toString());
                                    // roles is replaced only when the answer carries it; otherwise
                                    // an operator keeps the roles saveLoginInfo stored from
                                    // profile.
                                    if (data.has("roles"))
                                        savePreference("roles", data.getJSONArray("roles").toString());

                                    Log.e("isLogut", data.getBoolean("logout") + "...");
                                    Log.e("isDayOpen", data.getString("isDayOpen") + "..");
                                    Log.e("ID", getPreference("ID"));
                                    // Collectors are gated twice: a closed day, then absence from
                                    // allowedBillCollectors. Either case shows a toast and
                                    // returns, leaving the form hidden and the spinner stopped.
                                    if (getPreference("Type").equalsIgnoreCase("collector")) {
                                        if (data.getString("isDayOpen").equalsIgnoreCase("OFF")) {
                                            Toast.makeText(getApplicationContext(), "\u0986\u09aa\u09a8\u09be\u09b0 \u0986\u099c\u0995\u09c7\u09b0 \u09a6\u09be\u09df\u09bf\u09a4\u09cd\u09ac \u09b6\u09c7\u09b7 \u09b9\u09df\u09c7\u099b\u09c7!", Toast.LENGTH_SHORT).show();
                                            return;
                                        } else if (!data.getJSONArray("allowedBillCollectors").toString().contains(getPreference("ID"))) {
                                            Toast.makeText(getApplicationContext(), "\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09bf\u09b2 \u0995\u09be\u09b2\u09c7\u0995\u09b6\u09a8 \u09ac\u09a8\u09cd\u09a7 \u0986\u099b\u09c7!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    savePreference("printerList", data.getJSONArray("printers").toString());
                                    Log.e("TokenPrintersArray", data.getJSONArray("printers").toString());
                                    Log.e("isLogut", data.getBoolean("logout") + "");
                                    // Logged as given, so a version such as "2.5.1" reads too.
                                    Log.e("Version:", getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ":" + data.getString("version"));

                                    // A resumed session goes straight to the dashboard for its
                                    // type. Each branch finishes this activity, and an unmatched
                                    // type starts nothing.
                                    if (TempData.isPrevious) {
                                        if (getPreference("Type").equalsIgnoreCase("admin")) {
                                            startActivity(new Intent(LoginActivity.this, FeederListActivity.class));
                                            finish();
                                        }
                                        if (getPreference("Type").equalsIgnoreCase("feeder")) {
                                            startActivity(new Intent(LoginActivity.this, ChartActivity.class));
                                            finish();
                                        }
                                        if (getPreference("Type").equalsIgnoreCase("manager")) {
                                            startActivity(new Intent(LoginActivity.this, ManagerActivity.class));
                                            finish();
                                        }
                                        if (getPreference("Type").equalsIgnoreCase("operator")) {
                                            startActivity(new Intent(LoginActivity.this, OparatorActivity.class));
                                            finish();
                                        }
                                        if (getPreference("Type").equalsIgnoreCase("collector")) {
                                            startActivity(new Intent(LoginActivity.this, CollectorActivity.class));
                                            finish();
                                        }
                                    } else {
                                        if (getPreference("Type").equalsIgnoreCase("admin")) {
                                            startActivity(new Intent(LoginActivity.this, FeederListActivity.class));
                                            finish();
                                        } else if (getPreference("Type").equalsIgnoreCase("feeder")) {
                                            if (getPreference("managerId").length() > 0) {
                                                startActivity(new Intent(LoginActivity.this, AppSetupActivity.class));
                                                finish();
                                            } else {
                                                startActivity(new Intent(LoginActivity.this, ManagerAddActivity.class));
                                                finish();
                                            }
                                        } else {
                                            startActivity(new Intent(LoginActivity.this, AppSetupActivity.class));
                                            finish();
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // An answer missing a field is met as a failed call.
                            loginAgain();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, HTTP errors and connection failures are all handled alike,
                        // through loginAgain.
                        loginAgain();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The raw token is sent with no scheme prefix; when none is stored the header
                // value is "".
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        // 10-second timeout with no retry, the same as Logout below.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strRequest);
    }


    /**
     * Delete Cache
     *
     * @param context
     */

    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first, since a directory can only be removed once empty. It stops at the first
     * child that fails and returns false, leaving the rest. The result is true only when the whole
     * tree is gone; a null or missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Tells the server about the logout using the stored token. On success it closes every
     * activity in the task; on error it only stops the spinner.
     */
    public void Logout() {
        Log.e("LogoutMethod", "called");
        RequestQueue queue = Volley.newRequestQueue(LoginActivity.this);
        StringRequest strRequest = new StringRequest(Request.Method.GET, Url.logout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Logout", response);
                        Toast.makeText(getApplicationContext(), "\u0986\u09aa\u09a8\u09be\u09b0 \u098f\u0995\u09be\u0989\u09a8\u09cd\u099f \u09ac\u09a8\u09cd\u09a7 \u0986\u099b\u09c7!", Toast.LENGTH_SHORT).show();
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();
                        finishAffinity();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_view.setVisibility(View.INVISIBLE);
                        progress_view.stopAnimation();

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", getPreference("Token"));
                return header;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strRequest);
    }


    /*internet Connection Check*/
    public boolean isConnected(){
        // Any exception while querying the network state leaves the result false, so the screen
        // treats it as offline.
        boolean connected = false;
        try {
            ConnectivityManager cm
                    = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getActiveNetworkInfo();
            // A network must be both available and connected; a null active network means none at
            // all.
            connected = nInfo != null && nInfo.isAvailable() && nInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return  connected;
    }

    //Exit func
    public void ExitDialog(){
        // Not cancelable, so Back cannot dismiss it; OK is the only way out, and it closes the
        // app.
        AlertDialog.Builder builder=new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
        builder.setMessage("\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u0985\u09ab \u0986\u099b\u09c7\u0964 \u0985\u09a8 \u0995\u09b0\u09c1\u09a8!")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finishAffinity();
                    }
                });
        //Creating dialog box
        AlertDialog alert=builder.create();
        alert.show();
    }

    /**
     * Holds the parts of the most recently decoded token; shared by every call because both it and
     * decoded are static.
     */
    private static String[] split;

    /**
     * Splits a JWT on its dots, logs each decoded part, and returns the middle part (the payload)
     * as JSON text. For a token "a.b.c", the result is the Base64url decoding of "b".
     */
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            /*this line break the jwt in 3 parts*/
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
            Log.d("JWT_DECODED", "Body: " + getJson(split[1]));
            Log.d("JWT_DECODED", "Signiture: " + getJson(split[2]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);
    }


    /*reads a stored string list by key*/
    public ArrayList<String> getArray(String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null); //key is where you stored it
        return gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    /**
     * Reads a stored JSON list of string maps, the form TempData's user and area lists take; a
     * missing key gives null.
     */
    public ArrayList<HashMap<String, String>> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null); //key is where you stored it
        return gson.fromJson(json, new TypeToken<ArrayList<HashMap<String, String>>>() {
        }.getType());
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL-safe decoding uses '-' and '_' in place of '+' and '/', the alphabet JWT segments
        // are written in.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

    /**
     * A failed login call: says so, logs the user out locally and restarts this screen, which then
     * shows the credential form.
     */
    private void loginAgain() {
        Toast.makeText(getApplicationContext(), "\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u09ae\u09cd\u09af\u09b8\u09be!\u0986\u09ac\u09be\u09b0 \u09b2\u0997\u09bf\u09a8 \u0995\u09b0\u09c1\u09a8!", Toast.LENGTH_SHORT).show();
        savePreference("Logged", "No");
        // Restarts this screen. Because "Logged" is now "No", loginInfo in the new instance shows
        // the credential form, provided the device is online.
        startActivity(new Intent(LoginActivity.this, LoginActivity.class));
        finish();
    }

    /*Preference data save*/
    public void savePreference(String name, String value) {
        // commit writes to disk before returning, and the in-memory value is readable at once, so
        // saveLoginInfo can check "Type" right after saving it.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /*Retrive data in preference & server*/
    public String getPreference(String name) {
        // Missing keys give "", which lets callers use equalsIgnoreCase and length with no null
        // checks.
        SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreference.getString(name, "");
    }

    /**
     * Serializes the list to JSON with Gson. It uses apply, which writes to disk in the
     * background, unlike savePreference's commit.
     */
    public void saveArray(ArrayList<String> myList, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(myList);
        editor.putString(key, json);
        editor.apply();
    }
}
