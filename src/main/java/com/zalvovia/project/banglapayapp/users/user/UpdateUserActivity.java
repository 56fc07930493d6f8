/*
 * Edits an existing line customer held in TempData.userProfile. The form is prefilled from that
 * map, checked on submit, and sent as a PUT to Url.editLineUser plus the profile id, with the
 * stored Token as the Authorization header. The stored preferences "Type", "feederType" and
 * "billCollectionType" decide which dropdowns appear and which extra fields go into the request.
 * On a successful reply the old entry is removed from TempData.UserList, and the server's record
 * is rebuilt into a map and inserted at the same index. That map becomes the new profile, and the
 * whole list is saved as JSON under a key chosen by user type before the screen closes.
 * RemoveItems must run before updateLineUser because it sets pos, the insertion index.
 */
package com.zalvovia.project.banglapayapp.users.user;

import android.app.DatePickerDialog;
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

public class UpdateUserActivity extends AppCompatActivity {

    Spinner spinner, spConnectionType, spBillType;
    RelativeLayout rlConnectionType, rlBillType;
    List<String> areaList = new ArrayList<>();
    List<HashMap<String, String>> areaListMap = new ArrayList<>();
    CircularProgressView progressView;
    EditText etJamanat;
    ImageView ivProfilePhoto;
    Button btnSubmit;
    TextView txtNewCustomer;
    LinearLayout llForNewCustomer;
    CheckBox chJamanat;
    /**
     * Index in TempData.UserList where RemoveItems found the edited customer; updateLineUser
     * inserts the refreshed map there so the customer keeps its place in the list.
     */
    int pos;
    private EditText etLineRate;
    /**
     * mYear, mMonth and mDay hold today's date, set each time the joining-date picker opens and
     * used as the dialog's starting date.
     */
    int mDay;
    int mHour;
    int mMinute;
    int mMonth;
    int mYear;

    private EditText etAddress;
    private EditText etUserName;
    private EditText etCustomerID;
    private EditText etMobileNo;
    private EditText etEmail;
    private EditText etBoxID;
    private EditText etHouseOwner;
    private EditText etBariNo;
    private EditText etBariRoad;
    private EditText etThana;
    private EditText etDistrict;
    private EditText etPost;
    private EditText etJoiningDate;
    private EditText etRefName;
    private EditText etReferMobile;
    private EditText etNidNo;

    private EditText etPreviousDeu;

    /**
     * The toolbar Up arrow (android.R.id.home) acts like Back and closes the screen without
     * sending anything; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Labels for the area spinner. Index 0 is the prompt and index i+1 is TempData.areaListMap
     * entry i, a one-slot offset that LoadAreas and getParams both rely on.
     */
    ArrayList<String> area = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this runs before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.line_ueser_add);


        Log.e("userProfile",TempData.userProfile.toString());
        // Views are bound and prefilled first, and the dropdown adapters are set next, so the
        // setSelection calls below refer to loaded items.
        ViewInitialization();

        // The connection-type row is made visible and filled only for feederType "3"; for "1" or
        // "2" it is only preselected below.
        if (getPreference("feederType").equalsIgnoreCase("3")){
            loadFeederTypeDropdown();
        }

        if (getPreference("billCollectionType").equalsIgnoreCase("3")){
            loadBillTypeDropdown();
        }

        // Collectors send their stored AreaID from getParams, so the area spinner is hidden for
        // them instead of being loaded.
        if (!getPreference("Type").equalsIgnoreCase("collector")) {
            LoadAreas();
        }else {
            spinner.setVisibility(View.INVISIBLE);
        }



        // Connection code 1 maps to position 0 and code 2 to position 1, the same mapping
        // getParams uses to turn the position back into a code.
        if (getPreference("feederType").equalsIgnoreCase("1")){
            spConnectionType.setSelection(0);
        }
        if (getPreference("feederType").equalsIgnoreCase("2")){
            spConnectionType.setSelection(1);
        }
        // For feederType 3 the customer's saved connectionType chooses the item. An unknown code
        // falls back to position 0, and a missing key leaves the default selection.
        if (getPreference("feederType").equalsIgnoreCase("3")){
            if (TempData.userProfile.get("connectionType")!=null) {
                if (TempData.userProfile.get("connectionType").equalsIgnoreCase("1")) {
                    spConnectionType.setSelection(0);
                } else if (TempData.userProfile.get("connectionType").equalsIgnoreCase("2")) {
                    spConnectionType.setSelection(1);
                } else spConnectionType.setSelection(0);
            }
        }

        // Bill codes run opposite to spinner order: code 1 is position 1 and code 2 is position 0.
        // getParams applies the same inversion when it sends billPayType.
        if (getPreference("billCollectionType").equalsIgnoreCase("1")){
            spBillType.setSelection(1);
        }
        if (getPreference("billCollectionType").equalsIgnoreCase("2")){
            spBillType.setSelection(0);
        }
        if (getPreference("billCollectionType").equalsIgnoreCase("3")){
            // Any saved billPayType other than "1" selects position 0; a missing key leaves the
            // default.
            if (TempData.userProfile.get("billPayType")!=null) {
                if (TempData.userProfile.get("billPayType").equalsIgnoreCase("1")) {
                    spBillType.setSelection(1);
                } else {
                    spBillType.setSelection(0);
                }
            }
        }

        // Checks run in order and stop at the first failure, which gets the error message and
        // focus. addLineMan is called only when every check passes.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etUserName.getText().toString().trim();
                String fatherName = etHouseOwner.getText().toString().trim();
                String customerID = etCustomerID.getText().toString().trim();
                String mobile = etMobileNo.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String bariRoad = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String refMobile = etReferMobile.getText().toString().trim();
                String lineRate = etLineRate.getText().toString().trim();
                String previousDeu = etPreviousDeu.getText().toString().trim();


                // Position 0 is the prompt entry, so it means no area has been chosen.
                if (spinner.getSelectedItemPosition() == 0) {
                    Toast.makeText(UpdateUserActivity.this, "এরিয়া বাছাই করুন", Toast.LENGTH_SHORT).show();
                } else if (name.isEmpty()) {
                    etUserName.setError("নাম লিখুন");
                    etUserName.requestFocus();
                } else if (customerID.isEmpty()){
                    etCustomerID.setError("গ্রাহক আইডি লিখুন");
                    etCustomerID.requestFocus();
                } else if (fatherName.isEmpty()) {
                    etHouseOwner.setError("বাড়ীওয়ালার নাম লিখুন");
                    etHouseOwner.requestFocus();
                } else if (mobile.length() > 2 && mobile.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (lineRate.isEmpty()) {
                    etLineRate.setError("লাইন রেট(ফ্রী হলে শূন্য লিখুন)");
                    etLineRate.requestFocus();
                } else if (previousDeu.isEmpty()) {
                    etPreviousDeu.setError("আগের বকেয়া (না থাকলে শূন্য লিখুন)");
                    etPreviousDeu.requestFocus();
                } else {
                    // Placeholder number sent when no mobile number is given
                    if (mobile.length() == 0) {
                        mobile = "01700000000";
                    }
                    if (bariNo.isEmpty()) {
                        bariNo = "";
                    }
                    if (bariRoad.isEmpty()) {
                        bariRoad = "";
                    }
                    if (post.isEmpty()) {
                        post = "";
                    }
                    if (thana.isEmpty()) {
                        thana = "";
                    }
                    if (district.isEmpty()) {
                        district = "";
                    }
                    if (nidNo.isEmpty()) {
                        nidNo = "";
                    }
                    if (refName.isEmpty()) {
                        refName = "";
                    }
                    if (refMobile.isEmpty()) {
                        refMobile = "";
                    }
                    // Joining date and box ID are not passed here; getParams reads them straight
                    // from their fields when the request is built.
                    addLineMan(customerID, name, fatherName, mobile, bariNo, bariRoad, post, thana, district, nidNo, refName, refMobile, lineRate, previousDeu);

                }
            }
        });
    }

    /**
     * Fills the area spinner from TempData.areaListMap and selects the customer's current area.
     * Because the prompt sits at index 0, entry i is at position i+1. For example, if the
     * profile's area_id matches entry 2, position 3 is selected. With no match the prompt stays
     * selected and submit is blocked.
     */
    private void LoadAreas() {
        area.add("এরিয়া");
        Log.e("AREa List", TempData.areaListMap.toString());
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(UpdateUserActivity.this, R.layout.spinner_text, area);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spinner.setAdapter(dataAdapter);
        Log.e("areaID", TempData.areaListMap.toString());
        Log.e("userAreaID", TempData.userProfile.get("area_id"));
        // The comparison ignores case, and there is no break, so if several entries match, the
        // last one is selected.
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            if (TempData.areaListMap.get(i).get("id").equalsIgnoreCase(TempData.userProfile.get("area_id"))) {
                spinner.setSelection(i + 1);
            }
        }
    }

    /**
     * Shows the connection-type row and fills it with two fixed items; positions 0 and 1 stand for
     * connection codes 1 and 2.
     */
    private void loadFeederTypeDropdown(){
        rlConnectionType.setVisibility(View.VISIBLE);
        ArrayList<String> connection = new ArrayList<>();
        connection.add("ডিশ");
        connection.add("ইন্টারনেট");
        ArrayAdapter<String> dataAdapterNew = new ArrayAdapter<String>(UpdateUserActivity.this, R.layout.spinner_text, connection);
        dataAdapterNew.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spConnectionType.setAdapter(dataAdapterNew);
    }

    /**
     * Shows the bill-type row with two items; position 0 is sent as billPayType 2 and position 1
     * as 1.
     */
    private void loadBillTypeDropdown(){
        rlBillType.setVisibility(View.VISIBLE);
        ArrayList<String> connection = new ArrayList<>();
        connection.add("পোস্টপেইড");
        connection.add("প্রিপেইড");
        ArrayAdapter<String> dataAdapterNew = new ArrayAdapter<String>(UpdateUserActivity.this, R.layout.spinner_text, connection);
        dataAdapterNew.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spBillType.setAdapter(dataAdapterNew);
    }

    /**
     * Searches TempData.UserList in order for a customerID, ignoring case and stopping at the
     * first hit; an empty list gives false.
     */
    private boolean checkDuplicate(String customerId) {
        boolean isDuplicate = false;
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("customerID").equalsIgnoreCase(customerId)) {
                isDuplicate = true;
                break;
            }
        }
        return isDuplicate;
    }

    /**
     * Binds the views and prefills the form from TempData.userProfile, so that map must be set
     * before this screen opens. It reads the keys that updateLineUser writes.
     */
    public void ViewInitialization() {
        spinner = findViewById(R.id.spinner);
        spConnectionType = findViewById(R.id.spConnectionType);
        spBillType = findViewById(R.id.spBillType);
        rlConnectionType = findViewById(R.id.rlConnectionType);
        rlBillType = findViewById(R.id.rlBillType);
        progressView = findViewById(R.id.progressView);

        etJoiningDate = findViewById(R.id.etJoiningDate);
        etUserName = findViewById(R.id.etUserName);
        etCustomerID = findViewById(R.id.etCustomerID);
        etHouseOwner = findViewById(R.id.etFatherName);
        etMobileNo = findViewById(R.id.etMobileNo);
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

        txtNewCustomer.setPaintFlags(txtNewCustomer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only managers see llForNewCustomer, and getParams reads the jamanat fields only for
        // managers.
        if (getPreference("Type").equalsIgnoreCase("manager")) {
            llForNewCustomer.setVisibility(View.VISIBLE);
        } else {
            llForNewCustomer.setVisibility(View.GONE);
        }

        etCustomerID.setText(TempData.userProfile.get("customerID"));
        etBoxID.setText(TempData.userProfile.get("boxID"));

        Log.e("Kalu",TempData.userProfile.toString());

        // Line rate and previous due are shown but cannot be edited, so their prefilled values are
        // what get sent back as monthlyBill and dueAmount.
        etLineRate.setEnabled(false);
        etLineRate.setFocusable(false);

        etPreviousDeu.setEnabled(false);
        etPreviousDeu.setFocusable(false);

        etUserName.setText(TempData.userProfile.get("name"));
        etHouseOwner.setText(TempData.userProfile.get("houseOwnerName"));
        etJoiningDate.setText(TempData.userProfile.get("joinedDate"));
        // The placeholder mobile sent when no number is entered is shown here as an empty field,
        // so saving again without a number sends the placeholder again.
        if (!TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
            etMobileNo.setText(TempData.userProfile.get("mobile"));
        }

        String house = "";
        String road = "";
        String area = "";
        String thana = "";
        String district = "";
        try {
            // address holds a JSON object as text, and each part is read only if its key exists,
            // so missing keys stay empty. A parse failure is only logged, and any parts not yet
            // read stay empty.
            if (!TempData.userProfile.get("address").equalsIgnoreCase("")) {
                JSONObject addressObject = new JSONObject(TempData.userProfile.get("address"));

                if (addressObject.has("house")) {
                    house = addressObject.getString("house");
                }
                if (addressObject.has("road")) {
                    road = addressObject.getString("road");
                }
                if (addressObject.has("area")) {
                    area = addressObject.getString("area");
                }
                if (addressObject.has("thana")) {
                    thana = addressObject.getString("thana");
                }
                if (addressObject.has("district")) {
                    district = addressObject.getString("district");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        etBariNo.setText(house);
        // The address object's area value fills etBariRoad, and getParams sends etBariRoad's text
        // under "area", so the value goes back under the same key.
        etBariRoad.setText(area);
        etThana.setText(thana);
        etDistrict.setText(district);

        // monthlyBill prefills the line rate field and nextBill prefills the previous due field.
        etLineRate.setText(TempData.userProfile.get("monthlyBill"));
        etPreviousDeu.setText(TempData.userProfile.get("nextBill"));
        Log.e("UserProfile", TempData.userProfile.toString());
        etJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, not on the saved joining date.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                final DatePickerDialog datePickerDialog = new DatePickerDialog(UpdateUserActivity.this, R.style.MyTimePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so one is added, and day and month are
                        // zero-padded. For example, monthOfYear 2 and dayOfMonth 5 give "-03-05",
                        // the same yyyy-MM-dd shape that utcToLocal produces.
                        String mon = String.valueOf(monthOfYear + 1);
                        String dy = String.valueOf(dayOfMonth);
                        if (dayOfMonth < 10) {
                            dy = "0" + dayOfMonth;
                        }
                        if (monthOfYear + 1 < 10) mon = "0" + (monthOfYear + 1);
                        etJoiningDate.setText(year + "-" + mon + "-" + dy);
                    }
                }, mYear, mMonth, mDay);

                // Capping the picker at the current time means future dates cannot be chosen.
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Sends the edited customer as a form-encoded PUT to Url.editLineUser followed by the
     * profile's id. The arguments are copied into final locals so the anonymous request can
     * capture them when Volley calls getParams. The progress view replaces the submit button until
     * a reply or an error arrives, which keeps the button from being pressed again meanwhile.
     */
    public void addLineMan(String _customerID, String _name, String _houseOwnerName, String _mobile, String _house, String _road, String _postalcode, String _thana, String _district, String _nidNUmber, String _referenceName, String _referenceMobile, String _monthlyBill, String _dueAmount) {
        final String customerID = _customerID;
        final String name = _name;
        final String houseOwnerName = _houseOwnerName;
        final String mobile = _mobile;
        final String house = _house;
        final String road = _road;
        final String postalcode = _postalcode;
        final String thana = _thana;
        final String district = _district;
        final String nidNUmber = _nidNUmber;
        final String referenceName = _referenceName;
        final String referenceMobile = _referenceMobile;
        final String monthlyBill = _monthlyBill;
        final String dueAmount = _dueAmount;

        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        btnSubmit.setVisibility(View.INVISIBLE);

        // A new request queue is created on each submit.
        RequestQueue requestQueue = Volley.newRequestQueue(UpdateUserActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, Url.editLineUser + TempData.userProfile.get("id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("AddLineUsers:", response);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(response);
                    // Only a true status continues. A false status, or a body that is not JSON,
                    // does nothing further because the exception is caught and ignored.
                    if (object.getBoolean("status")) {
                        Toast.makeText(UpdateUserActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        // Order matters: RemoveItems sets pos, ClearData empties the form, and
                        // updateLineUser inserts the server's copy at pos and then finishes the
                        // activity.
                        RemoveItems(TempData.userProfile.get("id"));
                        ClearData();
                        updateLineUser(response);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the button is restored, with no message shown.
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Log.e("AreaID", getPreference("AreaID"));
                String areaID = "";
                // Collectors send their stored AreaID. Others map the spinner position back
                // through the prompt offset; for example, position 3 sends the id of areaListMap
                // entry 2.
                if (getPreference("Type").equalsIgnoreCase("collector")) {
                    areaID = getPreference("AreaID");
                } else {
                    areaID = TempData.areaListMap.get(spinner.getSelectedItemPosition() - 1).get("id");

                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("assignedArea", areaID);
                params.put("name", name);
                params.put("customerID", customerID);
                params.put("houseOwnerName", houseOwnerName);
                // The chosen joining date is sent as both joinedDate and activatedAt.
                params.put("joinedDate", etJoiningDate.getText().toString());
                params.put("activatedAt", etJoiningDate.getText().toString());
                params.put("mobile", mobile);
                // email is always sent empty, whatever etEmail holds.
                params.put("email", "");

                if (etBoxID.getText().length() > 0) {
                    params.put("boxID", etBoxID.getText().toString());
                } else {
                    params.put("boxID", "");
                }

                params.put("house", house);
                params.put("area", road);
                params.put("thana", thana);
                params.put("postalcode", postalcode);
                params.put("district", district);
                params.put("referenceName", referenceName);
                params.put("referenceMobile", referenceMobile);
                params.put("nidNUmber", nidNUmber);

                params.put("proficePic", "");

                params.put("monthlyBill", monthlyBill);
                params.put("dueAmount", dueAmount);

                // connectionType is sent only when feederType is 3: position 0 is sent as 1 and
                // any other position as 2.
                if (getPreference("feederType").equalsIgnoreCase("3")){
                    if (spConnectionType.getSelectedItemPosition()==0){
                        params.put("connectionType","1");
                    }else {
                        params.put("connectionType","2");
                    }

                }

                // billPayType is sent only when billCollectionType is 3, using the same inverted
                // mapping as the prefill.
                if (getPreference("billCollectionType").equalsIgnoreCase("3")){
                    if (spBillType.getSelectedItemPosition()==0){
                        params.put("billPayType","2");
                    }else {
                        params.put("billPayType","1");
                    }
                }


                Log.e("LoginType", getPreference("Type") + "...........");
                // A manager who enters security money sends it, with status 2 if chJamanat is
                // checked and 1 if not. Every other case sends status 2.
                if (getPreference("Type").equalsIgnoreCase("manager")) {
                    if (etJamanat.getText().toString().length() > 0) {
                        params.put("securityMoney", etJamanat.getText().toString());
                        String status = "1";
                        if (chJamanat.isChecked()) status = "2";
                        params.put("status", status);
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
                Map<String, String> params = new HashMap<String, String>();
                // The stored Token is sent as the raw Authorization value, or as an empty string
                // if none is saved.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // A 30-second timeout with zero retries means the PUT is never resent automatically after
        // a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Turns the reply's data object into the same string map used by TempData.UserList, filling
     * defaults for optional fields, then stores it at pos and saves the whole list. The keys _id,
     * customerID, name, status, currentMonthBS, assignedArea, monthlyBill and nextBill are read
     * with getString, so a missing one throws JSONException. That exception is only logged, and
     * the save and finish are skipped.
     */
    public void updateLineUser(String response) {
        Log.e(">>response", response);
        try {
            JSONObject object = new JSONObject(response);
            JSONObject dataObject = object.getJSONObject("data");

            HashMap<String, String> map = new HashMap<>();
            map.put("id", dataObject.getString("_id"));
            map.put("customerID", dataObject.getString("customerID"));
            map.put("name", dataObject.getString("name"));
            map.put("status", dataObject.getString("status"));
            map.put("currentMonthBS",dataObject.getString("currentMonthBS"));
            Log.e("currentMonthBS",dataObject.getString("currentMonthBS"));

            if (dataObject.has("connectionType")){
                map.put("connectionType", dataObject.getString("connectionType"));
            }
            if (dataObject.has("billPayType")){
                map.put("billPayType", dataObject.getString("billPayType"));
            }
            if (dataObject.has("billStatus")) {
                // billStatus is kept as JSON text only when it is an object; any other type, or a
                // missing key, becomes empty.
                if (dataObject.get("billStatus") instanceof JSONObject) {
                    map.put("billStatus", dataObject.getJSONObject("billStatus").toString());
                } else {
                    map.put("billStatus", "");
                }
            } else {
                map.put("billStatus", "");
            }

            if (dataObject.has("houseOwnerName")) {
                map.put("houseOwnerName", dataObject.getString("houseOwnerName"));
            } else {
                map.put("houseOwnerName", "");
            }

            if (dataObject.has("mobile")) {
                map.put("mobile", dataObject.getString("mobile"));
            } else {
                map.put("mobile", "");
            }

            map.put("area_id", dataObject.getString("assignedArea"));
            map.put("monthlyBill", dataObject.getString("monthlyBill"));
            map.put("nextBill", dataObject.getString("nextBill"));

            // joinedDate falls back to activatedAt, and either one is converted from a UTC
            // timestamp to a Dhaka-local day; if neither key exists it is empty.
            if (dataObject.has("joinedDate")) {
                map.put("joinedDate", utcToLocal(dataObject.getString("joinedDate")));
            }else if (dataObject.has("activatedAt")) {
                map.put("joinedDate", utcToLocal(dataObject.getString("activatedAt")));
            }else{
                map.put("joinedDate", "");
            }

            if (dataObject.has("boxID")) {
                map.put("boxID", dataObject.getString("boxID"));
            } else {
                map.put("boxID", "");
            }
            if (dataObject.has("address")) {
                map.put("address", dataObject.getJSONObject("address").toString());
            } else {
                map.put("address", "");
            }
            // payAmount is not in the reply, so it is carried over from the old profile.
            map.put("payAmount", TempData.userProfile.get("payAmount"));
            // If RemoveItems found no match, pos keeps its earlier value, which is 0 on a fresh
            // screen.
            TempData.UserList.add(pos, map);
            TempData.userProfile = map;

            // Managers and feeders keep separate saved copies of the list under different keys.
            if (getPreference("Type").equalsIgnoreCase("manager")) {
                saveArrayList(TempData.UserList, "ManagerUserList");
            } else {

                saveArrayList(TempData.UserList, "FeederUserList");
            }
            Log.e("LineUserSizeAfterEdit", TempData.UserList.size() + "");
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Parses a timestamp such as yyyy-MM-ddTHH:mm:ss.SSSZ as UTC and formats it as yyyy-MM-dd in
     * Asia/Dhaka time, which is six hours ahead. For example, 20:30 UTC gives the next day's date.
     * Any other shape fails to parse and returns an empty string.
     */
    public String utcToLocal(String date) {
        String localDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            Date myDate = sdf.parse(date);
            sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            localDate = sdf2.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localDate;
    }

    /**
     * Removes the entry with this id from TempData.UserList and records its index in pos for
     * updateLineUser.
     */
    private void RemoveItems(String id) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Matching is on the "id" key, not "customerID". The caller passes the profile's id.
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(id)) {
                Log.e("customerID1", id);
                TempData.UserList.remove(i);
                pos = i;

            }
        }

    }

    /**
     * Empties the editable text fields after a successful save; the joining date and box ID are
     * left as they are.
     */
    private void ClearData() {
        progressView.setVisibility(View.INVISIBLE);
        progressView.stopAnimation();

        etUserName.requestFocus();

        etCustomerID.setText("");
        etUserName.setText("");
        etHouseOwner.setText("");
        etMobileNo.setText("");
        etBariNo.setText("");
        etBariRoad.setText("");
        etPost.setText("");
        etThana.setText("");
        etDistrict.setText("");
        etNidNo.setText("");
        etRefName.setText("");
        etReferMobile.setText("");
        etLineRate.setText("");
        etPreviousDeu.setText("");


    }

    /**
     * Serialises the whole list to JSON with Gson and writes it with apply, which stores it in the
     * background without blocking.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdateUserActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The profile ImageView must hold a BitmapDrawable, or the cast throws. PNG is lossless, so
     * the quality value 90 has no effect.
     */
    public String GetBase64() {
        Bitmap bitmap = ((BitmapDrawable) ivProfilePhoto.getDrawable()).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
        byte[] imageByte = stream.toByteArray();
        System.out.println("byte array:" + imageByte);
        String base64 = Base64.encodeToString(imageByte, Base64.DEFAULT);
        return base64;
    }

    /**
     * commit writes synchronously and returns only after the value is stored, unlike apply in
     * saveArrayList.
     */
    public void savePreference(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdateUserActivity.this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Missing keys read as an empty string, so the equalsIgnoreCase checks on these results do not
     * get null for absent keys.
     */
    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UpdateUserActivity.this);
        return prefs.getString(key, "");
    }
}
