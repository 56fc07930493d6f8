/*
 * Shows one month's collection total for a collector, read from the shared TempData.REPORT rows
 * that ChartActivity.CollectorBillReport builds. onCreateView inflates the layout. When the stored
 * "Type" preference is "Collector", it fills in the name and total for the stored "ID" and hides
 * llTop. The public Collection method fills the same two TextViews for any collector ID or for
 * "all". Both paths sum the "pay" of rows whose "date" contains the current "yyyy-MM", so both
 * must run after onCreateView has set the view field.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectorReportSummary extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Static, so every call to decoded shares it; it holds the pieces of the most recent token
     * split on '.'.
     */
    private static String[] split;
    /**
     * Set in onCreateView; CollectorSummary and Collection find their TextViews through it and
     * fail if it is still null.
     */
    View view;

    ArrayList<String> CollectorName = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this, the fragment's onCreateOptionsMenu is never called and report_menu is not
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public CollectorReportSummary() {
        // Required empty public constructor
    }

    /**
     * The values go into the arguments bundle so that onCreate can read them back, also after the
     * fragment is recreated.
     */
    public static CollectorReportSummary newInstance(String param1, String param2) {
        CollectorReportSummary fragment = new CollectorReportSummary();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.collector_report_summary, container, false);

        // getPreference gives "" for a missing key, so with no stored "Type" the summary stays
        // empty and llTop stays visible.
        if (getPreference("Type").equalsIgnoreCase("Collector")) {
            CollectorSummary();

            LinearLayout llTop = view.findViewById(R.id.llTop);
            llTop.setVisibility(View.GONE);

        }
        return view;
    }



    /**
     * Sums "pay" over REPORT rows dated this month (the "yyyy-MM" prefix) whose collectorId
     * equals the stored ID, ignoring case. For example, pays of 300 and 200 show "মোটঃ 500 টাকা".
     */
    private void CollectorSummary() {
        Date c = Calendar.getInstance().getTime();

        // Dates in REPORT come from ChartActivity.utcToLocal and start with this same pattern, so
        // contains works as a same-month test.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String formattedDate = df.format(c);
        int totalCollection = 0;

        for (int i = 0; i < TempData.REPORT.size(); i++) {
            if (TempData.REPORT.get(i).get("date").contains(formattedDate) && TempData.REPORT.get(i).get(
                    "collectorId").equalsIgnoreCase(getPreference("ID"))) {
                // A non-numeric pay makes Integer.parseInt throw NumberFormatException, which
                // nothing here catches.
                totalCollection = totalCollection + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }

        TextView txtCollectorName = view.findViewById(R.id.txtCollectorName);
        TextView txtCollectorCollection = view.findViewById(R.id.txtCollectorCollection);

        try {
            // With no stored "Profile", the empty string is not valid JSON, so the JSONException
            // is caught, the name view keeps its layout text, and the total is still set.
            JSONObject jsonObject = new JSONObject(getPreference("Profile"));
            txtCollectorName.setText(jsonObject.getString("name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtCollectorCollection.setText("মোটঃ " + totalCollection + " টাকা");
    }


    /**
     * "all", in any case, sums every row of the month; any other ID matches collectorId ignoring
     * case. For example, this month's rows of 300 by C1 and 200 by C2 give 500 for "all" and 300
     * for "c1".
     */
    public void Collection(String collectorID, String name) {

        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String formattedDate = df.format(c);
        int totalCollection = 0;


        Log.e("collectorName", name);
        Log.e("collectorID", collectorID);

        if (collectorID.equalsIgnoreCase("all")) {

            for (int i = 0; i < TempData.REPORT.size(); i++) {

                if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {
                    totalCollection = totalCollection + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }
            }
        } else {
            for (int i = 0; i < TempData.REPORT.size(); i++) {

                if (TempData.REPORT.get(i).get("date").contains(formattedDate)
                        && TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(collectorID)
                ) {
                    totalCollection = totalCollection + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }
            }
        }

        TextView txtCollectorName = view.findViewById(R.id.txtCollectorName);
        TextView txtCollectorCollection = view.findViewById(R.id.txtCollectorCollection);
        txtCollectorName.setText(name);
        txtCollectorCollection.setText("মোটঃ " + totalCollection + " টাকা");


    }


    /**
     * Does nothing unless onAttach found that the host implements OnFragmentInteractionListener.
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


    public void savePreference(String key, String value) {


        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString(key, value);
        // commit writes to storage before it returns, unlike apply.
        editor.commit();
    }

    public String getPreference(String key) {
        // Reads the host activity's default preferences, so the fragment must be attached.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(key, "");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Logs the first piece decoded as the header and returns the second piece decoded. A token
     * with no '.' has no second piece, so split[1] throws ArrayIndexOutOfBoundsException.
     */
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);
    }

    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        // Uses the URL-safe alphabet and reads the bytes as UTF-8; input that is not valid Base64
        // makes decode throw IllegalArgumentException.
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

}
