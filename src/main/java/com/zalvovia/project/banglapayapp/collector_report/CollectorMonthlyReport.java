/*
 * Shows a month of collection records drawn from the shared TempData.REPORT list. A month spinner
 * in the layout, filled from TempData.monthList, reruns filterCollectorReport whenever a month is
 * selected. Position 0 means the current month, any other position uses the entry's text as the
 * date filter, and records are limited to the signed-in user's ID. filterByDate is a public
 * variant that also reads a person spinner placed in the action bar by onCreateOptionsMenu, so it
 * can show everyone or one chosen person. Both methods fill the list through ReportAdapter and
 * write the record count, paid total and due total into three labels.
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

public class CollectorMonthlyReport extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static and shared by every call to decoded, which overwrites it with the latest token's
     * segments.
     */
    private static String[] split;
    View view;
    /**
     * spinnerMonthly comes from the inflated layout; menu_spinnerMonthly is null until
     * onCreateOptionsMenu runs, and filterByDate reads both.
     */
    Spinner spinnerMonthly, menu_spinnerMonthly;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public CollectorMonthlyReport() {
        // Required empty public constructor
    }

    public static CollectorMonthlyReport newInstance(String param1, String param2) {
        CollectorMonthlyReport fragment = new CollectorMonthlyReport();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the person spinner exists.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.report_menu, menu);
        // filterByDate reads the person chosen here: everyone, the manager, then the collectors.
        menu_spinnerMonthly = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // Entries come from TempData.CollectorName, which CollectorReportActivity deduplicates
        // before this fragment is created; filterByDate relies on the positions in this list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text_actionbar, TempData.CollectorName);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        menu_spinnerMonthly.setAdapter(dataAdapter);
        super.onCreateOptionsMenu(menu, menuInflater);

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
        view = inflater.inflate(R.layout.monthly_report_collector, container, false);

        // Must be found before loadSpinner attaches its adapter and listener.
        spinnerMonthly = view.findViewById(R.id.spinner);

        loadSpinner();



        // Only a stored "Type" of Collector, in any case, filters right away. An absent key yields
        // "", so no filtering happens here for other users.
        if (getPreference("Type").equalsIgnoreCase("Collector")) {

            filterCollectorReport();

        }

        Log.e("ManagerID", getPreference("managerID"));

        return view;
    }

    private void loadSpinner() {
        // Entries come from TempData.monthList. Entries after position 0 are matched verbatim as
        // substrings of each record's "date", so they must look like part of that text, e.g.
        // year-month.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_text, TempData.monthList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Apply the adapter to the spinner
        spinnerMonthly.setAdapter(adapter);

        // Each selection rebuilds the whole result from TempData.REPORT, so earlier results are
        // never carried over.
        spinnerMonthly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                filterCollectorReport();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Filters by month for the signed-in user only. The two branches differ only in where the
     * month text comes from: the current date for position 0, or the selected entry otherwise.
     */
    private void filterCollectorReport() {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        int totalPaid = 0, totalDue = 0;

        // Formats the current month as year-month in Locale.US, so the text matches any "date"
        // value that starts with that month.
        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.US);

        if (spinnerMonthly.getSelectedItemPosition() == 0) {
            String month = formatter.format(currentDate);

            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month) && TempData.REPORT.get(a).get("collectorId").equalsIgnoreCase(getPreference("ID"))) {
                    result.add(TempData.REPORT.get(a));
                    // A matched record without "due" adds nothing to the due total, but "pay" has
                    // no such check, so it must be present and numeric.
                    if (TempData.REPORT.get(a).get("due") != null)
                        totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));

            TextView txtCount = view.findViewById(R.id.txtCount);
            TextView txtPaid = view.findViewById(R.id.txtPaid);
            TextView txtDue = view.findViewById(R.id.txtDue);
            txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983 " + result.size());
            txtPaid.setText("\u0986\u09a6\u09be\u09df\u0983 " + totalPaid + " \u099f\u09be\u0995\u09be");
            txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983 " + totalDue + " \u099f\u09be\u0995\u09be");
        } else {
            result.clear();
            // The selected entry's text is used unchanged as the substring to match.
            String month = spinnerMonthly.getSelectedItem().toString();
            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month) && TempData.REPORT.get(a).get("collectorId").equalsIgnoreCase(getPreference("ID"))) {
                    result.add(TempData.REPORT.get(a));
                    if (TempData.REPORT.get(a).get("due") != null)
                        totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));

            TextView txtCount = view.findViewById(R.id.txtCount);
            TextView txtPaid = view.findViewById(R.id.txtPaid);
            TextView txtDue = view.findViewById(R.id.txtDue);
            txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983 " + result.size());
            txtPaid.setText("\u0986\u09a6\u09be\u09df\u0983 " + totalPaid + " \u099f\u09be\u0995\u09be");
            txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983 " + totalDue + " \u099f\u09be\u0995\u09be");

        }

    }

    /**
     * Checks whether each of the two spinners is at position 0 or not, and exactly one of the four
     * branches runs. The options menu must already exist, because menu_spinnerMonthly is read. In
     * this method every matched record must carry numeric "due" and "pay", because neither is
     * null-checked.
     */
    public void filterByDate() {
        ArrayList<HashMap<String, String>> result = new ArrayList<>();
        int totalPaid = 0, totalDue = 0;

        // Both spinners at 0: every person's records for the current month.
        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {
            Date currentDate = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.US);
            String month = formatter.format(currentDate);

            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month)) {
                    result.add(TempData.REPORT.get(a));
                    totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));
        }

        // A month is chosen and the person is "everyone": that month's records, with no collector
        // filter.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {
            String month = spinnerMonthly.getSelectedItem().toString();
            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month)) {
                    result.add(TempData.REPORT.get(a));
                    totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));
        }

        // A person is chosen for the current month. Position 1 uses the stored managerID. Position
        // n≥2 reads collectorListMap entry n−2, so position 3 maps to entry 1. This requires
        // CollectorName to list everyone, then the manager, then the collectors in
        // collectorListMap order.
        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {
            String collectorId;
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            Date currentDate = Calendar.getInstance().getTime();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.US);
            String month = formatter.format(currentDate);

            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month) && TempData.REPORT.get(a).get("collectorId").equalsIgnoreCase(collectorId)) {
                    result.add(TempData.REPORT.get(a));
                    totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));
        }

        // Both a month and a person are chosen; the person is resolved the same way as in the
        // previous branch.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {
            String collectorId;
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            String month = spinnerMonthly.getSelectedItem().toString();
            for (int a = 0; a < TempData.REPORT.size(); a++) {
                if (TempData.REPORT.get(a).get("date").contains(month) && TempData.REPORT.get(a).get("collectorId").equalsIgnoreCase(collectorId)) {
                    result.add(TempData.REPORT.get(a));
                    totalDue += Integer.parseInt(TempData.REPORT.get(a).get("due"));
                    totalPaid += Integer.parseInt(TempData.REPORT.get(a).get("pay"));
                }
            }

            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(new ReportAdapter(result, getActivity()));
        }

        // The labels are updated after whichever branch ran; the list adapter was already replaced
        // inside that branch.
        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPaid = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);
        txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983 " + result.size());
        txtPaid.setText("\u0986\u09a6\u09be\u09df\u0983 " + totalPaid + " \u099f\u09be\u0995\u09be");
        txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983 " + totalDue + " \u099f\u09be\u0995\u09be");
    }

    /**
     * Formats the date n days before now as year-month-day: n=0 gives today, n=7 gives a week
     * earlier, and a negative n gives a future date.
     */
    private String getDateDaysAgo(int n) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, n * -1);
        return dateFormat.format(cal.getTime());
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements the interface is kept; any other host leaves mListener null.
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
     * Writes synchronously with commit; this needs an attached fragment, because getActivity is
     * used.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return sharedPreferences.getString(key, "");
    }

    /**
     * Splits on literal dots, logs the first three decoded segments, and returns the second. A
     * token with fewer than three segments throws ArrayIndexOutOfBoundsException, which the catch
     * does not handle.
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

    /**
     * Decodes URL-safe Base64 and reads the bytes as UTF-8.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
