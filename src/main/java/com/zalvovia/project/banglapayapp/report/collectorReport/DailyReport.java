/*
 * Shows today's entries from the shared TempData.REPORT list: it keeps entries whose "date"
 * contains today's date in yyyy-MM-dd form, lists them through ReportAdapter and sets a customer
 * count, a paid total and a due total. The "Type" preference chooses the path: a collector gets
 * every entry for today with no collector filter and no visible spinner. Other users start with
 * "all" and can narrow the list with a toolbar spinner to the manager's own id or to one
 * collector. A fixed three-item spinner is also filled, and a static helper decodes the payload of
 * a JWT.
 */
package com.zalvovia.project.banglapayapp.report.collectorReport;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.report.adapter.ReportAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DailyReport extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared by every instance; decoded overwrites it on each call.
     */
    private static String[] split;
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach only when the host implements the interface, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    Spinner spDishNet;
    View view;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The options menu callbacks below run only after this flag is set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.report_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem mSpinnerItem = menu.findItem(R.id.menu_spinner);
        // The spinner is the action view of the report_menu item; the listener below is attached
        // even when the item is hidden for collectors.
        Spinner collectorSpinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // getPreference returns "" for a missing key, so a user with no stored Type takes the
        // non-collector branch.
        if (getPreference("Type").equalsIgnoreCase("collector")) {
            mSpinnerItem.setVisible(false);
        } else {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.spinner_text_actionbar, TempData.CollectorName);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            collectorSpinner.setAdapter(adapter);
            // Restores the selection kept in TempData.dueUserAreaPos.
            collectorSpinner.setSelection(TempData.dueUserAreaPos);
        }

        collectorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 means all, 1 means the stored managerID, and n≥2 means
                // collectorListMap entry n−2; for example, position 3 picks index 1.
                // TempData.CollectorName must therefore hold two fixed entries ahead of the
                // collectors, in collectorListMap order.
                if (position == 0) {
                    filterReportAdmin("all");
                } else if (position == 1) {
                    filterReportAdmin(getPreference("managerID"));
                } else {
                    filterReportAdmin(TempData.collectorListMap.get(position - 2).get("userID"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Stores both strings in the arguments bundle, and onCreate reads them back.
     */
    public static DailyReport newInstance(String param1, String param2) {
        DailyReport fragment = new DailyReport();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment.
     */
    public DailyReport() {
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
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.daily_report, container,
                false);
//------------------------------------------------FILTER REPORT--------------------------------------------------------------//

        if (!getPreference("Type").equalsIgnoreCase("Collector")) {
            filterReportAdmin("all");
        } else {
            filterCollectorReport();
        }

//----------------------------------------SPINNER DISH NET-------------------------------------------------------//
        final ArrayList<String> DishNet = new ArrayList<>();
        DishNet.add("ডিশ-ইন্টারনেট");
        DishNet.add("ডিশ");
        DishNet.add("ইন্টারনেট");

        spDishNet = view.findViewById(R.id.spDishNet);

        ArrayAdapter<String> spinnerDishNet = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, DishNet);

        spinnerDishNet.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        spDishNet.setAdapter(spinnerDishNet);

        return view;
    }

    private void filterCollectorReport() {
        final ArrayList<HashMap<String, String>> BILL_FILTER = new ArrayList<>();
        int collectCount = 0, dueCount = 0;
        // Today is taken from the device clock and formatted in yyyy-MM-dd with Locale.US, so the
        // digits stay ASCII.
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today_date = dateFormat.format(date);
        for (int i = 0; i < TempData.REPORT.size(); i++) {
            // A "contains" match accepts dates with a time after the day part; each entry needs a
            // non-null "date".
            if (TempData.REPORT.get(i).get("date").contains(today_date)) {
                BILL_FILTER.add(TempData.REPORT.get(i));
                // A missing due counts as zero, but "pay" must be present and parse as an int, or
                // Integer.parseInt throws.
                if (TempData.REPORT.get(i).get("due") != null) {
                    dueCount = dueCount + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                }
                collectCount = collectCount + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }
        ListView lvBill = view.findViewById(R.id.listView);
        // A new adapter replaces the old one on every call instead of refreshing it.
        ReportAdapter reportAdapter = new ReportAdapter(BILL_FILTER, getActivity());
        lvBill.setAdapter(reportAdapter);
        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPaid = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);
        // Count is the number of rows shown; the paid and due totals cover those same rows.
        txtCount.setText("গ্রাহকঃ " + BILL_FILTER.size());
        txtPaid.setText("আদায়ঃ " + collectCount + " টাকা");
        txtDue.setText("বকেয়াঃ " + dueCount + " টাকা");
    }

    /**
     * A value of "all" (any case) keeps all of today's entries. Any other value keeps entries
     * whose "collectorId" equals it, ignoring case.
     */
    private void filterReportAdmin(final String value) {
        ArrayList<HashMap<String, String>> BILL_FILTER = new ArrayList<>();
        int dueCount = 0;
        int collectCount = 0;
        Date date = Calendar.getInstance().getTime();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today_date = dateFormat.format(date);
        // Logs the whole report list at error level on every filter call.
        Log.e("DailyREPORT", TempData.REPORT.toString());
        if (value.equalsIgnoreCase("all")) {
            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(today_date)) {
                    BILL_FILTER.add(TempData.REPORT.get(i));
                    if (TempData.REPORT.get(i).get("due") != null) {
                        dueCount = dueCount + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                    }
                    collectCount = collectCount + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }
            }
            ListView lvBill = view.findViewById(R.id.listView);
            ReportAdapter reportAdapter = new ReportAdapter(BILL_FILTER, getActivity());
            lvBill.setAdapter(reportAdapter);
        } else {
            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(today_date)) {
                    // Compared ignoring case, so each of today's entries needs a "collectorId"
                    // value in this branch.
                    if (TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(value)) {
                        BILL_FILTER.add(TempData.REPORT.get(i));
                        if (TempData.REPORT.get(i).get("due") != null) {
                            dueCount = dueCount + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        }
                        collectCount = collectCount + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }
                }
            }
            ListView lvBill = view.findViewById(R.id.listView);
            ReportAdapter reportAdapter = new ReportAdapter(BILL_FILTER, getActivity());
            lvBill.setAdapter(reportAdapter);
        }

        // Filled from whichever branch ran; an empty match shows a count of 0 and totals of 0.
        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPaid = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);
        txtCount.setText("গ্রাহকঃ " + BILL_FILTER.size());
        txtPaid.setText("আদায়ঃ " + collectCount + " টাকা");
        txtDue.setText("বকেয়াঃ " + dueCount + " টাকা");
    }

    /**
     * Forwards the uri to the host only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }


    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

//--------------------------------INTERNAL METHOD--------------------------------------//


    public void savePreference(String key, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before it returns.
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Returns "" when the key has never been saved.
        return settings.getString(key, "");
    }

    /**
     * For "a.b.c" this decodes "b", the payload segment; a token with no dot throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String decoded(String JWTEncoded) throws Exception {
        split = JWTEncoded.split("\\."); //split into header, body and signature
        return getJson(split[1]);
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'; the bytes are then read
        // as UTF-8.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }



}
