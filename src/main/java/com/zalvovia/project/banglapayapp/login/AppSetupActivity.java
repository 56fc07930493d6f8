/*
 * Runs the data setup that opens a user's dashboard. An authorized request fetches account and app
 * settings, saves them as strings in the default SharedPreferences and, for collectors, checks
 * that the day is open and the collector is on the allowed list. appSetUp then clears the cache
 * and uses the stored "Type" to pick one of four request chains: feeder, manager, operator or
 * collector. Each chain fills the static TempData area lists (except the collector chain that
 * skips areas), then the line-user list, and saves both as Gson JSON. It then marks the login with
 * "Logged" and "dataSynck", starts the matching dashboard and finishes. Every request in the setup
 * chain shares the pattern of a new Volley queue, a raw token header, one attempt with no retry,
 * and a return to login through loginAgain on a network error.
 */
package com.zalvovia.project.banglapayapp.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps almost no state in its own fields. What it gathers goes into TempData's static lists and
 * the default SharedPreferences, and the dashboard started at the end of a chain reads from those
 * shared places.
 */
public class AppSetupActivity extends AppCompatActivity {

    /**
     * Started in ViewSetup and never stopped in this class, so the spinner keeps running until a
     * chain or loginAgain finishes the activity.
     */
    CircularProgressView progressView;
    TextView txtE1,txtE2,txtS1,txtS2,txtA1,txtA2,txtL,txtY,txtSlogan;
    String billYear = "";
    String billMonth = "";
    String currentVersion = "";
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate sets up the screen and queues the first request; the rest of setup runs later
        // in Volley callbacks on the main thread.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setup);

        // This needs a theme that supplies an action bar. getSupportActionBar returns null
        // otherwise, and this call would then throw before setup starts.
        getSupportActionBar().hide();

        Log.e("Oncreate:","called");

        // Must come after setContentView, because findViewById searches the inflated layout; run
        // earlier, progressView would be null and startAnimation would throw.
        ViewSetup();

        // Only queues an asynchronous request, so onCreate returns before any account data has
        // arrived.
        AppInfo();

         // Runs before the AppInfo response can arrive, because the request above only queues.
         TempData.collectorListSettings.clear();


    }


    /**
     * First step of setup. It fetches the account and app settings with the stored token and saves
     * them. For collectors it stops when the day is closed or the ID is not allowed; otherwise it
     * hands over to appSetUp.
     */
    private void AppInfo(){
        // Volley.newRequestQueue builds and starts a fresh queue with its own worker threads;
        // every request method in this class makes its own queue this way instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getDate,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("AppINfo",response);
                        try {
                            JSONObject data = new JSONObject(response);
                            // When "status" is false, nothing in this branch runs. No toast,
                            // navigation or setup follows, and the spinner keeps turning.
                            if (data.getBoolean("status")) {
                                JSONObject dataSet = data.getJSONObject("data");
                                // savePreference commits each value at once. If any later
                                // getString finds its key missing, it throws JSONException into
                                // the catch below, and the keys saved up to that point stay
                                // stored.
                                savePreference("serverType", dataSet.getString("serverType"));
                                savePreference("bpPackage", dataSet.getString("bpPackage"));
                                savePreference("monthlyServiceCharge", dataSet.getString("monthlyServiceCharge"));
                                savePreference("currentYear", dataSet.getString("year"));
                                savePreference("currentMonth", dataSet.getString("month"));
                                savePreference("appVersion", dataSet.getString("version"));
                                savePreference("bkashNo", dataSet.getString("bkashMobileNumber"));
                                savePreference("accountStatus", dataSet.getString("status"));
                                savePreference("photo", dataSet.getString("photo"));
                                // The boolean is turned into the text "true" or "false" because
                                // every value here goes through the string-only savePreference.
                                savePreference("isLogut", dataSet.getBoolean("logout")+"");
                                savePreference("isDayOpen", dataSet.getString("isDayOpen"));
                                // JSON arrays are stored as their JSON text, so whoever reads
                                // "allowedBillCollectors" or "printerList" must parse it again.
                                savePreference("allowedBillCollectors",dataSet.getJSONArray("allowedBillCollectors").toString());
                                savePreference("printerList",dataSet.getJSONArray("printers").toString());

                                // These values come from the nested settings.feeder object. If
                                // "settings" or "feeder" is absent, getJSONObject throws and the
                                // whole response is handled as a failure.
                                savePreference("slogan",dataSet.getJSONObject("settings").getJSONObject("feeder").getString("slogan"));
                                savePreference("govtRegNo",dataSet.getJSONObject("settings").getJSONObject("feeder").getString("govtRegNo"));
                                savePreference("paymentInfo",dataSet.getJSONObject("settings").getJSONObject("feeder").getString("paymentInfo"));

                                savePreference("preMonthBillCollection",dataSet.getJSONObject("settings").getJSONObject("feeder").getString("preMonthBillCollection"));
                                savePreference("preMonthBillCollection",dataSet.getJSONObject("settings").getJSONObject("feeder").getString("preMonthBillCollection"));

                                // Line-user options come from settings.lineUser and are stored as
                                // strings like the rest.
                                savePreference("addSms",dataSet.getJSONObject("settings").getJSONObject("lineUser").getString("addSms"));
                                savePreference("addPrint",dataSet.getJSONObject("settings").getJSONObject("lineUser").getString("addPrint"));

                                savePreference("allowedBillCollectors",dataSet.getJSONArray("allowedBillCollectors").toString());

                                // "roles" is optional. When the server leaves it out, the value
                                // saved on an earlier run stays in preferences unchanged.
                                if (dataSet.has("roles")){
                                    savePreference("roles",dataSet.getJSONArray("roles").toString());
                                }

                                Log.e("isLogut",dataSet.getBoolean("logout")+"...");
                                Log.e("isDayOpen",dataSet.getString("isDayOpen")+"..");
                                Log.e("ID",getPreference("ID"));

                                // "Type" is read with an empty default, so a missing type never
                                // enters this collector gate; the comparison ignores case.
                                if (getPreference("Type").equalsIgnoreCase("collector")){
                                    // A day marked "OFF", in any case, shows the toast and returns
                                    // before appSetUp, so no chain starts and the activity stays
                                    // on its spinner.
                                    if (dataSet.getString("isDayOpen").equalsIgnoreCase("OFF") ){
                                        Toast.makeText(getApplicationContext(),"\u0986\u09aa\u09a8\u09be\u09b0 \u0986\u099c\u0995\u09c7\u09b0 \u09a6\u09be\u09df\u09bf\u09a4\u09cd\u09ac \u09b6\u09c7\u09b7 \u09b9\u09df\u09c7\u099b\u09c7!",Toast.LENGTH_SHORT).show();
                                        return;
                                    }else if (dataSet.getJSONArray("allowedBillCollectors").toString().contains(getPreference("ID"))){

                                    }else {
                                        // A collector whose ID is not found gets this toast, and
                                        // the return skips appSetUp just as a closed day does.
                                        Toast.makeText(getApplicationContext(),"\u0986\u09aa\u09a8\u09be\u09b0 \u09ac\u09bf\u09b2 \u0995\u09be\u09b2\u09c7\u0995\u09b6\u09a8 \u09ac\u09a8\u09cd\u09a7 \u0986\u099b\u09c7!",Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }

                                savePreference("printerList",dataSet.getJSONArray("printers").toString());
                                Log.e("TokenPrintersArray",dataSet.getJSONArray("printers").toString());

                                Log.e("isLogut",dataSet.getBoolean("logout")+"");
                                // getPackageInfo declares the checked NameNotFoundException; if it
                                // were thrown here, the catch below would send the user back to
                                // login.
                                Log.e("Version:",getPackageManager().getPackageInfo(getPackageName(), 0).versionName+":"+dataSet.getString("version"));

                                // Reached only when status is true and, for collectors, the gate
                                // has passed; all saves above are already committed when the chain
                                // starts.
                                appSetUp();


                            }

                        } catch (Exception e) {

                            // an answer missing a field is met as a failed call, below
                            loginAgain();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Any Volley error lands here, including the timeout after the single 10-second
                // attempt, and sends the user back to login.
                loginAgain();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is sent as stored, with no prefix added. getPreference gives "" when
                // no token was saved, so the header is then sent empty.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        int socketTimeout = 10000;
        // The zero retry count means one attempt only. If the 10000 ms socket timeout passes, the
        // error listener fires with no second try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }



    /**
     * Sends an authorized GET to the socket path on Url.SERVER under the same single-attempt
     * 10-second policy. Unlike the setup chains, its error listener only shows a toast and stays
     * on this screen.
     */
    private void SocketGet(){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.SERVER + ":5500/api/users/socket",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("SOCKET",response+"SOCKET......");

                        try {
                            JSONObject data = new JSONObject(response);


                        } catch (Exception e) {


                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error","Socket Error");
                Toast.makeText(getApplicationContext(),"\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u09ae\u09cd\u09af\u09b8\u09be!",Toast.LENGTH_SHORT).show();


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Clears the app cache and starts the request chain for the stored role. If deleteDir reports
     * false, no branch runs at all and the activity stays on its spinner.
     */
    public void appSetUp(){
        try {

            // deleteDir removes the cache directory's contents and then the directory itself, and
            // returns true only if every single delete succeeded.
            if (deleteDir(getApplicationContext().getCacheDir())){

                Log.e("cash","deleted");

                // The role checks are separate ifs, each ignoring case. Since the four values
                // differ, a stored Type starts at most one chain, and an unknown or empty Type
                // starts none.
                if (getPreference("Type").equalsIgnoreCase("feeder")){
                    fidarInit();

                }
                if (getPreference("Type").equalsIgnoreCase("manager")){
                    Log.e("Type","manager");
                    initManager();

                }
                if (getPreference("Type").equalsIgnoreCase("operator")){
                    Log.e("Type","manager");
                    initOperators();


                }
                if (getPreference("Type").equalsIgnoreCase("collector")){

                    // "one2many" starts with the area request. Any other value, including an empty
                    // one, goes straight to the line users, so the TempData area lists keep
                    // whatever they held before.
                    if (getPreference("collectorBillCollection").equalsIgnoreCase("one2many")){
                        initCollector();
                    }else {

                        collectorLineUser();

                    }

                }


            }


        } catch (Exception e) {
            // Exceptions thrown while the chain is started are only printed; no navigation
            // follows.
            e.printStackTrace();
        }

    }


    /**
     * Deletes depth first because File.delete removes a directory only when it is empty. For
     * cache/a/b.txt it deletes b.txt, then a, then cache, and returns false at the first failed
     * delete, leaving the rest in place. A null or missing path also returns false.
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
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }


    /**
     * Binds the spinner and starts it. It relies on setContentView having inflated the layout that
     * holds R.id.progressView.
     */
    public void ViewSetup(){
        progressView = findViewById(R.id.progressView);
        progressView.startAnimation();

    }




    ////================================================================================================================================
    // Feeder Initialize =======================================================================================================
    //===============================================================================================================================



    private void fidarInit() {

        // Feeder chain step one clears the shared area lists and fetches the current feeder.
        // fidarInitResponse clears them again and adds the leading label itself, so what is
        // cleared here only matters if the request fails.
        TempData.areaListMap.clear();
        TempData.areaList.clear();

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCurrentFeeder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("FEEDER_Response",response);
                fidarInitResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // networkResponse is null on timeouts and lost connections, so a status code is
                // logged only when the server actually answered.
                NetworkResponse response = error.networkResponse;
                if(response != null && response.data != null){
                    Log.e("StatusCode",""+response.statusCode);
                }else{
                    Log.e("RESPONSE","NO RESPONSE");
                }
                loginAgain();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };

        // 160000 ms gives a single attempt of up to 160 seconds, far longer than AppInfo's 10
        // seconds.
        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Add the request  to the RequestQueue.
        requestQueue.add(stringRequest);

    }




    /**
     * Fills the area lists from the feeder response. If the feeder has no managers, it routes to
     * adding one; otherwise it saves the areas and moves on to the feeder's line users.
     */
    public void fidarInitResponse(String response) {

        TempData.areaListMap.clear();
        TempData.areaList.clear();
        // The fixed label goes in as entry 0 of areaList only, so areaList index i+1 names the
        // area at areaListMap index i.
        TempData.areaList.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");

        try {

            JSONObject Data = new JSONObject(response);
            JSONObject feeder = Data.getJSONObject("data");

            // Saved before the manager check, so this value is stored even when the user is sent
            // to ManagerAddActivity.
            savePreference("expenditurePurposes",feeder.getJSONArray("expenditurePurposes").toString());

            // An empty managers array opens ManagerAddActivity and finishes. Areas are not saved,
            // line users are not fetched, and "Logged" is not set on this path.
            if (feeder.getJSONArray("managers").length() <= 0) {

                startActivity(new Intent(this, ManagerAddActivity.class));
                finish();


            } else {

                //Feeder Area List

                JSONArray areaArray = feeder.getJSONArray("areas");

                Log.e("AREA..",areaArray.toString());



                for (int i=0;i<areaArray.length();i++){

                    JSONObject areaListObject = areaArray.getJSONObject(i);
                    // Names of zero or one character are left out of both lists. For areas
                    // [{_id:"a1",name:"North"},{_id:"a2",name:"X"}], areaList becomes
                    // [label,"North"] and areaListMap holds only a1.
                    if (areaListObject.getString("name").length()>1){

                        HashMap<String,String> areaMap = new HashMap<>();
                        areaMap.put("id",areaListObject.getString("_id"));
                        areaMap.put("name",areaListObject.getString("name"));
                        // Every entry keeps the whole areas array as JSON text under "areaArea",
                        // not just its own area.
                        areaMap.put("areaArea",areaArray.toString());

                        TempData.areaListMap.add(areaMap);
                        TempData.areaList.add(areaListObject.getString("name"));
                    }

                }

                // Both helpers write with apply, so the disk write is asynchronous, while
                // savePreference commits at once.
                saveArray(TempData.areaList,"AreaList");
                saveArrayList(TempData.areaListMap,"AreaListMap");

                // Starts only after the area lists are filled and saved, which keeps the order
                // areas first, then users.
                fidarLineUser();

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void fidarLineUser(){


        // Cleared before the request is sent, so after a failure TempData.UserList stays empty
        // rather than keeping an older list.
        TempData.UserList.clear();



        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.SERVER + ":5501/api/feeders/lineUsers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("FeederLineUser:",response);

                try {
                    JSONObject lineUserResponse = new JSONObject(response);
                    // The response must hold a "data" array; anything else throws JSONException,
                    // and the catch only prints it.
                    JSONArray lineUserArray = lineUserResponse.getJSONArray("data");

                    for (int i=0;i<lineUserArray.length();i++){



                        JSONObject lineUserObject = lineUserArray.getJSONObject(i);


                        if (lineUserObject.getString("customerID").equalsIgnoreCase("A0001")){

                            Log.e("Karim",lineUserObject.toString());

                        }


                        HashMap<String, String> UserMap = new HashMap<>();

                        // _id, customerID, name, status and currentMonthBS are required. A missing
                        // one throws, which drops the whole response: nothing is saved and no
                        // dashboard opens. getString also turns numbers into text.
                        UserMap.put("id", lineUserObject.getString("_id"));

                        UserMap.put("customerID", lineUserObject.getString("customerID"));

                        UserMap.put("name", lineUserObject.getString("name"));

                        UserMap.put("status", lineUserObject.getString("status"));
                        UserMap.put("currentMonthBS", lineUserObject.getString("currentMonthBS"));

                        // connectionType and billPayType are left out of the map when absent,
                        // whereas the other optional fields are stored as "".
                        if (lineUserObject.has("connectionType"))
                            UserMap.put("connectionType", lineUserObject.getString("connectionType"));

                        if (lineUserObject.has("billPayType"))
                            UserMap.put("billPayType", lineUserObject.getString("billPayType"));

                        if (lineUserObject.has("billStatus")) {

                            // Only an object billStatus is kept, as JSON text, with payAmount
                            // worked out from it. Any other value gives billStatus "" and no
                            // payAmount key.
                            if (lineUserObject.get("billStatus") instanceof JSONObject) {
                                UserMap.put("billStatus", lineUserObject.getJSONObject("billStatus").toString());
                                UserMap.put("payAmount", paidAmount(lineUserObject.getJSONObject("billStatus").toString()));

                            } else {
                                UserMap.put("billStatus", "");
                            }
                        } else UserMap.put("billStatus", "");

                        if (lineUserObject.has("houseOwnerName"))
                            UserMap.put("houseOwnerName", lineUserObject.getString("houseOwnerName"));
                        else UserMap.put("houseOwnerName", "");

                        if (lineUserObject.has("mobile"))
                            UserMap.put("mobile", lineUserObject.getString("mobile"));
                        else UserMap.put("mobile", "");

                        // assignedArea is stored as area_id, the same value that areaListMap
                        // entries hold under "id".
                        UserMap.put("area_id", lineUserObject.getString("assignedArea"));

                        UserMap.put("monthlyBill", lineUserObject.getString("monthlyBill"));

                        UserMap.put("nextBill", lineUserObject.getString("nextBill"));

                        if (lineUserObject.has("boxID"))
                            UserMap.put("boxID", lineUserObject.getString("boxID"));
                        else UserMap.put("boxID", "");


                        // joinedDate is preferred and activatedAt is the fallback. Either is cut
                        // to a yyyy-MM-dd day in Asia/Dhaka by utcToLocal, which gives "" when it
                        // cannot parse the value.
                        if (lineUserObject.has("joinedDate")) {

                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("joinedDate")));

                        } else if (lineUserObject.has("activatedAt"))
                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("activatedAt")));

                        else UserMap.put("joinedDate", "");


                        // When present, address must be a JSON object; getJSONObject throws on any
                        // other value and the whole response is dropped.
                        if (lineUserObject.has("address"))
                            UserMap.put("address", lineUserObject.getJSONObject("address").toString());
                        else UserMap.put("address", "");


                        TempData.UserList.add(UserMap);

                    }


                    // The new activity is created only after this callback returns on the main
                    // thread, and apply updates the in-memory preferences at once, so the
                    // dashboard can read the saves below.
                    startActivity(new Intent(AppSetupActivity.this, ChartActivity.class));

                    savePreference("Logged", "Yes");

                    // Each role saves its users under its own key; this feeder chain uses
                    // "FeederUserList".
                    saveArrayList(TempData.UserList, "FeederUserList");
                    savePreference("dataSynck","syncked");
                    // Finishing takes setup off the back stack, so Back from the dashboard does
                    // not return to it.
                    finish();



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                if(response != null && response.data != null){
                    Log.e("StatusCode",""+response.statusCode);
                }else{
                    Log.e("RESPONSE","NO RESPONSE");
                }
                loginAgain();

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // A single attempt of up to 160 seconds, as with the feeder request.
        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);



    }


    ////================================================================================================================================
    // Manager Initialize =======================================================================================================
    //===============================================================================================================================
    public void initManager() {

        // Manager chain step one adds the leading label before the request, so it is already in
        // place when parseInitManagerResponse appends the areas.
        TempData.areaListMap.clear();
        TempData.areaList.clear();
        TempData.areaList.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // The response is parsed in parseInitManagerResponse, which expects the feeder nested
        // under data.feederID.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.mgetFeeders, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("InitManager:",response);
                parseInitManagerResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loginAgain();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };

        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Add the request  to the RequestQueue.
        requestQueue.add(stringRequest);


    }

    /**
     * Reads the manager's feeder, saves its mobile, expense purposes, areas and full JSON, then
     * moves on to managerLineUser. There is no managers-empty check here, unlike the feeder chain.
     */
    public void parseInitManagerResponse(String response) {


        try {

            JSONObject Data = new JSONObject(response);
            JSONObject feederExtract = Data.getJSONObject("data");
            JSONObject feeder = feederExtract.getJSONObject("feederID");

            // A missing mobile throws, and the catch below only prints it, so the chain stops
            // before any area is saved.
            savePreference("mobile",feeder.getString("mobile"));

            savePreference("expenditurePurposes",feeder.getJSONArray("expenditurePurposes").toString());

            JSONArray areaArray = feeder.getJSONArray("areas");


            for (int i=0;i<areaArray.length();i++){

                JSONObject areaListObject = areaArray.getJSONObject(i);

                // The same name-length rule as the feeder chain keeps areaList one entry longer
                // than areaListMap, because of the label added earlier.
                if (areaListObject.getString("name").length()>1){
                    HashMap<String,String> areaMap = new HashMap<>();
                    areaMap.put("id",areaListObject.getString("_id"));
                    areaMap.put("name",areaListObject.getString("name"));
                    areaMap.put("areaArea",areaArray.toString());

                    TempData.areaListMap.add(areaMap);
                    TempData.areaList.add(areaListObject.getString("name"));
                }


            }
            // The whole feeder object is stored as JSON text under "feederInfo".
            savePreference("feederInfo", feeder.toString());
            saveArray(TempData.areaList,"AreaList");
            saveArrayList(TempData.areaListMap,"AreaListMap");

            // "dataSynck" is set before the line users arrive, and set again after they load.
            savePreference("dataSynck","syncked");

            managerLineUser();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * Loads the manager's line users into TempData.UserList using the same field rules as the
     * feeder chain, saves them as "ManagerUserList" and opens ManagerActivity.
     */
    public void managerLineUser() {


        // Cleared before the request, so after a failure the list stays empty.
        TempData.UserList.clear();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.SERVER + ":5502/api/feeders/lineUsers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs on the main thread like every Volley listener, so the startActivity and
                // finish calls below are allowed here.
                Log.e("loaAndMangerLineUser:", response);

                try {

                    JSONObject lineUserResponse = new JSONObject(response);
                    JSONArray lineUserArray = lineUserResponse.getJSONArray("data");



                    for (int i = 0; i < lineUserArray.length(); i++) {

                        JSONObject lineUserObject = lineUserArray.getJSONObject(i);
                        HashMap<String, String> UserMap = new HashMap<>();

                        if (lineUserObject.getString("customerID").equalsIgnoreCase("GP1327")){

                            Log.e("User",lineUserObject.toString());

                        }


                        // Required fields throw when missing and drop the whole response; the
                        // optional ones follow the same has-checks as in fidarLineUser.
                        UserMap.put("id", lineUserObject.getString("_id"));

                        UserMap.put("customerID", lineUserObject.getString("customerID"));

                        UserMap.put("name", lineUserObject.getString("name"));

                        UserMap.put("status", lineUserObject.getString("status"));
                        UserMap.put("currentMonthBS", lineUserObject.getString("currentMonthBS"));

                        if (lineUserObject.has("connectionType"))
                            UserMap.put("connectionType", lineUserObject.getString("connectionType"));

                        if (lineUserObject.has("billPayType"))
                            UserMap.put("billPayType", lineUserObject.getString("billPayType"));

                        if (lineUserObject.has("billStatus")) {

                            if (lineUserObject.get("billStatus") instanceof JSONObject) {
                                UserMap.put("billStatus", lineUserObject.getJSONObject("billStatus").toString());
                                // payAmount is the total paid in the current month, worked out
                                // from the billStatus entries by paidAmount.
                                UserMap.put("payAmount", paidAmount(lineUserObject.getJSONObject("billStatus").toString()));

                            } else {
                                UserMap.put("billStatus", "");
                            }
                        } else UserMap.put("billStatus", "");

                        if (lineUserObject.has("houseOwnerName"))
                            UserMap.put("houseOwnerName", lineUserObject.getString("houseOwnerName"));
                        else UserMap.put("houseOwnerName", "");

                        if (lineUserObject.has("mobile"))
                            UserMap.put("mobile", lineUserObject.getString("mobile"));
                        else UserMap.put("mobile", "");

                        UserMap.put("area_id", lineUserObject.getString("assignedArea"));

                        UserMap.put("monthlyBill", lineUserObject.getString("monthlyBill"));

                        UserMap.put("nextBill", lineUserObject.getString("nextBill"));

                        if (lineUserObject.has("boxID"))
                            UserMap.put("boxID", lineUserObject.getString("boxID"));
                        else UserMap.put("boxID", "");


                        if (lineUserObject.has("joinedDate")) {

                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("joinedDate")));

                        } else if (lineUserObject.has("activatedAt"))
                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("activatedAt")));

                        else UserMap.put("joinedDate", "");


                        if (lineUserObject.has("address"))
                            UserMap.put("address", lineUserObject.getJSONObject("address").toString());
                        else UserMap.put("address", "");


                        TempData.UserList.add(UserMap);

                    }
                    // startActivity comes before the saves. The saves still land first, because
                    // ManagerActivity is created only after this callback returns.
                    startActivity(new Intent(AppSetupActivity.this, ManagerActivity.class));

                    savePreference("Logged", "Yes");

                    saveArrayList(TempData.UserList, "ManagerUserList");

                    savePreference("dataSynck","syncked");
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                if(response != null && response.data != null){
                    Log.e("StatusCode",""+response.statusCode);
                }else{
                    Log.e("RESPONSE","NO RESPONSE");
                }
                loginAgain();

            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // A single attempt of up to 160 seconds.
        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);



    }





    ////================================================================================================================================
    // Operator Initialize =======================================================================================================
    //===============================================================================================================================
    public void initOperators() {
        // Operator chain step one puts the leading label in place, then fetches the operator's
        // feeder data.
        TempData.areaListMap.clear();
        TempData.areaList.clear();
        TempData.areaList.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // The response goes to parseInitOperatorResponse, which reads "areas" directly under
        // "data".
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.opratorGetFeeder, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("initOprators:",response);

               parseInitOperatorResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loginAgain();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };

        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Add the request  to the RequestQueue.
        requestQueue.add(stringRequest);


    }

    /**
     * Reads the areas directly under data, fills and saves the two area lists, sets "dataSynck"
     * and moves on to OpratorLineUser.
     */
    public void parseInitOperatorResponse(String response) {
        try {

            JSONObject Data = new JSONObject(response);
            JSONObject feederExtract = Data.getJSONObject("data");
            JSONArray areaArray = feederExtract.getJSONArray("areas");

            Log.e("OpratorAreas",areaArray.toString());


            for (int i = 0; i < areaArray.length(); i++) {

                JSONObject areaListObject = areaArray.getJSONObject(i);


                // One-character and empty names are left out, so each kept area appears in both
                // lists.
                if (areaListObject.getString("name").length() > 1) {
                    HashMap<String, String> areaMap = new HashMap<>();
                    areaMap.put("id", areaListObject.getString("_id"));
                    areaMap.put("name", areaListObject.getString("name"));
                    areaMap.put("areaArea", areaArray.toString());

                    TempData.areaListMap.add(areaMap);
                    TempData.areaList.add(areaListObject.getString("name"));
                }


            }

            saveArray(TempData.areaList,"AreaList");
            saveArrayList(TempData.areaListMap,"AreaListMap");

            // Set before the line users are fetched, so it already reads "syncked" if that request
            // fails.
            savePreference("dataSynck","syncked");

            OpratorLineUser();


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the operator's line users into TempData.UserList, saves them as "OpratorUserList" and
     * opens OparatorActivity.
     */
    public void OpratorLineUser() {

        Log.e("COLLECTOR_AREA","called");
        TempData.UserList.clear();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A separate path on Url.SERVER, with a 60-second single attempt instead of 160 seconds.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.SERVER + ":5555/api/operators/getLineUsers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Collector Line User",response);

                try {

                    JSONObject lineUserResponse = new JSONObject(response);
                    JSONArray lineUserArray = lineUserResponse.getJSONArray("data");

                    for (int i = 0; i < lineUserArray.length(); i++) {

                        JSONObject lineUserObject = lineUserArray.getJSONObject(i);
                        HashMap<String, String> UserMap = new HashMap<>();
                        // Required fields throw when missing and drop the whole response; optional
                        // ones are handled as in the other chains.
                        UserMap.put("id", lineUserObject.getString("_id"));

                        UserMap.put("customerID", lineUserObject.getString("customerID"));

                        UserMap.put("name", lineUserObject.getString("name"));

                        UserMap.put("status", lineUserObject.getString("status"));
                        UserMap.put("currentMonthBS", lineUserObject.getString("currentMonthBS"));
                        Log.e("currentMonthBS", lineUserObject.getString("currentMonthBS"));

                        if (lineUserObject.has("connectionType"))
                            UserMap.put("connectionType", lineUserObject.getString("connectionType"));

                        if (lineUserObject.has("billPayType"))
                            UserMap.put("billPayType", lineUserObject.getString("billPayType"));

                        if (lineUserObject.has("billStatus")) {

                            if (lineUserObject.get("billStatus") instanceof JSONObject) {
                                UserMap.put("billStatus", lineUserObject.getJSONObject("billStatus").toString());
                                UserMap.put("payAmount", paidAmount(lineUserObject.getJSONObject("billStatus").toString()));

                            } else {
                                UserMap.put("billStatus", "");
                            }
                        } else UserMap.put("billStatus", "");

                        if (lineUserObject.has("houseOwnerName"))
                            UserMap.put("houseOwnerName", lineUserObject.getString("houseOwnerName"));
                        else UserMap.put("houseOwnerName", "");

                        if (lineUserObject.has("mobile"))
                            UserMap.put("mobile", lineUserObject.getString("mobile"));
                        else UserMap.put("mobile", "");

                        UserMap.put("area_id", lineUserObject.getString("assignedArea"));

                        UserMap.put("monthlyBill", lineUserObject.getString("monthlyBill"));

                        UserMap.put("nextBill", lineUserObject.getString("nextBill"));

                        if (lineUserObject.has("boxID"))
                            UserMap.put("boxID", lineUserObject.getString("boxID"));
                        else UserMap.put("boxID", "");


                        if (lineUserObject.has("joinedDate")) {

                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("joinedDate")));

                        } else if (lineUserObject.has("activatedAt"))
                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("activatedAt")));

                        else UserMap.put("joinedDate", "");


                        if (lineUserObject.has("address"))
                            UserMap.put("address", lineUserObject.getJSONObject("address").toString());
                        else UserMap.put("address", "");


                        TempData.UserList.add(UserMap);

                    }

                    // OparatorActivity is created after this callback returns, so the saves just
                    // below are visible to it.
                    startActivity(new Intent(AppSetupActivity.this, OparatorActivity.class));

                    savePreference("Logged", "Yes");

                    saveArrayList(TempData.UserList, "OpratorUserList");
                    savePreference("dataSynck","syncked");
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // loginAgain runs first. finish does not stop this method, so the status code and
                // body below are still logged after login has been started.
                loginAgain();

                // No response object on timeouts and connection failures
                if (error.networkResponse == null) {
                    return;
                }

                Log.e("statusCode",String.valueOf(error.networkResponse.statusCode));

                if (error.networkResponse.data!=null) {
                    try {
                        // Decodes the error body as UTF-8 only so it can be logged. The checked
                        // UnsupportedEncodingException has to be caught even for this standard
                        // charset.
                        String body = new String(error.networkResponse.data,"UTF-8");
                        Log.e("body",body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // A 60000 ms single attempt, the same as collectorLineUser.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);



    }






    ///==========================================================================================================================================================================
    /// Collector Initialisation ..................................
    //===========================================================================================================================================================================

    public void initCollector() {

        // Collector chain step one, used only for "one2many" collectors: it puts the leading label
        // in place and fetches the collector's data from Url.getCollectorUsers.
        TempData.areaListMap.clear();
        TempData.areaList.clear();
        TempData.areaList.add("\u09b8\u0995\u09b2 \u098f\u09b0\u09bf\u09df\u09be");

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCollectorUsers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.e("InitCollector:",response);

                // parseInitCollectorResponse fills the area lists and then calls
                // collectorLineUser, the same method the other collector mode calls directly.
                parseInitCollectorResponse(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loginAgain();

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };

        int socketTimeout = 160000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        // Add the request  to the RequestQueue.
        requestQueue.add(stringRequest);

    }

    /**
     * Reads data.areas, fills and saves both area lists, then fetches the line users. Unlike the
     * other chains, it sets no "dataSynck" here.
     */
    public void parseInitCollectorResponse(String response) {

        try {

            JSONObject mainObject = new JSONObject(response);
            JSONArray areaArray = mainObject.getJSONObject("data").getJSONArray("areas");

            for (int i = 0; i < areaArray.length(); i++) {

                JSONObject areaListObject = areaArray.getJSONObject(i);


                if (areaListObject.getString("name").length() > 1) {
                    // These entries hold only id and name. There is no "areaArea" key, unlike in
                    // the feeder, manager and operator chains.
                    HashMap<String, String> areaMap = new HashMap<>();
                    areaMap.put("id", areaListObject.getString("_id"));
                    areaMap.put("name", areaListObject.getString("name"));

                    TempData.areaListMap.add(areaMap);
                    TempData.areaList.add(areaListObject.getString("name"));
                }


            }

            saveArray(TempData.areaList,"AreaList");
            saveArrayList(TempData.areaListMap,"AreaListMap");

            collectorLineUser();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the collector's line users and opens CollectorActivity. It is called after the areas
     * are loaded or, for any mode other than "one2many", straight from appSetUp.
     */
    public void collectorLineUser() {

        Log.e("COLLECTOR_AREA",TempData.areaListMap.toString());
        // Cleared before the request, so after a failure the list stays empty.
        TempData.UserList.clear();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.SERVER + ":5503/api/collectors/getLineUsers", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Collector Line User",response);

                try {

                    JSONObject lineUserResponse = new JSONObject(response);
                    JSONArray lineUserArray = lineUserResponse.getJSONArray("data");

                    for (int i = 0; i < lineUserArray.length(); i++) {

                        JSONObject lineUserObject = lineUserArray.getJSONObject(i);
                        HashMap<String, String> UserMap = new HashMap<>();

                        if (lineUserObject.getString("customerID").equalsIgnoreCase("0058 GP")){

                            Log.e("0058 GP",lineUserObject.toString());

                        }


                        // Required fields throw when missing and drop the whole response; optional
                        // ones follow the same has-checks as the other chains.
                        UserMap.put("id", lineUserObject.getString("_id"));

                        UserMap.put("customerID", lineUserObject.getString("customerID"));

                        UserMap.put("name", lineUserObject.getString("name"));

                        UserMap.put("status", lineUserObject.getString("status"));
                        UserMap.put("currentMonthBS", lineUserObject.getString("currentMonthBS"));
                        Log.e("currentMonthBS", lineUserObject.getString("currentMonthBS"));

                        if (lineUserObject.has("connectionType"))
                            UserMap.put("connectionType", lineUserObject.getString("connectionType"));

                        if (lineUserObject.has("billPayType"))
                            UserMap.put("billPayType", lineUserObject.getString("billPayType"));

                        if (lineUserObject.has("billStatus")) {

                            if (lineUserObject.get("billStatus") instanceof JSONObject) {
                                UserMap.put("billStatus", lineUserObject.getJSONObject("billStatus").toString());
                                UserMap.put("payAmount", paidAmount(lineUserObject.getJSONObject("billStatus").toString()));

                            } else {
                                UserMap.put("billStatus", "");
                            }
                        } else UserMap.put("billStatus", "");

                        if (lineUserObject.has("houseOwnerName"))
                            UserMap.put("houseOwnerName", lineUserObject.getString("houseOwnerName"));
                        else UserMap.put("houseOwnerName", "");

                        if (lineUserObject.has("mobile"))
                            UserMap.put("mobile", lineUserObject.getString("mobile"));
                        else UserMap.put("mobile", "");

                        UserMap.put("area_id", lineUserObject.getString("assignedArea"));

                        UserMap.put("monthlyBill", lineUserObject.getString("monthlyBill"));

                        UserMap.put("nextBill", lineUserObject.getString("nextBill"));

                        if (lineUserObject.has("boxID"))
                            UserMap.put("boxID", lineUserObject.getString("boxID"));
                        else UserMap.put("boxID", "");


                        if (lineUserObject.has("joinedDate")) {

                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("joinedDate")));

                        } else if (lineUserObject.has("activatedAt"))
                            UserMap.put("joinedDate", utcToLocal(lineUserObject.getString("activatedAt")));

                        else UserMap.put("joinedDate", "");


                        if (lineUserObject.has("address"))
                            UserMap.put("address", lineUserObject.getJSONObject("address").toString());
                        else UserMap.put("address", "");


                        TempData.UserList.add(UserMap);

                    }

                    // CollectorActivity is created after this callback returns, so it sees
                    // "Logged", "CollectorUserList" and "dataSynck".
                    startActivity(new Intent(AppSetupActivity.this, CollectorActivity.class));

                    savePreference("Logged", "Yes");

                    saveArrayList(TempData.UserList, "CollectorUserList");
                    savePreference("dataSynck","syncked");
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // loginAgain has already started login and finished the activity before the status
                // code and body are logged.
                loginAgain();

                // No response object on timeouts and connection failures
                if (error.networkResponse == null) {
                    return;
                }

                Log.e("statusCode",String.valueOf(error.networkResponse.statusCode));

                if (error.networkResponse.data!=null) {
                    try {
                        String body = new String(error.networkResponse.data,"UTF-8");
                        Log.e("body",body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // A 60-second single attempt.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);



    }









    // Entries look like "amount_paymentId_receivedBy_receivedTime_receiptId"; sums amounts paid in the current month
    public String paidAmount(String billData) {

        // The current month is taken from the device's default time zone, while payment dates are
        // converted to Asia/Dhaka before they are compared.
        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat currentMonth = new SimpleDateFormat("yyyy-MM", Locale.US);
        currentMonth.format(currentTime);
        int totalPay = 0;

        try {
            JSONObject allDate = new JSONObject(billData);
            // Goes through every key of billStatus. The key itself is not compared; only each
            // entry's own payment date decides whether its amount counts.
            Iterator iteratorObj = allDate.keys();
            while (iteratorObj.hasNext()) {


                String month = iteratorObj.next() + "";
                // Splits one key's value on commas, trimming any spaces around them, so each piece
                // is one payment entry.
                String[] feederBill = allDate.getString(month).split("\\s*,\\s*");
                for (int j = 0; j < feederBill.length; j++) {
                    String temp = feederBill[j];

                    ArrayList<Integer> posList = new ArrayList<>();


                    // Records where every underscore falls. The code below needs at least four:
                    // the amount ends at the first, and the time field lies between the third and
                    // the fourth.
                    for (int k = 0; k < temp.length(); k++) {

                        if (temp.charAt(k) == '_') {
                            posList.add(k);
                        }

                    }

                    // Takes the time field, between the third and fourth underscores, without its
                    // last five characters; a 24-character field keeps its first 19. An entry with
                    // fewer than four underscores makes posList.get throw
                    // IndexOutOfBoundsException, which the JSONException catch does not stop.
                    String paymentDate = utcToLocal(temp.substring((posList.get(2) + 1), (posList.get(3) - 5)));
                    // Both strings start with year and month, so contains matches payments in the
                    // same yyyy-MM. A time that cannot be parsed turns into "" and never matches.
                    if (paymentDate.contains(currentMonth.format(currentTime))) {
                        Log.e("Amount",temp.substring(0, posList.get(0)));
                        // The amount before the first underscore must be a whole number; text like
                        // "100.5" throws NumberFormatException. With entries "300_a_b_T1_c,
                        // 200_d_e_T2_f", where only T1 falls in this month, the total is 300.
                        totalPay = totalPay + Integer.parseInt(temp.substring(0, posList.get(0)));
                    }

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns "0" when billStatus has no entry for this month or is not valid JSON.
        return String.valueOf(totalPay);

    }

    /**
     * Turns a UTC timestamp into a yyyy-MM-dd day in Asia/Dhaka, six hours ahead of UTC, so a UTC
     * time of 20:00 becomes the following day. It returns "" if parsing fails.
     */
    public String utcToLocal(String utcDate) {

        // The pattern has no Locale, so it uses the device's default. parse(String) reads only a
        // prefix, so text after the seconds, such as milliseconds, is ignored.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = "";


        try {
            Date myDate = utcFormat.parse(utcDate);
            SimpleDateFormat bTFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            bTFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            date = bTFormat.format(myDate);

            // Returns as soon as formatting succeeds; the return below is reached only after a
            // ParseException, and then gives "".
            return date;

        } catch (ParseException e) {
            e.printStackTrace();

        }
        return date;

    }

    /**
     * Saves a list of string maps as one Gson JSON string under key. apply writes to disk later,
     * but the in-memory value is updated at once.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The reverse of saveArrayList. Gson returns null when the key was never saved, so callers
     * must check for null.
     */
    public ArrayList<HashMap<String, String>> getArrayList(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences (this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Saves a string list as Gson JSON under key, writing with apply like saveArrayList.
     */
    public void saveArray(ArrayList<String> list,String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        //Set the values
        Gson gson =new Gson();
        String json=gson.toJson(list);
        editor.putString(key,json);
        editor.apply();
    }

    /**
     * The reverse of saveArray. It returns null when nothing is stored under key.
     */
    public ArrayList<String> getArray(String key) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(json, type);

    }


    /** A failed setup call: says so and goes back to the login screen. */
    private void loginAgain() {
        Toast.makeText(getApplicationContext(),"\u0987\u09a8\u09cd\u099f\u09be\u09b0\u09a8\u09c7\u099f \u09b8\u09ae\u09cd\u09af\u09b8\u09be!\u0986\u09ac\u09be\u09b0 \u09b2\u0997\u09bf\u09a8 \u0995\u09b0\u09c1\u09a8!",Toast.LENGTH_SHORT).show();
        // Login is started and this activity finished, so Back from the login screen does not
        // return here.
        startActivity(new Intent(AppSetupActivity.this,LoginActivity.class));
        finish();
    }

    /**
     * Writes one string with commit, which blocks the calling thread until it is on disk. AppInfo
     * calls this about twenty times in a row on the main thread.
     */
    public void savePreference(String name, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        editor.commit();

    }

    /**
     * Returns "" when the key is absent, so the equalsIgnoreCase checks on "Type" and similar
     * values never see null.
     */
    public String getPreference(String key) {
        SharedPreferences prefsMain = PreferenceManager.getDefaultSharedPreferences(this);
        return prefsMain.getString(key, "");
    }

}
