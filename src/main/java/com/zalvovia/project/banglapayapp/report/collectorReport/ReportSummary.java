/*
 * Shows a collection report: a list of payment records from TempData.REPORT and the total of their
 * "pay" values in taka. Users whose "Type" preference is collector see only the current month's
 * total; other users filter by an action-bar collector spinner and by year, month and
 * connection-type spinners. Every spinner change calls Collection, which rebuilds the filtered
 * list, the total and the adapter from TempData. Preferences are read from the default
 * SharedPreferences, and a static helper Base64-decodes the payload of a JWT.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.report.adapter.ReportAdapter;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads its data from static TempData fields rather than from its arguments, so those lists must
 * be filled before the view is built or a spinner fires.
 */
public class ReportSummary extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * These lists are rebuilt in YearMonthSpinner and used as the spinners' adapter data.
     */
    ArrayList<String> CollectorName = new ArrayList<>();

    ArrayList<String> Year = new ArrayList<>();
    ArrayList<String> Month = new ArrayList<>();
    /**
     * spinner is the action-bar collector chooser and is set only in onPrepareOptionsMenu; the
     * other three are found in onCreateView.
     */
    Spinner spYear,spMonth,spinner,spDishNet;
    LinearLayout llDishNet;

    View view;

    /**
     * Holds the rows that Collection keeps; it is cleared at the start of each run and then handed
     * to the list adapter.
     */
    ArrayList<HashMap<String,String>> filter = new ArrayList<>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the options-menu callbacks below are never invoked, and the collector
        // spinner is never set.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu item's action view is the Spinner itself, so the item must come from
        // R.menu.report_menu inflated above.
        MenuItem item =  menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();

        // getPreference returns "" when the key is missing, so this check cannot throw on a null
        // and simply falls into the else branch.
        if (getPreference("Type").equalsIgnoreCase("collector")){
            item.setVisible(false);
        }else {

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text_actionbar, TempData.CollectorName);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            spinner.setAdapter(dataAdapter);
            // Restores the collector position kept in TempData.dueUserAreaPos, which fires the
            // listener below and so runs Collection with that choice.
            spinner.setSelection(TempData.dueUserAreaPos);

        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 means every collector and position 1 means the manager's own ID.
                // Positions 2 and up index collectorListMap shifted by two; for example, position
                // 4 reads the userID of map entry 2.
                if (i == 0){
                    TempData.CollectorID = "all";
                    Collection();
                }else if(i == 1){
                    TempData.CollectorID = getPreference("managerID");
                    Collection();
                } else {
                    // The logged value and the assigned value come from the same entry, so a
                    // position past the map's end throws here.
                    Log.e("COLLECTOR ID", TempData.collectorListMap.get(i-2).get("userID"));
                    TempData.CollectorID = TempData.collectorListMap.get(i-2).get("userID");
                    Collection();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    public ReportSummary() {
        // Required empty public constructor
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the argument Bundle, so they survive re-creation of the fragment and
     * are read back in onCreate.
     */
    public static ReportSummary newInstance(String param1, String param2) {
        ReportSummary fragment = new ReportSummary();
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
        view = inflater.inflate(R.layout.admin_collector_report_summary, container, false);


        spYear = view.findViewById(R.id.spYear);
        spMonth = view.findViewById(R.id.spMonth);
        spDishNet = view.findViewById(R.id.spDishNet);
        llDishNet = view.findViewById(R.id.llDishNet);


        // Collector users get a fixed summary with the filter bar hidden; all other users get the
        // filter spinners, whose listeners drive Collection.
        if (getPreference("Type").equalsIgnoreCase("Collector")){
            CollectorSummary();
            view.findViewById(R.id.llTop).setVisibility(View.GONE);
        }else {
            YearMonthSpinner();
        }



        return view;
    }

    /**
     * The total covers only rows whose date contains the current "yyyy-MM", but the adapter below
     * is given the whole REPORT list.
     */
    private void CollectorSummary() {

        Date c = Calendar.getInstance().getTime();
        // Locale.US keeps the digits ASCII, so the string can match the stored dates whatever the
        // device locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM", Locale.US);
        String formattedDate = df.format(c);

        int sum = 0;

        // Each "pay" must parse as an int; a non-numeric value throws NumberFormatException and
        // ends the summary.
        for ( int i = 0; i < TempData.REPORT.size(); i++)
            if (TempData.REPORT.get(i).get("date").contains(formattedDate))
                sum = sum + Integer.parseInt(TempData.REPORT.get(i).get("pay"));

        TextView txtCollectorName = view.findViewById(R.id.txtCollectorName);
        TextView txtCollectorCollection = view.findViewById(R.id.txtCollectorCollection);


        try {
            // The "Profile" preference is expected to hold a JSON object with a "name" field; if
            // parsing fails, the name view keeps its layout text while the total is still set.
            JSONObject jsonObject = new JSONObject(getPreference("Profile"));
            txtCollectorName.setText(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtCollectorCollection.setText("মোটঃ "+sum+" টাকা");


        ReportAdapter reportAdapter = new ReportAdapter(TempData.REPORT,getActivity());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(reportAdapter);

    }

    /**
     * The lists are cleared first so that a second call does not append duplicate years and
     * months.
     */
    private void YearMonthSpinner() {

        Year.clear();
        Month.clear();

        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        Year.add("সকল বছর");
        // Years run newest first, from the current year down to this start year. When the current
        // year is two past it, the list holds the "all" entry plus three years.
        int startYear = 2019;
        for (int i = thisYear;i >= startYear ;i--)
            Year.add(String.valueOf(i));

        // Index 0 means all months, so each month's position equals its calendar number, and
        // Collection uses that position directly.
        Month.add("সকল মাস");
        Month.add("জানুয়ারী");
        Month.add("ফেব্রুয়ারি");
        Month.add("মার্চ");
        Month.add("এপ্রিল");
        Month.add("মে");
        Month.add("জুন");
        Month.add("জুলাই");
        Month.add("আগস্ট");
        Month.add("সেপ্টেম্বর");
        Month.add("অক্টোবর");
        Month.add("নভেম্বর");
        Month.add("ডিসেম্বর");

        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text, Year);
        yearAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spYear.setAdapter(yearAdapter);
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Collection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text, Month);
        monthAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spMonth.setAdapter(monthAdapter);
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Collection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The connection-type positions 1 and 2 are compared as the strings "1" and "2" against
        // each record's "connectionType"; position 0 keeps all types.
        final List<String> dishNet = new ArrayList<>();
        dishNet.add("ডিশ-ইন্টারনেট");
        dishNet.add("ডিশ");
        dishNet.add("ইন্টারনেট");
        spDishNet = view.findViewById(R.id.spDishNet);
        ArrayAdapter<String> dishAdapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_text, dishNet);
        dishAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDishNet.setAdapter(dishAdapter);


        Log.e("FeederType", getPreference("feederType"));
        // The type row is made INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        if (!getPreference("feederType").equalsIgnoreCase("3")){

            llDishNet = view.findViewById(R.id.llDishNet);
            llDishNet.setVisibility(View.INVISIBLE);

        }


        spDishNet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Collection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Builds a "yyyy-MM"-style key from the year and month spinners, keeps the REPORT rows that
     * pass the collector, date and type tests, and sums their pay.
     */
    public void Collection (){

        filter.clear();

        String date = "";

        // Position 0 is the "all" entry, so it adds nothing to the key.
        if (spYear.getSelectedItemPosition() > 0)
            date = date + spYear.getSelectedItem().toString();

        // Single-digit months get a leading zero: March (position 3) gives "-03" and October
        // (position 10) gives "-10". With only a month chosen the key is "-03", which matches
        // March of any year because the test below uses contains.
        if (spMonth.getSelectedItemPosition() > 0)
            if (spMonth.getSelectedItemPosition() < 10){
                date = date + "-0" + spMonth.getSelectedItemPosition();
            }else {
                date = date + "-" + spMonth.getSelectedItemPosition();
            }
        Log.e("YearMonth", date);

        int pay = 0;

        // "all" is set by collector position 0; any other value is compared with each row's
        // "collectorId".
        if (TempData.CollectorID.equalsIgnoreCase("all")){
            // An empty key keeps every date. Otherwise the first seven characters of "date" must
            // contain the key, so each date needs at least seven characters or substring throws.
            for (int i = 0; i< TempData.REPORT.size(); i++){
                if (date.equalsIgnoreCase("")){
                    if (spDishNet.getSelectedItemPosition() == 0){
                        filter.add(TempData.REPORT.get(i));
                        pay = pay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }else if (TempData.REPORT.get(i).get("connectionType").
                            equalsIgnoreCase(spDishNet.getSelectedItemPosition()+"")){
                            filter.add(TempData.REPORT.get(i));
                            pay = pay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }
                }else if (TempData.REPORT.get(i).get("date").
                        substring(0,7).contains(date)){
                    if (spDishNet.getSelectedItemPosition() == 0){
                    filter.add(TempData.REPORT.get(i));
                    pay = pay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }else if (TempData.REPORT.get(i).get("connectionType").
                            equalsIgnoreCase(spDishNet.getSelectedItemPosition()+"")){
                        filter.add(TempData.REPORT.get(i));
                        pay = pay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }
                }

            }

        } else {
            // This branch has no braces: the single if statement under the for loop holds the
            // whole nested date and type test.
            for ( int j = 0; j < TempData.REPORT.size(); j++)
                if (TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(TempData.CollectorID))

                    if (date.equalsIgnoreCase("")){
                        if (spDishNet.getSelectedItemPosition() == 0){
                            filter.add(TempData.REPORT.get(j));
                            pay = pay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                        } else if (TempData.REPORT.get(j).get("connectionType").equalsIgnoreCase(spDishNet.getSelectedItemPosition()+"")){
                            filter.add(TempData.REPORT.get(j));
                            pay = pay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                        }
                    } else if(TempData.REPORT.get(j).get("date").
                            substring(0,7).contains(date)){

                        if (spDishNet.getSelectedItemPosition() == 0){
                            filter.add(TempData.REPORT.get(j));
                            pay = pay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                        }else if (TempData.REPORT.get(j).get("connectionType").equalsIgnoreCase(spDishNet.getSelectedItemPosition()+"")){
                            filter.add(TempData.REPORT.get(j));
                            pay = pay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                        }

                    }



        }

        TextView txtCollectorName = view.findViewById(R.id.txtCollectorName);
        TextView txtCollectorCollection = view.findViewById(R.id.txtCollectorCollection);

        // spinner is only set in onPrepareOptionsMenu, so this line needs the options menu to have
        // been prepared before any filter spinner fires.
        txtCollectorName.setText(spinner.getSelectedItem().toString());
        txtCollectorCollection.setText("মোটঃ "+pay+" টাকা");


        // A new adapter is built on each run; filter is the same list object each time, refilled
        // in place.
        ReportAdapter reportAdapter = new ReportAdapter(filter,getActivity());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(reportAdapter);

    }


    /**
     * Forwards a Uri to the host only when the host implements the listener; otherwise the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional: a host without the interface simply leaves mListener null.
        if (context instanceof ReportSummary.OnFragmentInteractionListener) {
            mListener = (ReportSummary.OnFragmentInteractionListener) context;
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
     * commit writes synchronously and blocks until the value is stored.
     */
    public void savePreference(String name, String value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name,value);
        editor.commit();
    }
    /**
     * Missing keys return "", which the callers' equalsIgnoreCase checks rely on to avoid null.
     */
    public String getPreference(String name){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getString(name,"");
    }

    /**
     * A shared static field, so concurrent calls to decoded would overwrite each other's parts.
     */
    private static String split[];

    // Returns the decoded payload part of a JWT
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            // Splits on literal dots; the header part at index 0 is only logged, and index 1 is
            // returned. A token with fewer than two parts throws ArrayIndexOutOfBoundsException.
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
        } catch (UnsupportedEncodingException e) {
        }
        return getJson(split[1]);
    }

    /**
     * Decodes URL-safe Base64 (the '-' and '_' alphabet) and reads the bytes as UTF-8 text.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException{
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }

}
