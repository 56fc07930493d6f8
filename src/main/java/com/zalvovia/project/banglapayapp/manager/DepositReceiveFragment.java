/*
 * Shows a collector's pending deposit totals and lists that collector's accepted deposits for the
 * current month, all read from the shared lists in TempData. onCreateView first fills the header
 * from TempData.depositCollection as it stands, then starts a GET request that clears that list
 * and TempData.collectorListMap. The response rebuilds both lists, and the list adapter is
 * attached only once parsing finishes. The header and the list therefore read the same shared list
 * at different moments: before and after the server reload.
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

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.admin.AdapterForBillReceived;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosted as the first tab of ManagerDeposit; reads and rewrites TempData lists that other screens
 * also use.
 */
public class DepositReceiveFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View view;

    private EditText editTextMobile;
    AdapterForBillReceived adapterForBillReceived;
    TextView txtTotalDeposit, txtTotalCollection, txtCollectorName;
    Button btnAccept, btnReject;
    LinearLayout llTop;

    ListView listView1;
    public static final List<HashMap<String, String>> Deposit = new ArrayList<HashMap<String, String>>();

    /**
     * Holds the id of the last PENDING deposit found by ViewInitialization; stays empty when none
     * is found.
     */
    String depositID = "";

    private OnFragmentInteractionListener mListener;

    /**
     * Factory that stores both strings in the argument bundle, so onCreate can read them back
     * after the fragment is recreated.
     */
    public static DepositReceiveFragment newInstance(String param1, String param2) {
        DepositReceiveFragment fragment = new DepositReceiveFragment();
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * The order matters: ViewInitialization must read depositCollection before
     * LoadCollectorsFromServer clears it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.collector_bill, container, false);
        ViewInitialization();
        LoadCollectorsFromServer();
        return view;
    }

    /**
     * Binds the views and fills the header from the pending deposit, before any server data
     * arrives.
     */
    private void ViewInitialization() {
        listView1 = view.findViewById(R.id.listView1);
        txtCollectorName = view.findViewById(R.id.txtCollectorName);
        txtTotalCollection = view.findViewById(R.id.txtTotalCollection);
        txtTotalDeposit = view.findViewById(R.id.txtTotalDeposit);
        btnAccept = view.findViewById(R.id.btnAccept);
        btnReject = view.findViewById(R.id.btnReject);
        llTop = view.findViewById(R.id.llTop);

        String billCollection = "";
        String amount = "";
        // If several entries are PENDING, each match overwrites the last, so the last pending
        // entry in the list wins; an entry with no status key would throw here.
        for (int i = 0; i < TempData.depositCollection.size(); i++) {
            if (TempData.depositCollection.get(i).get("status").equalsIgnoreCase("PENDING")) {
                billCollection = TempData.depositCollection.get(i).get("billCollection");
                amount = TempData.depositCollection.get(i).get("amount");
                depositID = TempData.depositCollection.get(i).get("depositID");
            }
        }

        // An empty billCollection means no pending entry was found, so the header text is left
        // unset and both action buttons are hidden (INVISIBLE keeps their space in the layout).
        if (!billCollection.equalsIgnoreCase("")) {
            txtCollectorName.setText(TempData.collectorName);
            txtTotalCollection.setText("মোট আদায়ঃ " + billCollection + " টাকা");
            txtTotalDeposit.setText("মোট জমাঃ " + amount + " টাকা");
        } else {
            btnAccept.setVisibility(View.INVISIBLE);
            btnReject.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs only after a fully parsed response; the adapter is given the shared depositCollection
     * itself, which now holds only accepted current-month deposits, and the top header is removed
     * from the layout.
     */
    private void ViewAdapter() {
        adapterForBillReceived = new AdapterForBillReceived(TempData.depositCollection, getActivity());
        listView1.setAdapter(adapterForBillReceived);

        llTop.setVisibility(View.GONE);
    }

    /**
     * Both shared lists are cleared before the request is sent, so they stay empty until a
     * response arrives and remain empty if the request fails.
     */
    private void LoadCollectorsFromServer() {
        TempData.depositCollection.clear();
        TempData.collectorListMap.clear();
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.getCollectors,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("CollectorsResponse", response);
                        try {
                            // Expects a top-level "data" array with one object per collector; any
                            // missing key throws JSONException and ends the parse.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject object = array.getJSONObject(i);
                                hashMap.put("userID", object.getString("userID"));
                                hashMap.put("id", object.getString("_id"));
                                hashMap.put("name", object.getString("name"));
                                hashMap.put("mobile", object.getString("mobile"));
                                // The assignedArea id becomes a display name through getAreaName,
                                // which yields an empty string for unknown ids.
                                hashMap.put("area", getAreaName(object.getString("assignedArea")));
                                JSONObject address = object.getJSONObject("address");
                                hashMap.put("address", address.getString("house") + ", " + address.getString("area") + ", " +
                                        address.getString("thana") + ", " + address.getString("district"));
                                JSONArray deposits = object.getJSONArray("deposits");
                                for (int b = 0; b < deposits.length(); b++) {
                                    JSONObject deposit = deposits.getJSONObject(b);
                                    // Takes the first seven characters of depositedAt, a
                                    // year-month prefix in yyyy-MM form; a shorter string throws
                                    // StringIndexOutOfBoundsException.
                                    String dateTime = deposit.getString("depositedAt").substring(0,7);
                                    Log.e("dateTime", dateTime);
                                    Date today = Calendar.getInstance().getTime();
                                    SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM", Locale.US );
                                    // Today's date is formatted with the same yyyy-MM pattern and
                                    // Locale.US, so the two prefixes compare directly.
                                    String yearMonth = formatter.format(today);
                                    Log.e("yearMonth", yearMonth);
                                    // keep only accepted deposits made in the current month
                                    if (deposit.getString("status").equalsIgnoreCase("ACCEPTED") && dateTime.equalsIgnoreCase(yearMonth)) {
                                        // Each kept deposit becomes its own row that carries the
                                        // collector's id and name, so a collector with three
                                        // matching deposits adds three rows.
                                        HashMap<String, String> hashMap1 = new HashMap<String, String>();
                                        hashMap1.put("id", object.getString("_id"));
                                        hashMap1.put("name", object.getString("name"));
                                        hashMap1.put("due", deposit.getString("due"));
                                        hashMap1.put("status", deposit.getString("status"));
                                        hashMap1.put("depositedAt", deposit.getString("depositedAt"));
                                        hashMap1.put("depositID", deposit.getString("_id"));
                                        hashMap1.put("amount", deposit.getString("amount"));
                                        hashMap1.put("billCollection", deposit.getString("billCollection"));
                                        TempData.depositCollection.add(hashMap1);
                                    }
                                }
                                // Every collector is added whether or not any of its deposits
                                // matched.
                                TempData.collectorListMap.add(hashMap);
                            }
                            ViewAdapter();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
                // Timeouts and connection failures carry no networkResponse, so only the localized
                // message is logged.
                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode",String.valueOf(error.networkResponse.statusCode));
                if (error.networkResponse.data != null) {
                    try {
                        String body = new String(error.networkResponse.data,"UTF-8");
                        Log.e("body",body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };

        // Gives one 30-second attempt with zero retries, so a slow server produces a single error
        // callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Linear, case-insensitive search by id over TempData.areaListMap; returns the first match's
     * name, or "" when none matches.
     */
    public String getAreaName(String id) {
        for (int i = 0; i < TempData.areaListMap.size(); i++) {
            if (TempData.areaListMap.get(i).get("id").equalsIgnoreCase(id)) {
                return TempData.areaListMap.get(i).get("name");
            }
        }
        return "";
    }

    /**
     * commit() writes synchronously on the calling thread and blocks until the write is done.
     */
    public void savePreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key has never been saved.
     */
    public String getPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getString(key, "");
    }
}
