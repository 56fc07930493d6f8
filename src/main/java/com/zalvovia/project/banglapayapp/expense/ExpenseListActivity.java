/*
 * Shows the current month's expenses in a list with a total, filtered by a day spinner and a staff
 * spinner. On creation it fetches staff from the server, and only when that succeeds does it fetch
 * expenses, so the staff list is filled before the day spinner and both filter listeners are set
 * up. Parsed expenses live in the shared TempData.khoroch list. Each spinner change copies the
 * matching rows into filter and rebinds the list and total. The action bar spinner lists expense
 * purposes kept in preferences, and TempData flags set by the add screens make onResume rebuild
 * the menu or reload the expenses.
 */
package com.zalvovia.project.banglapayapp.expense;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpenseListActivity extends AppCompatActivity {

    CircularProgressView progressView;
    Spinner spinner,spDay,spStaff;
    /**
     * Rows matching the current spinner choices; every expenceFilter call clears and refills it,
     * and it is bound to the list whenever either spinner is off position 0.
     */
    ArrayList<HashMap<String, String>> filter =new ArrayList();
    /**
     * Day spinner entries: a leading label at position 0, then "yyyy-MM-dd" strings starting with
     * today and going back.
     */
    ArrayList<String> date = new ArrayList<>();
    /**
     * Staff maps with "id" and "name"; entry i lines up with staff spinner position i+1, because
     * staffName begins with a label entry.
     */
    ArrayList<HashMap<String,String>> staff= new ArrayList<>();
    ArrayList<String> staffName= new ArrayList<>();
    ArrayList<HashMap<String,String>> khat= new ArrayList<>();
    ArrayList<String> khatName= new ArrayList<>();
    /**
     * Scratch list for the itemised amounts of one expense; ExpenceList clears and refills it for
     * each row whose purposeName holds JSON.
     */
    ArrayList<HashMap<String,String>> DetailKhoroch= new ArrayList<>();
    ExpenceAdapter adapter;
    int sum=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.list_khoroch);
        progressView=findViewById(R.id.progressView);
        spDay=findViewById(R.id.spDay);
        spStaff=findViewById(R.id.spStaff);

        // A new list loads once below, whichever screen added an expense before it.
        TempData.ExpencesAdded = false;
        GetStaff();

    }

    @Override
    protected void onResume() {

        /**
         * when a new purpose was added, run invalidateOptionsMenu()
         * to refresh options menu
         */
        if (TempData.KhatAdded == true){
            // Rebuilding the menu runs onCreateOptionsMenu again, which rereads the purposes from
            // preferences so a newly added purpose appears.
            invalidateOptionsMenu();
            TempData.KhatAdded = false;
        }

        if (TempData.ExpencesAdded){
            TempData.ExpencesAdded = false;
            // refresh data from server
            ExpenceList();
        }

        super.onResume();
    }

    /**
     * Runs only after expenses load, because the listeners it sets call expenceFilter, which reads
     * TempData.khoroch and the staff list. For a current day of 15 the loop adds 15 dates, today
     * back to the 1st, so with the label the spinner has 16 entries.
     */
    private void DateSpinner() {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DATE);
        date.clear();
        date.add("চলতি মাস");
        // Counting down from today covers only days of the current month, matching the month
        // filter in ExpenceList.
        for (int i= 0; i < currentDay; i++){
            date.add(getDateDaysAgo(i));
        }
        ArrayAdapter<String> ad = new ArrayAdapter<String>(
                ExpenseListActivity.this, R.layout.spinner_text, date);
        ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDay.setAdapter(ad);
        spDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expenceFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spStaff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                expenceFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Picks one of four cases from whether each spinner is on its label entry at position 0, then
     * binds a new adapter and recomputes the total. Only one case matches for any pair of
     * positions.
     */
    public void expenceFilter(){

        Log.e("Khoroch",TempData.khoroch.toString());
        filter.clear();
        // With neither filter set, the full monthly list is shown directly and filter stays empty.
        if (spDay.getSelectedItemPosition() ==0 && spStaff.getSelectedItemPosition() ==0){
            adapter =new ExpenceAdapter(TempData.khoroch, ExpenseListActivity.this);
            ListView lv =  findViewById(R.id.listView);
            lv.setAdapter(adapter);
            showTotal(TempData.khoroch);
        }

        if(spDay.getSelectedItemPosition() !=0 && spStaff.getSelectedItemPosition() ==0){
            for(int i=0; i< TempData.khoroch.size();i++){
                // Stored dates look like "yyyy-MM-dd HH:mm a", so a substring match against the
                // chosen "yyyy-MM-dd" keeps every expense from that day.
                if (TempData.khoroch.get(i).get("date").contains(spDay.getSelectedItem().toString())) {
                    filter.add(TempData.khoroch.get(i));
                }
            }

            adapter =new ExpenceAdapter(filter, ExpenseListActivity.this);
            ListView lv =  findViewById(R.id.listView);
            lv.setAdapter(adapter);

            showTotal(filter);
        }

        if (spDay.getSelectedItemPosition() ==0 && spStaff.getSelectedItemPosition() !=0){
            for(int i=0; i< TempData.khoroch.size();i++) {

                // Subtracting one skips the label entry: spinner position 3 reads staff.get(2).
                // Rows are matched on staffID, compared with case ignored.
                if (TempData.khoroch.get(i).get("staffID").equalsIgnoreCase(
                        staff.get(spStaff.getSelectedItemPosition() - 1).get("id"))) {
                    filter.add(TempData.khoroch.get(i));
                }
            }
            adapter =new ExpenceAdapter(filter, ExpenseListActivity.this);
            ListView lv =  findViewById(R.id.listView);
            lv.setAdapter(adapter);

            showTotal(filter);
        }

        // Both conditions must hold, so this is the day match of one case combined with the staff
        // match of the other.
        if (spDay.getSelectedItemPosition() !=0 && spStaff.getSelectedItemPosition() !=0){
            for(int i=0; i< TempData.khoroch.size();i++) {
                if (TempData.khoroch.get(i).get("staffID").equalsIgnoreCase(
                        staff.get(spStaff.getSelectedItemPosition()-1).get("id")) &&
                        TempData.khoroch.get(i).get("date").contains(spDay.getSelectedItem().toString())){
                    filter.add(TempData.khoroch.get(i));
                }

            }
            adapter =new ExpenceAdapter(filter, ExpenseListActivity.this);
            ListView lv =  findViewById(R.id.listView);
            lv.setAdapter(adapter);

            showTotal(filter);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow enabled in onCreate acts the same as the back button.
        onBackPressed();
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The "Type" preference chooses the menu resource. Any value other than "manager",
        // including an empty one, gets the admin menu.
        if (getPreference("Type").equalsIgnoreCase("manager")) {
            getMenuInflater().inflate(R.menu.expense_manager,menu);
        }else {
            getMenuInflater().inflate(R.menu.expense_admin,menu);
        }
        MenuItem item = menu.findItem(R.id.menu_spinner);
        // Both menu resources must contain a menu_spinner item with a Spinner action view, or the
        // calls below have nothing to act on.
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        spinner.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                300, ViewGroup.LayoutParams.MATCH_PARENT));
        khat.clear();
        khatName.clear();
        khatName.add("খরচের খাত");
        try {
            // Purposes come from a JSON array saved in preferences. If parsing fails, the list
            // keeps only the label and the add entry, because the exception is swallowed.
            JSONArray purposes = new JSONArray(getPreference("expenditurePurposes"));

            for (int j = 0; j < purposes.length(); j++) {
                JSONObject purposeObject = purposes.getJSONObject(j);
                HashMap<String, String> temp = new HashMap<String, String>();

                temp.put("id", purposeObject.getString("_id"));
                temp.put("purposeName", purposeObject.getString("purposeName"));

                khat.add(temp);
                khatName.add(purposeObject.getString("purposeName"));
            }
        } catch(Exception e){}

        // Always the last entry; the listener below compares positions against khatName.size()-1
        // to detect it.
        khatName.add("নতুন খরচের খাত");
        ArrayAdapter<String> ad = new ArrayAdapter<String>(
                this, R.layout.spinner_text_actionbar, khatName);
        ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinner.setAdapter(ad);
        // The starting selection comes from TempData.dueUserAreaPos rather than from anything set
        // on this screen.
        spinner.setSelection(TempData.dueUserAreaPos);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // last entry opens the screen for adding a new purpose
                if (position == khatName.size()-1){
                    Intent add = new Intent(ExpenseListActivity.this, PurposeAddActivity.class);
                    startActivity(add);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Opens the add screen; coming back with TempData.ExpencesAdded set makes onResume reload
        // the list.
        if (item.getItemId() == R.id.add) {
            Intent add = new Intent(ExpenseListActivity.this, ExpenseAddActivity.class);
            startActivity(add);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds up the "amount" value of every row in the given list and writes it to the total label.
     * An empty list shows zero.
     */
    public void showTotal(ArrayList<HashMap<String, String>>list){
        TextView tvTotal =findViewById(R.id.txtTotal);
        Log.e("TwoZero", list.toString());
        int sum=0;
        for (int i = 0; i< list.size();i++){
            // Each amount must be a whole-number string, or Integer.parseInt throws
            // NumberFormatException.
            sum+=Integer.parseInt(list.get(i).get("amount"));
        }
        tvTotal.setText("মোটঃ " + sum + " টাকা");
    }

    /**
     * Resets the staff lists to just the label entry, then requests the staff from the server. The
     * response supplies the staff spinner and then starts ExpenceList, so expenses are only
     * fetched after staff parse without error.
     */
    public void GetStaff() {
        staff.clear();
        staffName.clear();
        staffName.add("সকল কর্মচারী");

        String url = Url.GetStaff;

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                progressView.setVisibility(View.INVISIBLE);

                try {
                    JSONObject object= new JSONObject(response);
                    // Expects staff under data.staffs, each with "_id" and "name"; a missing key
                    // ends parsing through JSONException, and expenses are then never requested.
                    JSONObject Jobject=object.getJSONObject("data");
                    JSONArray Jarray = Jobject.getJSONArray("staffs");

                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object1 = Jarray.getJSONObject(i);

                        HashMap<String, String> temp = new HashMap<String, String>();
                        temp.put("id", object1.getString("_id"));
                        temp.put("name", object1.getString("name"));

                        staffName.add(object1.getString("name"));
                        staff.add(temp);
                    }

                    // add staff name on spinner
                    ArrayAdapter<String> ad = new ArrayAdapter<String>(
                            ExpenseListActivity.this, R.layout.spinner_text, staffName);
                    ad.setDropDownViewResource(R.layout.simple_spinner_dropdown);
                    spStaff.setAdapter(ad);


                    // Chained here so spStaff already has its adapter when DateSpinner attaches
                    // listeners that index into staff.
                    ExpenceList();

                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the progress view stays as it was and no expense request is made.
                Log.d("Error.Response", "error");

            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The saved token is sent as is. With no token stored, getPreference gives an
                // empty header value.
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        // Waits 30 seconds with no retries, so one failed attempt goes straight to the error
        // listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Empties the shared list at once and shows the progress view, then fills the list from the
     * response. It keeps only expenses whose local date falls in the current month, binds the
     * list, builds the day spinner and shows the total.
     */
    public void ExpenceList() {

        TempData.khoroch.clear();
        progressView.setVisibility(View.VISIBLE);
        String url = Url.GetExpences;

        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ExpenceResponse", response);
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject object= new JSONObject(response);

                    JSONArray Jarray = object.getJSONArray("data");
                    Date date = Calendar.getInstance().getTime();
                    SimpleDateFormat simpl = new SimpleDateFormat("yyyy-MM");
                    // Current month in the device's default zone, matched as a substring of each
                    // converted timestamp.
                    String yearMonth= simpl.format(date);
                    for (int i = 0; i < Jarray.length(); i++) {
                        JSONObject object1 = Jarray.getJSONObject(i);
                        // only expenses of the current month are listed
                        if (utcToLocal(object1.getString("createdAt")).contains(yearMonth)){
                            HashMap<String, String> temp = new HashMap<String, String>();
                            temp.put("id", object1.getString("_id"));
                            temp.put("staffName", object1.getString("staffName"));
                            temp.put("purposeName", object1.getString("purposeName"));
                            temp.put("staffID", object1.getString("staffID"));
                            temp.put("purposeID", object1.getString("purposeID"));
                            temp.put("amount", object1.getString("amount"));
                            temp.put("date", utcToLocal(object1.getString("createdAt")));
                            if (!isJSONValid(object1.getString("purposeName"))){
                                temp.put("purposeName", object1.getString("purposeName"));
                            }
                            else{
                                // purposeName holds a title with itemised amounts
                                DetailKhoroch.clear();
                                // Only the first key is used as the title. For
                                // {"Food":[{"item":"rice","amount":"200"},{"item":"oil","amount":"150"}]}
                                // the list prints as [{rice=200}, {oil=150}], and the replacements
                                // below turn it into "Food(rice=200, oil=150)".
                                JSONObject expenceObj= new JSONObject(object1.getString("purposeName"));
                                String ExpenseTitle=expenceObj.keys().next();
                                temp.put("purposeName", ExpenseTitle);
                                JSONArray jsarray= expenceObj.getJSONArray(ExpenseTitle);
                                for(int k=0; k<jsarray.length();k++){
                                    JSONObject JO= jsarray.getJSONObject(k);
                                    HashMap<String, String> hmap= new HashMap<>();
                                    hmap.put(JO.getString("item"),JO.getString("amount"));
                                    DetailKhoroch.add(hmap);
                                }
                                String ExpenseDetail=ExpenseTitle+DetailKhoroch.toString();
                                ExpenseDetail=ExpenseDetail.replace("[","(");
                                ExpenseDetail=ExpenseDetail.replace("]",")");
                                ExpenseDetail=ExpenseDetail.replace("{","");
                                ExpenseDetail=ExpenseDetail.replace("}","");
                                temp.put("purposeName", ExpenseDetail);

                            }

                            TempData.khoroch.add(temp);
                        }
                    }

                    Log.e("khroch",TempData.khoroch.toString());
                    // Shows the full month before any filter runs. The DateSpinner listeners may
                    // then rebind the list through expenceFilter.
                    adapter =new ExpenceAdapter(TempData.khoroch, ExpenseListActivity.this);
                    ListView lv =  findViewById(R.id.listView);
                    lv.setAdapter(adapter);
                    DateSpinner();
                    showTotal(TempData.khoroch);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");
                progressView.setVisibility(View.INVISIBLE);
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }


    /**
     * Returns true if the text parses as either a JSON object or a JSON array, and false only when
     * both attempts throw.
     */
    public boolean isJSONValid(String test) {
        try {
            JSONObject jsonObject = new JSONObject(test);
        } catch (JSONException ex) {
            try {
                JSONArray jsonArray = new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    // converts a UTC timestamp to Dhaka local time, "" if it can't be parsed
    public String utcToLocal(String expenceDate) {
        // Reads only up to the seconds. Parse uses a prefix of the text, so trailing parts such as
        // milliseconds or a zone suffix are ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date value = null;
        try {
            value = formatter.parse(expenceDate);
            // Mixes 24-hour HH with an AM/PM marker, so the output reads like "14:30 PM"; the day
            // filter relies only on the leading "yyyy-MM-dd".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
            simpleDateFormat.setTimeZone (TimeZone.getTimeZone("Asia/Dhaka"));
            return simpleDateFormat.format(value);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

    }
    /**
     * Gives the date the given number of days before today: 0 gives today and 1 gives yesterday,
     * both as "yyyy-MM-dd".
     */
    private String getDateDaysAgo(int value) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1*value);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Writes one string to the default shared preferences with commit, which saves synchronously
     * before returning.
     */
    public void savePreference(String key,String value) {
        SharedPreferences sp = PreferenceManager.
                getDefaultSharedPreferences(ExpenseListActivity.this);
        SharedPreferences.Editor editor;
        editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the same default shared preferences that savePreference writes, returning an
     * empty string when the key is absent.
     */
    public String getPreference(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getString(key, "");
    }

}
