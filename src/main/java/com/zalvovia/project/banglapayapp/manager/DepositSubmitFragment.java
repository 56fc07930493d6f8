/*
 * Shows a manager's current-month money position and lets them submit a deposit against it. When
 * the view is created, the bill year and month are derived from preferences. Security amounts and
 * user payments are then summed from the shared TempData lists. Next, a chain of authenticated
 * GETs runs: collectors' accepted deposits, then the manager's own deposits, then LoadBillHistory
 * redraws the summary and the deposit list. An expenses GET runs alongside the chain and subtracts
 * its total from the balance. The current month is the device clock's yyyy-MM, and the manager's
 * deposit status decides whether the amount input is shown at all.
 */
package com.zalvovia.project.banglapayapp.manager;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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
import com.zalvovia.project.banglapayapp.admin.AdapterForBillReceived;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositSubmitFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    View view;
    Button btnSubmit;
    EditText etArea, etAmount;
    String managerId = "", managerName = "";
    TextView txtTotalCollection, txtSubCollection, txtTotalDeposit, txtTotalKhoroch, txtBalance, txtDue, txtMessage;
    ListView listView1;
    List<HashMap<String, String>> areaListMap = new ArrayList<>();
    CircularProgressView progress_view;
    int totalDue;
    /**
     * Running sums, each filled by a different step: totalcollectionFromUser by TotalCollection,
     * totaJamanat by ParseJamanat, totalCollectionFromCollector by the collectors callback, and
     * totalDeposit by depositToFeeder. balance is derived in LoadBillHistory and lowered again by
     * ExpenceList. None of these is reset before being added to, so they start from zero only on a
     * fresh instance.
     */
    int totalCollectionFromCollector = 0, totalcollectionFromUser = 0, totaJamanat = 0, totalDeposit = 0, balance = 0;
    /**
     * Set by CollectionType from preferences and compared as strings in getPaidAmount, so they
     * hold the plain integer form, e.g. "4" rather than "04".
     */
    String billYear, billMonth;
    LinearLayout llTop;

    private OnFragmentInteractionListener mListener;

    public DepositSubmitFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment; onCreate reads them back from there.
     */
    public static DepositSubmitFragment newInstance(String param1, String param2) {
        DepositSubmitFragment fragment = new DepositSubmitFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.manager_deposit, container, false);

        txtTotalCollection = view.findViewById(R.id.txtTotalCollection);
        txtSubCollection = view.findViewById(R.id.txtSubCollection);
        txtTotalDeposit = view.findViewById(R.id.txtTotalDeposit);
        txtTotalKhoroch = view.findViewById(R.id.txtTotalKhoroch);
        txtBalance = view.findViewById(R.id.txtBalance);
        txtDue = view.findViewById(R.id.txtDue);
        progress_view = view.findViewById(R.id.progress_view);
        etAmount = view.findViewById(R.id.etAmount);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        txtMessage = view.findViewById(R.id.txtMessage);
        llTop = view.findViewById(R.id.llTop);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(etAmount.getText().toString().isEmpty())
                {
                    etAmount.requestFocus();
                    etAmount.setError("ইনপুট দেখুন");
                }
                // Read as a long: more digits than that holds are more than any balance.
                else if(etAmount.getText().length() > 18 || Long.parseLong(etAmount.getText().toString()) > balance)
                {
                    // The toast shows the current balance as the ceiling. Until the deposit
                    // responses arrive, balance may still be zero or negative, so any positive
                    // amount is refused at that point.
                    etAmount.requestFocus();
                    etAmount.setError("সঠিক এমাউন্ট লিখুন");
                    Toast.makeText(getActivity(), balance+"  টাকার বেশী জমা দেয়া সম্ভব না!",
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Hidden while the POST is in flight so a second tap cannot submit again. A
                    // refusal or an error shows it again. On success the whole llTop is hidden instead.
                    btnSubmit.setVisibility(View.INVISIBLE);
                    BillDepositPay();
                }
            }
        });

        // CollectionType, totalJamanat and the first half of TotalCollection run synchronously, in
        // this order. The collectors-then-manager chain and the expenses request can answer in
        // either order, and the balance comes out the same either way. LoadBillHistory recomputes
        // it from all sums, including any khoroch already added. ExpenceList subtracts only its
        // own total from whatever balance is current.
        CollectionType();
        totalJamanat();
        TotalCollection();
        ExpenceList();

        return view;
    }

    /**
     * Redraws the list and the summary from the accumulated fields. Worked numbers: user 5000 (of
     * which security 800), collector 3000, deposits 6000 and expenses 500 give collection 8000,
     * customer 4200, and balance 3000+5000-6000-500 = 1500. It is reached from depositToFeeder
     * and, after a submit, from DepositHistory, which changes only the list and not the sums.
     */
    private void LoadBillHistory()
    {
        listView1 = view.findViewById(R.id.listView1);
        // Organize reorders TempData.COLLECTOR_DEPOSIT itself, so the adapter gets the shared list
        // with pending deposits moved to the front.
        listView1.setAdapter(new AdapterForBillReceived(Organize(TempData.COLLECTOR_DEPOSIT), getActivity()));

        txtTotalCollection.setText("কালেকশনঃ "+(totalcollectionFromUser+totalCollectionFromCollector)+" টাকা");
        // Security amounts are counted inside totalcollectionFromUser, so they are split out here
        // for display only; the balance below still uses the full user total.
        int customerAmount = totalcollectionFromUser-totaJamanat;
        txtSubCollection.setText("(কালেক্টরঃ "+totalCollectionFromCollector+" টাকা, গ্রাহকঃ "+customerAmount+" টাকা, জামানতঃ "+totaJamanat+" টাকা)");
        txtTotalDeposit.setText("ডিপোজিটঃ "+String.valueOf(totalDeposit)+" টাকা");
        balance = totalCollectionFromCollector+totalcollectionFromUser-totalDeposit;
        balance = balance - khoroch;
        txtBalance.setText("ব্যালেন্সঃ "+String.valueOf(balance)+" টাকা");

    }


    /**
     * Moves every PENDING entry to the front in place and returns the same list. For [A accepted,
     * P1, P2]: at i=1, P1 is inserted at 0 and its old copy, now at i+1, is removed, giving [P1,
     * A, P2]. At i=2, P2 goes to the front, giving [P2, P1, A]. Pending entries therefore end up
     * in reverse order, and every entry must carry a status value.
     */
    private List<HashMap<String, String>> Organize(List<HashMap<String, String>> maplist) {
        for(int i=0;i<maplist.size();i++)
        {
            if(maplist.get(i).get("status").equalsIgnoreCase("PENDING"))
            {
                maplist.add(0,maplist.get(i));
                maplist.remove(i+1);
                Log.e("Log","Reverse");
            }
        }
        return maplist;
    }


    /**
     * Takes the body of a successful deposit POST, which is expected to hold data.deposits just as
     * the manager GET does. It rebuilds TempData.COLLECTOR_DEPOSIT with this month's entries and
     * then redraws. Because the list is cleared before parsing, a body whose status is not true,
     * or that lacks a key, leaves the shared list empty and skips the redraw.
     */
    public void DepositHistory(String response) {
        TempData.COLLECTOR_DEPOSIT.clear();
        try {

            JSONObject object = new JSONObject(response);
            boolean status = object.getBoolean("status");
            if (status) {
                JSONObject jsonObject = object.getJSONObject("data");
                JSONArray jsonArray_ = jsonObject.getJSONArray("deposits");
                for (int k = 0; k < jsonArray_.length(); k++) {
                    JSONObject depositsJsonObject = jsonArray_.getJSONObject(k);
                    String dateTime = depositsJsonObject.getString("depositedAt");
                    // Keeps only the yyyy-MM prefix of the server timestamp for the month
                    // comparison; unlike expenses, this time is not shifted into a local zone
                    // first.
                    dateTime = dateTime.substring(0, 7);
                    Log.e("dateTime", dateTime);

                    Calendar calendar = Calendar.getInstance();
                    Date todayDate = calendar.getTime();

                    // Locale.US keeps the formatted month in ASCII digits, so it can match the
                    // server's timestamp prefix whatever the device locale is.
                    String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);
                    Log.e("yearMonth", yearMonth);
                    if(dateTime.equalsIgnoreCase(yearMonth))
                    {
                        HashMap<String, String> Data = new HashMap<String, String>();
                        Data.put("due", depositsJsonObject.getString("due"));
                        Data.put("status", depositsJsonObject.getString("status"));
                        Data.put("depositedAt", depositsJsonObject.getString("depositedAt"));
                        Data.put("depositID", depositsJsonObject.getString("_id"));
                        Data.put("amount", depositsJsonObject.getString("amount"));
                        Data.put("billCollection", depositsJsonObject.getString("billCollection"));

                        TempData.COLLECTOR_DEPOSIT.add(Data);
                    }
                }
                LoadBillHistory();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the typed amount with the stored token. A true status hides the progress view and the
     * whole llTop input area, shows the server's msg, and passes the same body to DepositHistory.
     * A false status or an unparseable body goes to submitFailed. A network or HTTP error restores
     * the button and logs the status and body, but shows the user no message.
     */
    public void BillDepositPay() {
        progress_view.setVisibility(View.VISIBLE);
        progress_view.startAnimation();
        //Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = Url.mPayDeposit;
        // Request a string response from provided URL.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("DepositReceiveResponse", response);
                try {
                    JSONObject object = new JSONObject(response);
                    boolean status = object.getBoolean("status");
                    if (status) {
                        progress_view.setVisibility(View.GONE);
                        progress_view.stopAnimation();
                        llTop.setVisibility(View.INVISIBLE);
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        DepositHistory(response);
                    } else {
                        submitFailed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    submitFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
                progress_view.setVisibility(View.INVISIBLE);
                progress_view.stopAnimation();
                btnSubmit.setVisibility(View.VISIBLE);
                // With no network response, as on a timeout or no connection, there is no status
                // or body to log, so the handler stops once the button is back.
                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting the deposit amount
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the amount is read from the
                // field at send time, after the click handler has checked it.
                params.put("amount", etAmount.getText().toString());

                Log.e("RequestBody", params.toString());


                return params;
            }

            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The stored Token preference is sent as the whole header value, with no scheme
                // prefix; when no token is stored, an empty string is sent.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy above gives a 30-second timeout and zero retries, so Volley does not
        // resend a deposit POST on its own after a timeout.
        queue.add(request);
    }

    /** A refused or unreadable deposit answer: says so and gives the submit button back. */
    private void submitFailed() {
        Toast.makeText(getActivity(), "Something wrong!", Toast.LENGTH_SHORT).show();
        progress_view.setVisibility(View.INVISIBLE);
        progress_view.stopAnimation();
        btnSubmit.setVisibility(View.VISIBLE);
    }

    /**
     * Precondition: the currentYear and currentMonth preferences hold integers; getPreference
     * returns an empty string when a key is absent, and parseInt throws NumberFormatException on
     * it. Months are zero-based here. With type "2", month 0 of year Y becomes month "11" of Y-1,
     * and month 5 becomes "4". Any other type keeps the preference values unchanged.
     */
    private void CollectionType() {
        int currentYear = Integer.parseInt(getPreference("currentYear"));
        int currentMonth = Integer.parseInt(getPreference("currentMonth"));

        billYear = String.valueOf(currentYear);
        billMonth = String.valueOf(currentMonth);

        // Collection type "2" bills the previous month
        if (getPreference("billCollectionType").equalsIgnoreCase("2")) {

            if (currentMonth == 0) {
                currentYear = currentYear - 1;
                billYear = String.valueOf(currentYear);
                billMonth = "11";
            } else {
                billYear = String.valueOf(currentYear);
                currentMonth = currentMonth - 1;
                billMonth = String.valueOf(currentMonth);
            }
        }
    }


    /**
     * Adds the current-month security amounts of unpaid users to totaJamanat. A user qualifies
     * when currentMonthBS is UNPAID and the billStatus text both mentions SECURITY and contains
     * the device yyyy-MM. That text is then read as a JSON object whose values are comma-separated
     * entries, and each entry containing the month is passed to ParseJamanat. A billStatus that
     * fails to parse is logged and that user is skipped, and the loop goes on.
     */
    public void totalJamanat() {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            Date todayDate = calendar.getTime();
            String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);

            if (TempData.UserList.get(i).get("currentMonthBS").equalsIgnoreCase("UNPAID")) {
                try {
                    if (TempData.UserList.get(i).get("billStatus").length() > 0
                            && TempData.UserList.get(i).get("billStatus").contains("SECURITY")
                            && TempData.UserList.get(i).get("billStatus").contains(yearMonth)) {
                        JSONObject jsonObject = new JSONObject(TempData.UserList.get(i).get("billStatus"));
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = (String) iterator.next();
                            String value = jsonObject.getString(key);
                            // Splits on commas together with any whitespace around them, so "a ,
                            // b" yields "a" and "b".
                            String[] split_arr = value.split("\\s*,\\s*");
                            for (int j = 0; j < split_arr.length; j++) {
                                if (split_arr[j].contains(yearMonth)) {
                                    ParseJamanat(split_arr[j]);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Entries containing SYSTEM are ignored. Any other entry needs at least four underscores, or
     * get throws IndexOutOfBoundsException. With underscores at indexes 3, 8, 15 and 32, the date
     * part is substring(16, 27), which drops the five characters just before the fourth
     * underscore, and the amount is the integer in substring(0, 3).
     */
    public void ParseJamanat(String encodedStatus) {
        if (!encodedStatus.contains("SYSTEM")) {

            ArrayList<Integer> indexOfUnderscore = new ArrayList<>();

            for (int k = 0; k < encodedStatus.length(); k++) {
                if (encodedStatus.charAt(k) == '_') {
                    indexOfUnderscore.add(k);
                }
            }

            Calendar calendar = Calendar.getInstance();
            Date todayDate = calendar.getTime();
            String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);

            // The amount precedes the first underscore; the date lies between the third and fourth
            String date_ = encodedStatus.substring(indexOfUnderscore.get(2) + 1, indexOfUnderscore.get(3) - 5);
            // The month is tested again on the cut-out date part alone, so an entry that shows the
            // month elsewhere in its text but not in that part adds nothing.
            if(date_.contains(yearMonth) && encodedStatus.contains("SECURITY"))
            {
                totaJamanat = totaJamanat + Integer.parseInt(encodedStatus.substring(0, indexOfUnderscore.get(0)));
            }
        }
    }

    /**
     * Sums pay into totalcollectionFromUser from TempData.REPORT rows dated this month whose
     * collectorId matches the ID preference, ignoring case. It then starts the collectors request,
     * which leads on to depositToFeeder. The date test is a substring match, so any date text
     * containing the yyyy-MM counts.
     */
    private void TotalCollection() {

        Calendar calendar = Calendar.getInstance();
        Date todayDate = calendar.getTime();
        String formattedDate = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);
        Log.e("formattedDate", formattedDate);
        Log.e("REPORT submit", TempData.REPORT.toString());
        for(int i=0;i<TempData.REPORT.size();i++)
        {
            if(TempData.REPORT.get(i).get("date").contains(formattedDate) && TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(getPreference("ID")))
            {
                totalcollectionFromUser = totalcollectionFromUser + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }


        Log.e("totalUserCollection", totalcollectionFromUser + "..");

        collectionFromCollector();
    }

    /**
     * Returns the amount of the first UserBill row for this customer in billYear and billMonth, or
     * 0 when no row matches. These are case-insensitive string matches, so CollectionType must
     * have run first to set the period.
     */
    public int getPaidAmount(String customerID) {
        for (int i = 0; i < TempData.UserBill.size(); i++) {
            if (TempData.UserBill.get(i).get("customerID").equalsIgnoreCase(customerID) && TempData.UserBill.get(i).get("year").equalsIgnoreCase(billYear) && TempData.UserBill.get(i).get("month").equalsIgnoreCase(billMonth)) {
                return Integer.parseInt(TempData.UserBill.get(i).get("amount"));
            }
        }
        return 0;
    }


    /**
     * Sums the amounts of ACCEPTED deposits made this month, across every collector in the
     * response, into totalCollectionFromCollector, then calls depositToFeeder. Only a fully parsed
     * response carries on. A JSONException or a network error stops the chain, so the manager data
     * and LoadBillHistory are then never reached.
     */
    private void collectionFromCollector() {
        // Both shared lists are emptied here, and this method does not refill them.
        TempData.depositCollection.clear();
        TempData.collectorListMap.clear();

        //Instantiate the RequestQueue.
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = Url.getCollectors;
        // Request a string response from provided URL.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("CollectorsResponse", response);
                try {
                    JSONObject rootObject = new JSONObject(response);
                    JSONArray dataArray = rootObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jsonObject = dataArray.getJSONObject(i);

                        JSONArray jsonArray = jsonObject.getJSONArray("deposits");
                        Log.e("DepositArray",jsonArray.toString());
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(j);

                                String dateTime = jsonObject1.getString("depositedAt");
                                dateTime = dateTime.substring(0, 7);
                                Log.e("dateTime", dateTime);

                                Calendar calendar = Calendar.getInstance();
                                Date todayDate = calendar.getTime();

                                String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);
                                Log.e("yearMonth", yearMonth);
                                if(jsonObject1.getString("status").equalsIgnoreCase("ACCEPTED") &&  dateTime.equalsIgnoreCase(yearMonth))
                                {
                                    totalCollectionFromCollector = totalCollectionFromCollector + Integer.parseInt(jsonObject1.getString("amount"));
                                }
                            }
                        }
                    }

                    depositToFeeder();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));

                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                }
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);
    }

    /**
     * The month's expense total. ExpenceList adds to it, and both ExpenceList and LoadBillHistory
     * subtract it from the balance; whichever response comes second sees the other's effect, so it
     * is counted once.
     */
    int khoroch = 0;
    /**
     * Clears the TempData.khoroch list, which is separate from the khoroch field, and fetches all
     * expenses. Each createdAt is converted from UTC to Dhaka time before the month test. As a
     * result, an expense made after 18:00 UTC on a month's last day counts toward the next month,
     * since Dhaka is then past midnight.
     */
    public void ExpenceList() {
        TempData.khoroch.clear();
        progress_view.setVisibility(View.VISIBLE);
        //Instantiate the RequestQueue.
        String url = Url.GetExpences;
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        // Request a string response from provided URL.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("ExpenceResponse", response);
                progress_view.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    Calendar calendar = Calendar.getInstance();
                    Date todayDate = calendar.getTime();
                    String formattedDate = new SimpleDateFormat("yyyy-MM").format(todayDate);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String localTime = utcToLocal(jsonObject1.getString("createdAt"));
                        // utcToLocal returns an empty string when parsing fails, and an empty
                        // string contains no month, so such entries add nothing.
                        if(localTime.contains(formattedDate)) {
                            khoroch = khoroch + Integer.parseInt(jsonObject1.getString("amount"));
                        }
                    }
                    txtTotalKhoroch.setText("খরচঃ "+khoroch+" টাকা");
                    // If the manager data has not loaded yet, this shows a negative balance until
                    // LoadBillHistory recomputes it with every sum.
                    balance = balance - khoroch;
                    txtBalance.setText("ব্যালেন্সঃ "+String.valueOf(balance)+" টাকা");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", "error");
                progress_view.setVisibility(View.INVISIBLE);
            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // Add the request to the RequestQueue.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Parses only the leading yyyy-MM-ddTHH:mm:ss part, since DateFormat.parse may stop before the
     * end of the text; fractional seconds or a trailing Z are ignored. The result is Asia/Dhaka
     * time as yyyy-MM-dd HH:mm followed by an AM/PM marker, or an empty string on failure.
     */
    public String utcToLocal(String utcTime)
    {
        String localTime = "";
        Date date = null;

        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            date = sourceFormat.parse(utcTime);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm a");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Dhaka"));
            localTime = simpleDateFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localTime;
    }


    /**
     * Fetches the current manager and refills TempData.COLLECTOR_DEPOSIT with this month's
     * deposits of any status, adding only the ACCEPTED amounts to totalDeposit. depositStatus then
     * controls submission. LoadBillHistory runs last, so the balance it computes includes these
     * deposits.
     */
    public void depositToFeeder() {
        TempData.COLLECTOR_DEPOSIT.clear();

        RequestQueue queue = Volley.newRequestQueue(getActivity());
        String url = Url.currentManager;
        // Request a string response from provided URL.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("MANAGER's Response:", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");

                    JSONArray jsonArray_ = jsonObject1.getJSONArray("deposits");

                    for (int k = 0; k < jsonArray_.length(); k++) {
                        JSONObject depositsJsonObject = jsonArray_.getJSONObject(k);
                        String dateTime = depositsJsonObject.getString("depositedAt");
                        dateTime = dateTime.substring(0, 7);
                        Log.e("dateTime", dateTime);

                        Calendar calendar = Calendar.getInstance();
                        Date todayDate = calendar.getTime();

                        String yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(todayDate);

                        if(dateTime.equalsIgnoreCase(yearMonth)) {

                            HashMap<String, String> Data = new HashMap<String, String>();
                            Data.put("due", depositsJsonObject.getString("due"));
                            Data.put("status", depositsJsonObject.getString("status"));
                            Data.put("depositedAt", depositsJsonObject.getString("depositedAt"));
                            Data.put("depositID", depositsJsonObject.getString("_id"));
                            Data.put("amount", depositsJsonObject.getString("amount"));
                            Data.put("billCollection", depositsJsonObject.getString("billCollection"));

                            TempData.COLLECTOR_DEPOSIT.add(Data);
                            if(depositsJsonObject.getString("status").equalsIgnoreCase("ACCEPTED") && dateTime.equalsIgnoreCase(yearMonth))
                                totalDeposit = totalDeposit + Integer.parseInt(depositsJsonObject.getString("amount"));
                        }




                    }
                    // PENDING hides the amount field and the button and shows txtMessage; any
                    // other value shows the input again. If depositStatus is absent, getString
                    // throws, and the catch below then skips both this step and LoadBillHistory.
                    if(jsonObject1.getString("depositStatus").equalsIgnoreCase("PENDING"))
                    {
                        etAmount.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.GONE);
                        txtMessage.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        etAmount.setVisibility(View.VISIBLE);
                        btnSubmit.setVisibility(View.VISIBLE);
                        txtMessage.setVisibility(View.GONE);
                    }

                    Log.e("GEt Feeder response", response);
                    LoadBillHistory();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged: no summary is drawn, and the input keeps the visibility
                // the layout gave it.
                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode", String.valueOf(error.networkResponse.statusCode));
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    }
                }

            }
        }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Add the request to the RequestQueue.
        queue.add(request);
    }

    /**
     * Forwards the URI to the listener only when one is set; otherwise nothing happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * commit writes to the default preferences synchronously on the calling thread, unlike apply.
     */
    public void savePreference(String key, String value) {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor myEditor = myPreferences.edit();
        myEditor.putString(key, value);
        myEditor.commit();
    }

    /**
     * Returns an empty string for a missing key. Every Authorization header and the ID,
     * currentYear, currentMonth and billCollectionType lookups go through here, so getActivity
     * must be non-null whenever it runs.
     */
    public String getPreference(String key) {
        SharedPreferences myPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return myPreferences.getString(key, "");
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
