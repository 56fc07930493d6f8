/*
 * Android screen for adding a new line customer: it fills a form, checks it, and posts it to the
 * server with Volley. Role and option flags are string preferences read through getPreference;
 * they decide which dropdowns appear, how the area is chosen and what status is sent. The submit
 * handler checks the fields, then runs checkDuplicate against the in-memory TempData.UserList,
 * then calls addLineMan. On a successful reply, updateLineUser adds the returned record to that
 * list and saves the whole list as JSON in the default SharedPreferences. If the addPrint
 * preference is "yes", printInfo then builds a receipt and hands it to CustomerAddPrintActivity
 * through TempData.invoiceString.
 */
package com.zalvovia.project.banglapayapp.users.user;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LineUserAddActivity extends AppCompatActivity {

    /**
     * Form inputs read by the submit handler and by getParams; etJoiningDate is filled with
     * today's date in ViewInitialization, and etEmail is looked up but its text is never read
     * here.
     */
    private EditText etUserName, etCustomerID, etHouseOwner, etMobileNo, etJoiningDate,
            etEmail, etBoxID, etAddress, etBariNo, etBariRoad, etPost, etThana, etDistrict,
            etNidNo, etRefName, etReferMobile, etLineRate, etPreviousDeu;

    /**
     * Security-money amount and its checkbox; getParams reads them only when the Type preference
     * is "manager", where they decide the status sent.
     */
    EditText etJamanat;
    CheckBox chJamanat;

    CircularProgressView progressView;

    ImageView ivProfilePhoto;
    Button btnSubmit;
    Spinner spConnectionType, spBillType, spinner;
    RelativeLayout rlConnectionType, rlBillType;
    LinearLayout llForNewCustomer;
    TextView txtNewCustomer;

    /**
     * Start date for the date picker, refreshed from the current calendar on every click of the
     * joining-date field.
     */
    int mYear, mMonth, mDay, mHour, mMinute;

    List<String> areaList = new ArrayList<>();
    List<HashMap<String, String>> areaListMap = new ArrayList<HashMap<String, String>>();

    /**
     * Items of the area spinner: index 0 is a placeholder label and index i+1 holds the name from
     * TempData.areaListMap entry i, so a spinner position maps back to map index position-1.
     */
    ArrayList<String> area = new ArrayList<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in onCreate arrives as android.R.id.home and behaves like the back
        // button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();  // close this activity and return to preview activity (if there is any)
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.line_ueser_add);

        // Views must be bound before the dropdown loaders below, which set adapters on these
        // spinners.
        ViewInitialization();

        // A feederType of "3" shows the connection-type chooser; getParams sends connectionType
        // only under the same condition, so the two checks must stay in step.
        if (getPreference("feederType").equalsIgnoreCase("3")) {
            loadFeederTypeDropdown();
        }

        if (getPreference("billCollectionType").equalsIgnoreCase("3")) {
            loadBillTypeDropdown();
        }

        // Collectors get no area list and a hidden spinner; getParams takes their area from the
        // AreaID preference instead.
        if (!getPreference("Type").equalsIgnoreCase("collector")) {
            LoadAreas();
        } else {
            spinner.setVisibility(View.INVISIBLE);
        }

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = etUserName.getText().toString().trim();
                String fatherName = etHouseOwner.getText().toString().trim();
                String customerID = etCustomerID.getText().toString().trim();
                String mobile = etMobileNo.getText().toString().trim();
                String houseNo = etBariNo.getText().toString().trim();
                String road = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String referMobile = etReferMobile.getText().toString().trim();
                String monthlyRate = etLineRate.getText().toString().trim();
                String prevDue = etPreviousDeu.getText().toString().trim();

                // Position 0 is the placeholder item, so this rejects a submit where no real area
                // was picked.
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(LineUserAddActivity.this, "এরিয়া বাছাই করুন", Toast.LENGTH_SHORT).show();
                } else if (name.isEmpty()) {
                    etUserName.setError("নাম লিখুন");
                    etUserName.requestFocus();
                } else if (customerID.isEmpty()) {
                    etCustomerID.setError("গ্রাহক আইডি লিখুন");
                    etCustomerID.requestFocus();
                } else if (fatherName.isEmpty()) {
                    etHouseOwner.setError("বাড়ীওয়ালার নাম লিখুন");
                    etHouseOwner.requestFocus();
                } else if (mobile.length() > 2 && mobile.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (monthlyRate.isEmpty()) {
                    etLineRate.setError("লাইন রেট(ফ্রী হলে শূন্য লিখুন)");
                    etLineRate.requestFocus();
                } else if (prevDue.isEmpty()) {
                    etPreviousDeu.setError("আগের বকেয়া (না থাকলে শূন্য লিখুন)");
                    etPreviousDeu.requestFocus();
                } else {

                    if (mobile.length() == 0)
                        mobile = "01700000000";

                    if (houseNo.isEmpty())
                        houseNo = "";

                    if (road.isEmpty())
                        road = "";

                    if (post.isEmpty())
                        post = "";

                    if (thana.isEmpty())
                        thana = "";

                    if (district.isEmpty())
                        district = "";

                    if (nidNo.isEmpty())
                        nidNo = "";

                    if (refName.isEmpty())
                        refName = "";

                    if (referMobile.isEmpty())
                        referMobile = "";


                    // The check runs only on the local cached list, so an ID already used on the
                    // server but not in TempData.UserList still gets sent.
                    if (!checkDuplicate(customerID)) {
                        addLineMan(customerID, name, fatherName, mobile, houseNo,
                                road, post, thana, district, nidNo, refName,
                                referMobile, monthlyRate, prevDue);
                    } else {
                        etCustomerID.setError("এই গ্রাহক আইডি ব্যবহার হচ্ছে!");
                        etCustomerID.requestFocus();
                    }

                }

            }
        });

    }

    /**
     * Fills the area spinner from TempData.areaListMap, which must already be loaded; it adds
     * items without clearing, so calling it twice would duplicate entries.
     */
    private void LoadAreas() {
        area.add("এরিয়া");
        Log.e("AREa List", TempData.areaListMap.toString());

        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        //Creating the ArrayAdapter instance having the area list
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.spinner_text, area);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        //Setting the ArrayAdapter data on the Spinner
        spinner.setAdapter(aa);
    }

    /**
     * Shows the connection-type row and offers two fixed choices; getParams maps position 0 (dish)
     * to "1" and any other position to "2".
     */
    private void loadFeederTypeDropdown() {
        rlConnectionType.setVisibility(View.VISIBLE);
        ArrayList<String> connectionList = new ArrayList<>();

        connectionList.add("ডিশ");
        connectionList.add("ইন্টারনেট");

        //Creating the ArrayAdapter instance having the connection type list
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.spinner_text, connectionList);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        //Setting the ArrayAdapter data on the Spinner
        spConnectionType.setAdapter(aa);
    }

    /**
     * Shows the bill-type row with two fixed choices; getParams maps position 0 (postpaid) to "2"
     * and position 1 (prepaid) to "1".
     */
    private void loadBillTypeDropdown() {
        rlBillType.setVisibility(View.VISIBLE);
        ArrayList<String> billTypeList = new ArrayList<>();

        billTypeList.add("পোস্টপেইড");
        billTypeList.add("প্রিপেইড");

        //Creating the ArrayAdapter instance having the bill type list
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.spinner_text, billTypeList);
        aa.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        //Setting the ArrayAdapter data on the Spinner
        spBillType.setAdapter(aa);
    }

    /**
     * Scans every cached customer and returns true on the first case-insensitive customerID match,
     * so "ab12" matches a stored "AB12". An empty list returns false.
     */
    private boolean checkDuplicate(String cID) {

        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(cID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds every view, then sets up the role-dependent section, the default joining date and the
     * date picker.
     */
    public void ViewInitialization() {

        spinner = findViewById(R.id.spinner);
        spConnectionType = findViewById(R.id.spConnectionType);
        spBillType = findViewById(R.id.spBillType);
        rlConnectionType = findViewById(R.id.rlConnectionType);
        rlBillType = findViewById(R.id.rlBillType);
        progressView = findViewById(R.id.progressView);

        etUserName = findViewById(R.id.etUserName);
        etCustomerID = findViewById(R.id.etCustomerID);
        etHouseOwner = findViewById(R.id.etFatherName);
        etMobileNo = findViewById(R.id.etMobileNo);
        etJoiningDate = findViewById(R.id.etJoiningDate);
        etEmail = findViewById(R.id.etEmail);
        etBoxID = findViewById(R.id.etBoxID);
        ivProfilePhoto = findViewById(R.id.ivProfilePhoto);
        btnSubmit = findViewById(R.id.btnSubmit);

        etBariNo = findViewById(R.id.etBariNo);
        etBariRoad = findViewById(R.id.etBariRoad);
        etPost = findViewById(R.id.etPost);
        etThana = findViewById(R.id.etThana);
        etDistrict = findViewById(R.id.etDistrict);
        etNidNo = findViewById(R.id.etNidNo);
        etRefName = findViewById(R.id.etRefName);
        etReferMobile = findViewById(R.id.etReferMobile);
        etLineRate = findViewById(R.id.etLineRate);
        etPreviousDeu = findViewById(R.id.etPreviousDeu);
        etJamanat = findViewById(R.id.etJamanat);
        chJamanat = findViewById(R.id.chJamanat);
        txtNewCustomer = findViewById(R.id.txtNewCustomer);
        llForNewCustomer = findViewById(R.id.llForNewCustomer);
        // Adds the underline flag while keeping the paint flags already set.
        txtNewCustomer.setPaintFlags(txtNewCustomer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // The Type preference decides whether the new-customer section is shown; only "manager"
        // shows it, and other or missing values hide it.
        if (getPreference("Type").equalsIgnoreCase("manager")) {
            llForNewCustomer.setVisibility(View.VISIBLE);
        } else {
            llForNewCustomer.setVisibility(View.GONE);
        }

        Date date = Calendar.getInstance().getTime();
        // Uses the same yyyy-MM-dd pattern and ASCII digits as the picker. The field is sent as
        // both activatedAt and joinedDate.
        String todayDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
        etJoiningDate.setText(todayDate);

        etJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // The picker opens on today's date and writes its choice back into etJoiningDate,
                // which getParams later sends.
                DatePickerDialog datePickerDialog = new DatePickerDialog(LineUserAddActivity.this, R.style.MyTimePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        String strMonth = "", strDay = "";
                        String strDate = "";
                        // DatePicker months start at zero, so the month is moved up by one before
                        // formatting. For example, month index 2 and day 5 become "year-03-05"
                        // after the zero padding below.
                        monthOfYear++;
                        strMonth = monthOfYear + "";
                        strDay = dayOfMonth + "";

                        if (dayOfMonth < 10)
                            strDay = "0" + dayOfMonth;

                        if (monthOfYear < 10)
                            strMonth = "0" + monthOfYear;
                        strDate = year + "-" + strMonth + "-" + strDay;
                        etJoiningDate.setText(strDate);
                    }
                }, mYear, mMonth, mDay);
                // Dates after now can't be picked as a joining date.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });


    }

    /**
     * Sends the new customer to Url.addLineMan as a form POST. The progress spinner replaces the
     * submit button until the success or error listener restores it, which blocks double submits.
     * The field arguments are final because the anonymous request reads them later, when Volley
     * builds the body.
     */
    public void addLineMan(final String customerID, final String userName,
                           final String father, final String phone,
                           final String bariNo, final String road, final String post, final String thana,
                           final String district, final String nid, final String refName, final String refMobile,
                           final String monthlyBill, final String prevDue) {

        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        btnSubmit.setVisibility(View.INVISIBLE);

        // A new request queue is created on every submit rather than shared.
        RequestQueue requestQueue = Volley.newRequestQueue(LineUserAddActivity.this);
        String URL = Url.addLineMan;

        Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AddLineUsers:", response);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Only a true status counts as success. A false status, or a reply that isn't
                    // valid JSON, restores the button and shows no message, because the catch
                    // below ignores the failure.
                    if (jsonObject.getBoolean("status")) {

                        Toast.makeText(LineUserAddActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                        // The form is cleared before the reply is parsed into the local list. A
                        // parse failure there still leaves the form empty and the success toast
                        // already shown.
                        ClearData();

                        updateLineUser(response);
                    }
                } catch (Exception e) {

                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST, URL, stringListener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley builds the request body, so the area, date, spinner
                // and checkbox values are read at send time, not at click time.
                Log.e("AreaID", getPreference("AreaID"));

                String areaId;

                if (getPreference("Type").equalsIgnoreCase("collector")) {
                    areaId = getPreference("AreaID");
                } else {
                    // The spinner position is shifted down by one to skip the placeholder;
                    // position 3, for example, takes the id of areaListMap entry 2.
                    areaId = TempData.areaListMap.get(spinner.getSelectedItemPosition() - 1).get("id");
                }

                Map<String, String> params = new HashMap<>();

                params.put("assignedArea", areaId);
                params.put("name", userName);
                params.put("customerID", customerID);
                params.put("houseOwnerName", father);
                // The same joining-date text is sent again below as joinedDate.
                params.put("activatedAt", etJoiningDate.getText().toString());
                params.put("mobile", phone);
                params.put("email", "");

                if (etBoxID.getText().length() > 0) {
                    params.put("boxID", etBoxID.getText().toString());
                } else {
                    params.put("boxID", "");
                }

                params.put("house", bariNo);
                params.put("area", road);
                params.put("thana", thana);
                params.put("postalcode", post);
                params.put("district", district);
                params.put("referenceName", refName);
                params.put("referenceMobile", refMobile);
                params.put("nidNUmber", nid);
                params.put("proficePic", "");
                params.put("monthlyBill", monthlyBill);
                params.put("dueAmount", prevDue);
                params.put("joinedDate", etJoiningDate.getText().toString());

                if (getPreference("feederType").equalsIgnoreCase("3")) {
                    if (spConnectionType.getSelectedItemPosition() == 0) {
                        params.put("connectionType", "1");
                    } else {
                        params.put("connectionType", "2");
                    }
                }

                if (getPreference("billCollectionType").equalsIgnoreCase("3")) {
                    if (spBillType.getSelectedItemPosition() == 0) {
                        params.put("billPayType", "2");
                    } else {
                        params.put("billPayType", "1");
                    }
                }

                Log.e("LoginType", getPreference("Type") + "...........");

                // Status rule: a manager who enters a security amount sends "2" when the box is
                // checked and "1" when it isn't. Every other case sends "2".
                if (getPreference("Type").equalsIgnoreCase("manager")) {
                    if (etJamanat.getText().toString().length() > 0) {

                        params.put("securityMoney", etJamanat.getText().toString());

                        if (chJamanat.isChecked())
                            params.put("status", "2");
                        else
                            params.put("status", "1");

                    } else {
                        params.put("status", "2");
                    }
                } else {
                    params.put("status", "2");
                }

                Log.e("PassData", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The stored token is sent as-is as the Authorization header; a missing token
                // sends an empty value.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // Waits up to 30 seconds with zero retries, so a slow POST is not resent and can't create
        // the customer twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * Turns the server's "data" object into the same string map used by TempData.UserList. It
     * reads _id, customerID, name, status, currentMonthBS, assignedArea, monthlyBill and nextBill
     * with getString, so if any is missing a JSONException ends the method before the user is
     * added or saved. Other fields fall back to empty strings.
     */
    public void updateLineUser(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject obj = jsonObject.getJSONObject("data");

            HashMap<String, String> user = new HashMap<>();
            user.put("id", obj.getString("_id"));
            user.put("customerID", obj.getString("customerID"));
            user.put("name", obj.getString("name"));
            user.put("status", obj.getString("status"));
            user.put("currentMonthBS", obj.getString("currentMonthBS"));
            Log.e("currentMonthBS", obj.getString("currentMonthBS"));

            if (obj.has("connectionType")) {
                user.put("connectionType", obj.getString("connectionType"));
            }
            if (obj.has("billPayType")) {
                user.put("billPayType", obj.getString("billPayType"));
            }
            if (obj.has("billStatus")) {
                // Only an object value is kept, stored as its JSON text; null or any other type
                // becomes an empty string.
                if (obj.get("billStatus") instanceof JSONObject) {
                    user.put("billStatus", obj.getJSONObject("billStatus").toString());
                } else {
                    user.put("billStatus", "");
                }
            } else {
                user.put("billStatus", "");
            }

            if (obj.has("houseOwnerName")) {
                user.put("houseOwnerName", obj.getString("houseOwnerName"));
            } else {
                user.put("houseOwnerName", "");
            }
            if (obj.has("mobile")) {
                user.put("mobile", obj.getString("mobile"));
            } else {
                user.put("mobile", "");
            }

            user.put("area_id", obj.getString("assignedArea"));
            user.put("monthlyBill", obj.getString("monthlyBill"));
            user.put("nextBill", obj.getString("nextBill"));
            // The join date prefers joinedDate and falls back to activatedAt; both are converted
            // from UTC timestamps to a local yyyy-MM-dd date.
            if (obj.has("joinedDate")) {
                user.put("joinedDate", utcToLocal(obj.getString("joinedDate")));
            } else if (obj.has("activatedAt")) {
                user.put("joinedDate", utcToLocal(obj.getString("activatedAt")));
            } else {
                user.put("joinedDate", "");
            }
            if (obj.has("address")) {
                // The address object is kept as JSON text; an address that is present but not an
                // object throws and aborts the whole update.
                user.put("address" , obj.getJSONObject("address").toString());
            }else {
                user.put("address" , "");
            }


            // The full list is saved again after each add, under a key chosen by role:
            // "ManagerUserList" for managers and "FeederUserList" for everyone else.
            TempData.UserList.add(user);

            if (getPreference("Type").equalsIgnoreCase("manager")) {
                saveArrayList(TempData.UserList, "ManagerUserList");
            } else {
                saveArrayList(TempData.UserList, "FeederUserList");
            }

            if (getPreference("addPrint").equalsIgnoreCase("yes")) {
                // printInfo reads the customer from TempData.customer, so it must be set before
                // the call.
                TempData.customer = user;
                printInfo();
            }

            Log.e("LineUserSizeAfterEdit", TempData.UserList.size() + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the receipt text for the customer just added. Business name, address and mobile come
     * from the stored Profile JSON for feeders and from the Feeder JSON for every other role. The
     * text is saved as lastInvoice and passed to the print screen.
     */
    private void printInfo() {

        String groupName = "";
        String groupAdd = "";
        String groupMobile = "";

        // A failure at any step skips the remaining steps
        try {

            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                Log.e("Info", getPreference("Profile"));
                JSONObject obj = new JSONObject(getPreference("Profile"));
                groupName = obj.getString("company");
            } else {
                Log.e("Info", getPreference("Feeder"));
                JSONObject obj = new JSONObject(getPreference("Feeder"));
                groupName = obj.getString("company");
            }

            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                JSONObject obj = new JSONObject(getPreference("Profile"));
                obj = obj.getJSONObject("address");

                groupAdd = obj.getString("house") + ", " + obj.getString("area") + ", " + obj.getString("thana") + ", " + obj.getString("district");
            } else {
                JSONObject obj = new JSONObject(getPreference("Feeder"));
                obj = obj.getJSONObject("address");
                groupAdd = obj.getString("house") + ", " + obj.getString("area") + ", " + obj.getString("thana") + ", " + obj.getString("district");
            }

//Auth Number

            if (getPreference("Type").equalsIgnoreCase("feeder")) {
                JSONObject obj = new JSONObject(getPreference("Profile"));
                String signature = obj.getString("signature");

                // The business mobile is the 11 characters starting at the first "01" in the
                // signature; if it starts at index 5, characters 5 to 15 are taken. With no "01",
                // indexOf gives -1, substring throws, and the mobile stays empty.
                int stringStart = signature.indexOf("01");
                groupMobile = signature.substring(stringStart, stringStart + 11);

            } else {
                JSONObject obj = new JSONObject(getPreference("Feeder"));
                String signature = obj.getString("signature");

                int stringStart = signature.indexOf("01");
                groupMobile = signature.substring(stringStart, stringStart + 11);
            }

        } catch (Exception e) {

        }

        StringBuffer sb = new StringBuffer();

        // Uses the device's default locale, unlike the fixed Locale.US date formats elsewhere
        // here, so month names and digits follow the device settings.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-dd, HH:mm");
        Date myDate = Calendar.getInstance().getTime();
        String todayDate = dateFormat.format(myDate);


        String title = "গ্রাহক সংযোগ";

        String info = "\n\n" + "                   " + title + "\n\n";
        info += groupName + "\n";
        info += groupAdd + "\n";
        // The registration and payment lines are printed only when their preferences are
        // non-empty.
        if (getPreference("govtRegNo").length() >= 1)
            info += getPreference("govtRegNo") + "\n";
        if (getPreference("paymentInfo").length() >= 1)
            info += getPreference("paymentInfo") + "\n";
        info += "মোবাঃ " + groupMobile + "\n\n\n";

        info += "গ্রাহকঃ " + TempData.customer.get("name") + "\n";
        info += "আইডিঃ " + TempData.customer.get("customerID") + "\n";
        info += "মোবাঃ  " + TempData.customer.get("mobile") + "\n";
        info += "তারিখঃ " + todayDate + "\n";
        info += "..........................................\n";
        info += "মাসিক বিলঃ " + TempData.customer.get("monthlyBill") + " টাকা\n";
        // nextBill from the server reply is printed as the due amount.
        info += "বকেয়াঃ    " + TempData.customer.get("nextBill") + " টাকা\n";
        info += "..........................................\n";

        info += "ধন্যবাদ\n";
        Log.e("slogan", getPreference("slogan") + "...");
        info += getPreference("slogan") + "\n\n\n\n";

        // Big printers get four extra blank lines at the end of the receipt.
        if (getPreference("printer").equalsIgnoreCase("big")) {
            info += "\n\n\n\n";
        }

        // commit writes the receipt to preferences synchronously before the print screen starts,
        // and TempData.invoiceString carries the same text to it.
        savePreference("lastInvoice", info);

        TempData.invoiceString = info;

        startActivity(new Intent(LineUserAddActivity.this, CustomerAddPrintActivity.class));

    }

    /**
     * Resets the customer fields for the next entry. Box ID, house, road, thana, district, the
     * joining date and the spinner choices keep their values.
     */
    private void ClearData() {
        progressView.setVisibility(View.INVISIBLE);
        progressView.stopAnimation();
        etUserName.requestFocus();
        etCustomerID.setText("");
        etUserName.setText("");
        etHouseOwner.setText("");
        etMobileNo.setText("");
        etPost.setText("");
        etNidNo.setText("");
        etRefName.setText("");
        etReferMobile.setText("");
        etLineRate.setText("");
        etPreviousDeu.setText("");
    }

    /**
     * Serializes the whole list with Gson and replaces whatever was stored under the key; apply
     * writes in the background.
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
     * Requires the profile image's drawable to be a BitmapDrawable or the cast fails. The PNG
     * quality argument is ignored because PNG is lossless, and the bytes are returned as Base64
     * text with line breaks.
     */
    public String GetBase64() {
        Bitmap image = ((BitmapDrawable) ivProfilePhoto.getDrawable()).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] b = baos.toByteArray();
        System.out.println("byte array:" + b);
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;
    }

    /**
     * Parses a UTC timestamp with milliseconds and a literal Z, then formats just the date in
     * Asia/Dhaka, which is UTC+6. A 20:30 UTC time therefore lands on the next calendar day.
     * Unparseable input returns an empty string.
     */
    public String utcToLocal(String joinDate) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format1.setTimeZone(TimeZone.getTimeZone("UTC"));

        String endTime = "";
        try {
            Date date = format1.parse(joinDate);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format2.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));

            endTime = format2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime;
    }


    public void savePreference(String name, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(name, value);
        editor.commit();
    }

    /**
     * Missing keys come back as an empty string, never null, so the equalsIgnoreCase and length
     * checks on preferences throughout this activity can't hit a null.
     */
    public String getPreference(String name) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getString(name, "");
    }

}
