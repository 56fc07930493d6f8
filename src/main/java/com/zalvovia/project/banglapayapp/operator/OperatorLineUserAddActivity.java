/*
 * Shows a form for registering a new line customer, validates it, posts it to the server with
 * Volley, and then keeps the app's in-memory customer list and its saved JSON copy in step.
 * onCreate builds the views and shows the connection-type, bill-type and area dropdowns according
 * to stored preferences. It also wires the submit button, whose handler validates input, checks
 * the customer ID against TempData.UserList and calls addLineMan. addLineMan builds the request
 * body from its arguments, the dropdown positions and the role stored in preferences. On a
 * successful reply the form is cleared, and updateLineUser turns the returned record into a map,
 * appends it to TempData.UserList and saves the whole list. The role string stored as "Type"
 * decides where the area comes from, whether the manager section shows, and which key the list is
 * saved under.
 */
package com.zalvovia.project.banglapayapp.operator;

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

public class OperatorLineUserAddActivity extends AppCompatActivity {

    //View Define
    Spinner spinner,spConnectionType,spBillType;
    CircularProgressView progressView;
    private EditText etUserName,etCustomerID,etHouseOwner,etMobileNo, etJoiningDate, etEmail,etBoxID;
    private EditText etBariNo,etBariRoad,etPost,etThana,etDistrict,etNidNo,etRefName,etReferMobile,etLineRate,etPreviousDeu;
    Button btnSubmit;
    ImageView ivProfilePhoto;

    /**
     * mYear, mMonth and mDay hold the date the picker opens on. They are set to today in onCreate
     * and again each time the joining date field is clicked, with the month zero-based as Calendar
     * returns it.
     */
    int mYear, mMonth, mDay,mHour,mMinute;

    List<String> areaList = new ArrayList<>();
    List<HashMap<String, String>> areaListMap = new ArrayList<>();
    /**
     * Area spinner entries: index 0 is the prompt entry added by LoadAreas, and index i+1 is the
     * name from TempData.areaListMap entry i. A spinner position minus one is therefore the map
     * index.
     */
    ArrayList<String>area=new ArrayList<>();
    EditText etJamanat;
    CheckBox chJamanat;
    RelativeLayout rlConnectionType,rlBillType;

    TextView txtNewCustomer;
    LinearLayout llForNewCustomer;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button; every other item goes to the
        // default handling.
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features are requested before setContentView, because the platform only accepts
        // them before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The layout has to be inflated before ViewInitialization looks up views, and those views
        // must exist before the dropdown loaders below fill them.
        setContentView(R.layout.line_ueser_add);
        //View Initialization
        ViewInitialization();

        // A stored value of "3" for feederType or billCollectionType shows the matching dropdown.
        // Any other value, including the "" that getPreference returns for a missing key, leaves
        // it hidden, and addLineMan then sends no parameter for it.
        if(getPreference("feederType").equalsIgnoreCase("3")){
            loadFeederTypeDropdown();
        }
        if(getPreference("billCollectionType").equalsIgnoreCase("3")){
            loadBillTypeDropdown();
        }

        // Collectors do not pick an area. Their spinner gets no adapter and is hidden, and
        // addLineMan sends the stored AreaID instead of a spinner choice.
        if (!getPreference("Type").equalsIgnoreCase("collector")){
            LoadAreas();
        }else {
            spinner.setVisibility(View.INVISIBLE);
        }
        //Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);



        // Submit runs the checks in order and stops at the first failure, showing a toast or
        // marking that field with an error and focusing it. Only when every check passes are the
        // duplicate test and the request run.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etUserName.getText().toString().trim();
                String father = etHouseOwner.getText().toString().trim();
                String customerId = etCustomerID.getText().toString().trim();
                String phone = etMobileNo.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String bariRoad = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String dist = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String refMobile = etReferMobile.getText().toString().trim();
                String LineRate = etLineRate.getText().toString().trim();
                String previousDue = etPreviousDeu.getText().toString().trim();


                // Position 0 is the prompt entry, so this demands a real area. A collector's
                // spinner has no adapter, so it reports AdapterView.INVALID_POSITION (-1) rather
                // than 0, and this check passes for collectors.
                if (spinner.getSelectedItemPosition()==0){
                    Toast.makeText(OperatorLineUserAddActivity.this, "\u098f\u09b0\u09bf\u09df\u09be \u09ac\u09be\u099b\u09be\u0987 \u0995\u09b0\u09c1\u09a8", Toast.LENGTH_SHORT).show();
                }else if (name.isEmpty()) {
                    etUserName.setError("নাম লিখুন");
                    etUserName.requestFocus();
                } else if (customerId.isEmpty()) {
                    etCustomerID.setError("গ্রাহক আইডি লিখুন");
                    etCustomerID.requestFocus();
                } else if (father.isEmpty()) {
                    etHouseOwner.setError("\u09ac\u09be\u09dc\u09c0\u0993\u09df\u09be\u09b2\u09be\u09b0 \u09a8\u09be\u09ae \u09b2\u09bf\u0996\u09c1\u09a8");
                    etHouseOwner.requestFocus();
                } else if (phone.length()>2 && phone.length()!=11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                } else if (LineRate.isEmpty()) {
                    etLineRate.setError("লাইন রেট(ফ্রী হলে শূন্য লিখুন)");
                    etLineRate.requestFocus();
               }else if (previousDue.isEmpty()) {
                    etPreviousDeu.setError("\u0986\u0997\u09c7\u09b0 \u09ac\u0995\u09c7\u09df\u09be (\u09a8\u09be \u09a5\u09be\u0995\u09b2\u09c7 \u09b6\u09c2\u09a8\u09cd\u09af \u09b2\u09bf\u0996\u09c1\u09a8)");
                    etPreviousDeu.requestFocus();
                } else {

                    // An empty phone is replaced by a fixed 11-digit value, so the request always
                    // carries a mobile number in the checked length.
                    if(phone.length()==0){
                        phone="01700000000";
                    }
                    if(bariNo.isEmpty()){
                        bariNo="";
                    }if(bariRoad.isEmpty()){
                        bariRoad="";
                    }if(post.isEmpty()){
                        post="";
                    }if(thana.isEmpty()){
                        thana="";
                    }if(dist.isEmpty()){
                        dist="";
                    }if(nidNo.isEmpty()){
                        nidNo="";
                    }if(refName.isEmpty()){
                        refName="";
                    }if(refMobile.isEmpty()){
                        refMobile="";
                    }
                    //Check Line User Duplicate
                    if (checkDuplicate(customerId)){
                        etCustomerID.setError("এই গ্রাহক আইডি ব্যবহার হচ্ছে!");
                        etCustomerID.requestFocus();
                    }else {
                        addLineMan(customerId, name, father, phone, bariNo,bariRoad,post,
                                thana,dist,nidNo,refName,refMobile, LineRate,previousDue);
                    }
                }
            }
        });
    }


    /**
     * Builds the area spinner from TempData.areaListMap, putting a prompt entry first so spinner
     * positions are shifted by one against the map. It appends to the area field rather than a
     * fresh list, so the positions only line up if it runs once per activity, as onCreate does.
     */
    private void LoadAreas() {
        area.add("\u098f\u09b0\u09bf\u09df\u09be");
        Log.e("AREa List",TempData.areaListMap.toString());
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            area.add(TempData.areaListMap.get(i).get("name"));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, area);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spinner.setAdapter(adapter);
    }

    /**
     * Fills the connection-type dropdown with two fixed entries. addLineMan maps position 0 to
     * connectionType "1" and position 1 to "2".
     */
    private void loadFeederTypeDropdown() {
        rlConnectionType.setVisibility(View.VISIBLE);

        ArrayList<String> feeder=new ArrayList<>();
        feeder.add("ডিশ");
        feeder.add("ইন্টারনেট");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, feeder);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spConnectionType.setAdapter(adapter);
    }
    /**
     * Fills the bill-type dropdown with two fixed entries. addLineMan maps position 0 to
     * billPayType "2" and position 1 to "1", the reverse of the connection-type numbering.
     */
    private void loadBillTypeDropdown() {
        rlBillType.setVisibility(View.VISIBLE);

        ArrayList<String> feeder=new ArrayList<>();
        feeder.add("পোস্টপেইড");
        feeder.add("প্রিপেইড");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, feeder);

        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown1);
        spBillType.setAdapter(adapter);
    }

    // Check Duplicate
    private boolean checkDuplicate(String customerId) {

        // Linear scan comparing IDs case-insensitively, so "ab12" matches a cached "AB12". It
        // returns true on the first match and false for an empty list. It reads each map's
        // customerID entry, which updateLineUser always puts.
        for (int i=0;i<TempData.UserList.size();i++){
            String customerID = TempData.UserList.get(i).get("customerID");
            if (customerID.equalsIgnoreCase(customerId)){
                return true;
            }
        }
        return false;
    }

    //ViewInitialization
    public void ViewInitialization(){
        // Looks up every view and underlines the new-customer label. It shows the manager-only
        // section for role "manager" and hides it for every other role. It also fills the joining
        // date with today, so the form can be submitted without opening the picker.
        spinner=findViewById(R.id.spinner);
        spConnectionType=findViewById(R.id.spConnectionType);
        spBillType=findViewById(R.id.spBillType);
        rlConnectionType=findViewById(R.id.rlConnectionType);
        rlBillType=findViewById(R.id.rlBillType);

        progressView=findViewById(R.id.progressView);
        etUserName=findViewById(R.id.etUserName);
        etCustomerID=findViewById(R.id.etCustomerID);
        etHouseOwner =findViewById(R.id.etFatherName);
        etMobileNo=findViewById(R.id.etMobileNo);
        etJoiningDate=findViewById(R.id.etJoiningDate);
        etEmail=findViewById(R.id.etEmail);
        etBoxID=findViewById(R.id.etBoxID);
        ivProfilePhoto=findViewById(R.id.ivProfilePhoto);
        btnSubmit=findViewById(R.id.btnSubmit);
        etBariNo=findViewById(R.id.etBariNo);
        etBariRoad=findViewById(R.id.etBariRoad);
        etPost=findViewById(R.id.etPost);
        etThana=findViewById(R.id.etThana);
        etDistrict=findViewById(R.id.etDistrict);
        etNidNo=findViewById(R.id.etNidNo);
        etRefName=findViewById(R.id.etRefName);
        etRefName=findViewById(R.id.etRefName);
        etReferMobile=findViewById(R.id.etReferMobile);
        etLineRate=findViewById(R.id.etLineRate);
        etPreviousDeu=findViewById(R.id.etPreviousDeu);
        etJamanat=findViewById(R.id.etJamanat);
        chJamanat=findViewById(R.id.chJamanat);

        txtNewCustomer=findViewById(R.id.txtNewCustomer);
        llForNewCustomer=findViewById(R.id.llForNewCustomer);

        txtNewCustomer.setPaintFlags(txtNewCustomer.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        // Only managers see this section; addLineMan likewise reads the security money field and
        // checkbox only when the role is manager.
        if (getPreference("Type").equalsIgnoreCase("manager")){
            llForNewCustomer.setVisibility(View.VISIBLE);
        }else {
            llForNewCustomer.setVisibility(View.GONE);
        }


        Date c = Calendar.getInstance().getTime();
        // This uses the same pattern and ASCII digits as the picker output, so activatedAt and
        // joinedDate have one text form whether the date was picked or left as today.
        SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String formattedDate = ft.format(c);
        etJoiningDate.setText(formattedDate);


        // Select Joining Date
        etJoiningDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get current date; the picker does not allow future dates
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // The dialog opens on mYear, mMonth and mDay, which were reset to today just
                // above.
                DatePickerDialog datePickerDialog= new DatePickerDialog(OperatorLineUserAddActivity.this,R.style.MyTimePickerDialogTheme,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int Year, int monthOfYear, int dayOfMonth) {
                        String day,month;
                        // DatePicker months are zero-based, so one is added, and both the day and
                        // the month are zero-padded to two digits. Example: monthOfYear 0 and
                        // dayOfMonth 7 give month "01" and day "07".
                        int MonthOfYear=monthOfYear+1;
                        day=""+dayOfMonth;
                        month=""+MonthOfYear;
                        if (dayOfMonth<10){
                            day="0"+dayOfMonth;
                        }
                        if (MonthOfYear<10){
                            month="0"+MonthOfYear;
                        }
                        //Date Format 2002-02-02
                        String date=Year+"-"+(month)+"-"+day;
                        etJoiningDate.setText(date);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                datePickerDialog.show();
            }
        });
    }

    /**
     * Sends the new customer as a POST to Url.addLineMan, with the stored token as the
     * Authorization header. The progress view replaces the submit button while the request is in
     * flight, so the button cannot be pressed again, and both callbacks bring it back. Only a
     * reply whose status is true shows the server's message, clears the form and records the
     * customer. A false status or an unparsable body leaves the form as typed and shows no
     * message.
     */
    public void addLineMan(final String customerId, final String name, final String father, final String phone,final String bariNo
            , final String bariRoad, final String post, final String thana, final String dist, final String nidNo,
                           final String refName,final String refMobile,final String lineRate,final String previousDue) {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation();
        btnSubmit.setVisibility(View.INVISIBLE);

        RequestQueue queue = Volley.newRequestQueue(this);
        String url = Url.addLineMan;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The button is restored before the body is parsed, so it comes back even when
                // parsing throws and the catch below swallows the error.
                Log.e("AddLineUsers:", response);
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean status = jsonObject.getBoolean("status");
                    if (status) {
                        String message = jsonObject.getString("msg");
                        Toast.makeText(OperatorLineUserAddActivity.this, message, Toast.LENGTH_SHORT).show();
                        ClearData();
                        // ClearData runs before updateLineUser, but updateLineUser works only from
                        // the response text, so the cleared fields do not affect what gets cached.
                        updateLineUser(response);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("Error.Response", error.toString());
                progressView.setVisibility(View.INVISIBLE);
                progressView.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Creating Map String Params.
                Log.e("AreaID",getPreference("AreaID"));
                String areaID="";


                if (getPreference("Type").equalsIgnoreCase("collector")){
                    areaID=getPreference("AreaID");
                }else {
                    // The spinner position minus one indexes the area map because of the prompt
                    // entry. Example: position 3 reads TempData.areaListMap index 2. Validation
                    // has already required a position of 1 or more for non-collectors.
                    areaID = TempData.areaListMap.get(spinner.getSelectedItemPosition()-1).get("id");
                }
                Map<String, String> params = new HashMap<>();
                params.put("assignedArea", areaID);
                params.put("name", name);
                params.put("customerID", customerId);
                params.put("houseOwnerName", father);
                // activatedAt and joinedDate are both filled from the same joining date field
                // text.
                params.put("activatedAt", etJoiningDate.getText().toString());
                params.put("mobile", phone);
                params.put("email", "");

                if (etBoxID.getText().length()>0){
                    params.put("boxID", etBoxID.getText().toString());
                }else {
                    params.put("boxID", "");
                }
                //-------Address---------
                params.put("house", bariNo);
                params.put("area", bariRoad);
                params.put("thana", thana);
                params.put("postalcode", post);
                params.put("district", dist);
                params.put("referenceName", refName);
                params.put("referenceMobile", refMobile);
                params.put("nidNUmber", nidNo);
                params.put("proficePic", "");
                params.put("monthlyBill", lineRate);
                params.put("dueAmount", previousDue);
                params.put("joinedDate", etJoiningDate.getText().toString());

                // connectionType and billPayType are only sent under the same preference
                // conditions that made their dropdowns visible in onCreate.
                if(getPreference("feederType").equalsIgnoreCase("3")){
                    if(spConnectionType.getSelectedItemPosition()==0){
                        params.put("connectionType", "1");
                    }else {
                        params.put("connectionType", "2");
                    }
                }
                if(getPreference("billCollectionType").equalsIgnoreCase("3")){
                    if(spBillType.getSelectedItemPosition()==0){
                        params.put("billPayType", "2");
                    }else {
                        params.put("billPayType", "1");
                    }
                }

                Log.e("LoginType",getPreference("Type")+"...........");

                // For a manager who entered security money, that amount is sent, and status is "2"
                // if the checkbox is ticked or "1" if not. In every other case status is "2" and
                // no securityMoney is sent.
                if (getPreference("Type").equalsIgnoreCase("manager")) {

                    if (etJamanat.getText().toString().length()>0) {
                        params.put("securityMoney", etJamanat.getText().toString());
                        params.put("status", chJamanat.isChecked() ? "2" : "1");
                    }else {
                        params.put("status", "2");
                    }
                }else {
                    params.put("status", "2");
                }

                Log.e("PassData",params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // The stored token is sent as is; if none was saved, getPreference gives "" and
                // the header is empty.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // 30-second timeout with no retries, so a timeout goes straight to the error listener
        // instead of re-sending the POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0, // maxNumRetries = 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the String request to the queue
        queue.add(stringRequest);
    }

    /**
     * Converts the "data" object of a successful reply into a string map, appends it to
     * TempData.UserList and saves the whole list. Fields read with plain getString must be
     * present: _id, customerID, name, status, currentMonthBS, assignedArea, monthlyBill and
     * nextBill. If any is missing, the JSONException is caught here and the customer is neither
     * added nor saved. billStatus, houseOwnerName, mobile, joinedDate and address fall back to "",
     * while connectionType and billPayType are simply left out when absent.
     */
    public void updateLineUser(String res){
        try {
            JSONObject lineUserObject = new JSONObject(res).getJSONObject("data");
            HashMap<String, String> map = new HashMap<>();

            map.put("id", lineUserObject.getString("_id"));
            map.put("customerID", lineUserObject.getString("customerID"));
            map.put("name", lineUserObject.getString("name"));
            map.put("status", lineUserObject.getString("status"));
            map.put("currentMonthBS", lineUserObject.getString("currentMonthBS"));
            Log.e("currentMonthBS",lineUserObject.getString("currentMonthBS"));

            if (lineUserObject.has("connectionType")){
                map.put("connectionType", lineUserObject.getString("connectionType"));
            }
            if (lineUserObject.has("billPayType")){
                map.put("billPayType", lineUserObject.getString("billPayType"));
            }
            if (lineUserObject.has("billStatus")){
                // billStatus is kept as JSON text only when it is an object; a JSON null or any
                // other type is stored as "".
                if (lineUserObject.get("billStatus") instanceof JSONObject){
                    map.put("billStatus", lineUserObject.getJSONObject("billStatus").toString());
                }else {
                    map.put("billStatus", "");
                }
            }else {
                map.put("billStatus", "");
            }

            if (lineUserObject.has("houseOwnerName")){
                map.put("houseOwnerName", lineUserObject.getString("houseOwnerName"));
            }else {
                map.put("houseOwnerName", "");
            }

            if (lineUserObject.has("mobile")){
                map.put("mobile", lineUserObject.getString("mobile"));
            }else {
                map.put("mobile", "");
            }

            map.put("area_id", lineUserObject.getString("assignedArea"));
            map.put("monthlyBill", lineUserObject.getString("monthlyBill"));
            map.put("nextBill", lineUserObject.getString("nextBill"));

            // The server's joinedDate is preferred and activatedAt is the fallback. Both go
            // through utcToLocal, so a stored value is "yyyy-MM-dd" or "".
            if (lineUserObject.has("joinedDate")){
                map.put("joinedDate", utcToLocal(lineUserObject.getString("joinedDate")));
            }else if (lineUserObject.has("activatedAt")){
                map.put("joinedDate", utcToLocal(lineUserObject.getString("activatedAt")));
            }else {
                map.put("joinedDate", "");
            }

            if (lineUserObject.has("address")){
                // The address object is stored as its JSON text. If address is present but not an
                // object, getJSONObject throws and the whole add is abandoned through the catch
                // below.
                map.put("address", lineUserObject.getJSONObject("address").toString());
            }else {
                map.put("address", "");
            }

            TempData.UserList.add(map);
            // The full list is saved under a role-specific key: ManagerUserList for managers and
            // FeederUserList for every other role.
            if (getPreference("Type").equalsIgnoreCase("manager")){
                saveArrayList(TempData.UserList, "ManagerUserList");
            }else {
                saveArrayList(TempData.UserList, "FeederUserList");
            }

            Log.e("LineUserSizeAfterEdit",  TempData.UserList.size()+"");


        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Empties the customer text fields after a successful save so the next customer can be
     * entered, and moves focus to the name field. The joining date, box ID, security money,
     * checkbox and dropdown selections keep their values for the next entry.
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
     * Serializes the entire list with Gson into one JSON string under the given key. apply updates
     * the in-memory preferences at once and writes to disk in the background.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list,String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        String json = gson.toJson(list);

        editor.putString(key, json);
        editor.apply();
    }

    /**
     * Encodes the profile image as Base64 PNG text, which requires the ImageView to hold a
     * BitmapDrawable. PNG is lossless, so the quality value 90 has no effect, and Base64.DEFAULT
     * output includes line breaks.
     */
    public String GetBase64() {
        Bitmap btm = ((BitmapDrawable) ivProfilePhoto .getDrawable()).getBitmap();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        btm.compress(Bitmap.CompressFormat.PNG, 90, bos);
        byte[] bb = bos.toByteArray();
        System.out.println("byte array:" + bb);
        String encodedImage =Base64.encodeToString(bb, Base64.DEFAULT);
        return encodedImage;
    }


    /**
     * Parses a server timestamp in the exact pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' as UTC and
     * returns its calendar date in Asia/Dhaka, which is UTC+6. Example: 20:30 UTC is 02:30 the
     * next day in Dhaka, so the returned date is one day after the UTC date. Any other shape, such
     * as one without milliseconds, throws ParseException and yields "".
     */
    public String utcToLocal(String inputStart){
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        String mResponse;
        try {
            Date inputDate = simpleDate.parse(inputStart);

            SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            dateFormatLocal.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            mResponse = dateFormatLocal.format(inputDate);
        }catch (ParseException e){
            e.printStackTrace();
            mResponse = "";
        }

        return mResponse;
    }



    /**
     * Stores one string in the default preferences. commit writes synchronously before returning,
     * unlike the apply used in saveArrayList.
     */
    public void savePreference(String key, String value){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    /**
     * Returns "" when the key is absent, so the equalsIgnoreCase calls on its result throughout
     * this class never receive null from it.
     */
    public String getPreference(String key){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(key, "");
    }
}
