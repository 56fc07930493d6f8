/*
 * Shows today's collection records for the signed-in collector. When the view is built,
 * filterReportAdmin scans the shared TempData.REPORT list and keeps the entries dated today that
 * belong to the ID stored in default shared preferences. It gives those entries to a
 * ReportAdapter-backed list and sums their due and pay amounts into three labels. The fragment
 * also adds the report options menu, forwards a Uri to a host that implements its listener
 * interface, and carries static helpers that split a dot-separated token and Base64-decode its
 * parts.
 */
package com.zalvovia.project.banglapayapp.collector_report;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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

public class CollectorDailyReport extends Fragment {


    /**
     * Bundle keys written by newInstance and read back in onCreate, so both values survive the
     * fragment being recreated from its arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View view;

    /**
     * Static, so every call to decoded in this class overwrites the same array with the latest
     * token's segments.
     */
    private static String[] split;

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach only when the host implements the interface and cleared in onDetach, so
     * onButtonPressed does nothing outside that window.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, and the report menu
        // is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        menuInflater.inflate(R.menu.report_menu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    public CollectorDailyReport() {
        // Required empty public constructor
    }

    public static CollectorDailyReport newInstance(String param1, String param2) {
        CollectorDailyReport fragment = new CollectorDailyReport();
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

        // The view field must be assigned before filterReportAdmin runs, because that method finds
        // its list and labels through it.
        view = inflater.inflate(R.layout.daily_report, container, false);
        filterReportAdmin();
        return view;

    }

    private void filterReportAdmin() {

        ArrayList<HashMap<String, String>> dailyListMap = new ArrayList<>();
        // Plain int sums; each "due" and "pay" value goes through Integer.parseInt, so a matched
        // record whose value is missing or not an integer throws NumberFormatException.
        int totalPaid = 0, totalDue = 0;

        // Locale.US keeps the digits ASCII so they can match the record text; because the test
        // uses contains, a "date" that holds a time after the day part still matches.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime(); //to get current date
        String today = df.format(currentDate); //format date

        Log.e("DailyREPORT", TempData.REPORT.toString());

        for (int a = 0; a < TempData.REPORT.size(); a++) {
            // A record is kept when its "date" contains today's date text and its "collectorId"
            // equals the stored "ID" preference, ignoring case. Both fields must be present or
            // the call fails.
            if (TempData.REPORT.get(a).get("date").contains(today) && TempData.REPORT.get(a).get("collectorId").equalsIgnoreCase(getPreference("ID"))) {
                dailyListMap.add(TempData.REPORT.get(a));
                totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
            }
        }

        ListView listView = view.findViewById(R.id.listView);
        // The adapter receives only the filtered records; when nothing matches, the list is empty
        // and all three labels show zero.
        listView.setAdapter(new ReportAdapter(dailyListMap, getActivity()));

        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPaid = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);
        // Each label is a fixed prefix followed by the count or total; the paid and due labels
        // also end with a fixed currency suffix.
        txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983 " + dailyListMap.size());
        txtPaid.setText("\u0986\u09a6\u09be\u09df\u0983 " + totalPaid + " \u099f\u09be\u0995\u09be");
        txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983 " + totalDue + " \u099f\u09be\u0995\u09be");

    }


    /**
     * Passes the Uri to the attached host listener, if there is one.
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

    /**
     * commit writes synchronously. getActivity must be non-null, so call this only while the
     * fragment is attached.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for an absent key, so with no stored "ID" the daily filter keeps only records
     * whose collectorId is empty.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return sharedPreferences.getString(key, "");
    }

    /**
     * Splits on literal dots, logs the decoded first three segments, and returns the decoded
     * second segment. A token with fewer than three segments throws
     * ArrayIndexOutOfBoundsException, which the catch does not handle.
     */
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
            Log.d("JWT_DECODED", "Body: " + getJson(split[1]));
            Log.d("JWT_DECODED", "Signiture: " + getJson(split[2]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // URL_SAFE decoding expects '-' and '_' in place of '+' and '/'; the bytes are then read
        // as UTF-8.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

}
