/*
 * Shows a month-by-month payment report built from the in-memory TempData.REPORT records. It lists
 * the matching records through ReportAdapter and sums their pay and due values into three summary
 * labels. onCreateView inflates the layout and fills the month and connection-type spinners, and
 * onPrepareOptionsMenu fills the action-bar collector spinner; their selection callbacks then pick
 * a filter from the stored "Type" and "feederType" preferences. Collector users are filtered by
 * month only, and other users by month and collector, plus connection type when feederType is "3".
 * All filters read spinner positions against the shared TempData lists, so those lists must be
 * filled before the view is built and their positions must line up.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MonthlyReport extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";
    /**
     * spinnerMonthly picks the month, menu_spinnerMonthly is the action-bar collector spinner and
     * stays null until onPrepareOptionsMenu runs, and spDishNet picks the connection type.
     */
    Spinner spinnerMonthly, menu_spinnerMonthly, spDishNet;
    /**
     * Root view set in onCreateView; every filter looks up its list and labels in it, so no filter
     * may run before it is assigned.
     */
    View view;
    LinearLayout llDishNet;
    /**
     * Set in onAttach only when the host implements the interface, and cleared again in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    /**
     * Static, so the parts of the most recent decoded call are shared by all instances and calls.
     */
    private static String[] split;

    public MonthlyReport() {
        // Required empty public constructor
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requesting the menu here puts the menu callbacks, which reach into view through the
        // filters, after the view has been built.
        setHasOptionsMenu(true);      // enable the options menu
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // report_menu must contain the menu_spinner item, whose action view onPrepareOptionsMenu
        // uses as the collector spinner.
        inflater.inflate(R.menu.report_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);
        // The action view is cast to Spinner, so menu_spinner must declare a Spinner as its action
        // view; the field is set for collectors too, even though their item is hidden below.
        menu_spinnerMonthly = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();

        // Non-collector users choose from TempData.CollectorName; the filters read position 0 as
        // all collectors, 1 as the manager and 2 onward as entries of TempData.collectorListMap.
        if (!getPreference("Type").equalsIgnoreCase("collector")) {

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_text_actionbar, TempData.CollectorName);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
            menu_spinnerMonthly.setAdapter(dataAdapter);

            // Restores the position kept in TempData.dueUserAreaPos, which must lie within the
            // CollectorName list.
            menu_spinnerMonthly.setSelection(TempData.dueUserAreaPos);
        } else {
            // Collectors get no collector choice because their report is filtered by month alone.
            spinnerItem.setVisible(false);
        }


        // Any collector choice reruns the month-and-collector filter; the listener is attached
        // even when the item is hidden.
        menu_spinnerMonthly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                filterByMonthAndCollector();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        super.onPrepareOptionsMenu(menu);
    }


    /**
     * Stores both strings as fragment arguments so that onCreate can read them again after the
     * fragment is recreated.
     */
    public static MonthlyReport newInstance(String param1, String param2) {
        MonthlyReport fragment = new MonthlyReport();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built with the empty constructor has no arguments, which leaves both fields
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.monthly_report, container, false);
        // spinnerMonthly must be assigned before loadSpinner, which sets its adapter and listener.
        spinnerMonthly = view.findViewById(R.id.spinner);
        loadSpinner();

        // Collectors get their report straight away; other users wait for the spinner callbacks,
        // because their filters read the menu spinner.
        if (getPreference("Type").equalsIgnoreCase("Collector")) {
            filterCollectorReport();
        }

        // Logs the stored manager id, which is "" when none has been saved.
        Log.e("ManagerID", getPreference("managerID"));

        return view;
    }

    /**
     * Picks the filter by the stored feederType: "3" also applies the connection-type spinner,
     * while any other value, including "", ignores it. Both filters read menu_spinnerMonthly, so
     * this may only be called once that spinner exists.
     */
    private void filterByMonthAndCollector() {
        if (!getPreference("feederType").equalsIgnoreCase("3")) {
            filterWithoutType();
        } else {
            filterByDateWithType();
        }
    }

    /**
     * Builds the month-only report: it picks a month key, keeps every TempData.REPORT record whose
     * date contains that key, and sums the due and pay values of those records.
     */
    private void filterCollectorReport() {

        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        // current date
        Date currentTime = Calendar.getInstance().getTime();
        // Locale.US fixes the pattern's output regardless of the device language, so the key keeps
        // the same text as the stored dates.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
        String formattedDate = "";

        // selected date from spinnerMonthly
        int selectedItemPositionMonthly = spinnerMonthly.getSelectedItemPosition();
        // Position 0 is built from the device clock. Every other entry of TempData.monthList is used
        // verbatim as the month key, so those entries must use the same text as the stored dates.
        if (selectedItemPositionMonthly == 0) {
            // first entry means the current month
            formattedDate = dateFormat.format(currentTime);
        } else {
            formattedDate = spinnerMonthly.getSelectedItem().toString();
        }

        int totalDue = 0;
        int totalPay = 0;
        for (int i = 0; i < TempData.REPORT.size(); i++) {
            // This is a substring match, so a "yyyy-MM" key selects every "yyyy-MM-dd" date inside
            // that month. Every record must carry a date value, because contains is called on it
            // directly.
            if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {
                data.add(TempData.REPORT.get(i));

                // Due is optional here, and a record without it adds nothing; e.g. matched pays
                // "100" and "250" with dues "50" and missing give totalPay 350 and totalDue 50.
                // Pay has no such check, so each matched record needs a numeric pay, or parseInt
                // throws NumberFormatException.
                if (TempData.REPORT.get(i).get("due") != null) {
                    totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                }

                totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
            }
        }

        Log.e("Report",data.toString());

        // Each run sets a new adapter, so the list always shows only the latest selection's
        // result.
        ReportAdapter adapter = new ReportAdapter(data, getActivity());
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPay = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);

        // The count label shows the number of matched records, and the two amount labels show the
        // int totals followed by the currency word.
        txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983" + " " + data.size());
        txtPay.setText("\u0986\u09a6\u09be\u09df\u0983" + " " + totalPay + " " + "টাকা");
        txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983" + " " + totalDue + " " + "টাকা");
    }

    /**
     * Fills the month spinner from TempData.monthList and the connection-type spinner, then wires
     * their listeners; spinnerMonthly and view must be set before this runs.
     */
    private void loadSpinner() {

        // day spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, TempData.monthList);
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spinnerMonthly.setAdapter(dataAdapter);

        // A collector's report holds only its own payments and is filtered by month alone. Other
        // users keep the menu spinner's collector and connection type, once that menu exists.
        spinnerMonthly.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // menu_spinnerMonthly stays null until onPrepareOptionsMenu runs, so a selection
                // made before that falls back to the month-only filter instead of the
                // collector-aware ones, which read that spinner.
                if (getPreference("Type").equalsIgnoreCase("collector") || menu_spinnerMonthly == null) {
                    filterCollectorReport();
                } else {
                    filterByMonthAndCollector();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // A position in this list is the connection-type code that the typed filter compares
        // against: position 0 keeps all types, and positions 1 and 2 match records whose
        // connectionType is "1" or "2".
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("ডিশ-ইন্টারনেট");
        arrayList.add("ডিশ");
        arrayList.add("ইন্টারনেট");

        spDishNet = view.findViewById(R.id.spDishNet);
        ArrayAdapter<String> dishNetAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, arrayList);
        dishNetAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        spDishNet.setAdapter(dishNetAdapter);

        Log.e("FeederType", getPreference("feederType"));

        // The type row is looked up and hidden only when feederType is not "3"; INVISIBLE keeps
        // the row's layout space.
        if(!getPreference("feederType").equalsIgnoreCase("3")){
            llDishNet = view.findViewById(R.id.llDishNet);
            llDishNet.setVisibility(View.INVISIBLE);
        }


        // Choosing a type does not refilter on its own; the typed filter reads spDishNet's current
        // position the next time the month or collector spinner fires.
        spDishNet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                              @Override
                                              public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                                              }

                                              @Override
                                              public void onNothingSelected(AdapterView<?> adapterView) {

                                              }
                                          });

    }


    /**
     * Month-and-collector report that ignores connection type. The two spinner positions select
     * exactly one of four branches, and each branch fills the same data list and totals before the
     * labels are set. menu_spinnerMonthly must be non-null here.
     */
    public void filterWithoutType() {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        int totalPay = 0;
        int totalDue = 0;

        // Both positions are 0: the current month is taken from the clock, and records from all
        // collectors are kept.
        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String formattedDate = dateFormat.format(currentTime);

            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {
                    data.add(TempData.REPORT.get(i));
                    // Unlike filterCollectorReport, due is parsed without a null check, so every
                    // matched record here needs numeric due and pay values.
                    totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                    totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }

            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }


        // A chosen month entry is used as the key text, and records from all collectors are kept.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {

            String formattedDate = spinnerMonthly.getSelectedItem().toString();

            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {
                    data.add(TempData.REPORT.get(i));
                    totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                    totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);

        }

        // Current month, restricted to a single collector.
        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {

            // position 1 is the manager, the following ones are collectors
            String collectorId = "";
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                // Collector spinner positions from 2 onward map to the collectorListMap entry two
                // places earlier, e.g. position 4 reads index 2, so CollectorName must list the
                // same collectors in the same order after its first two entries.
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            // current date
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String formattedDate = dateFormat.format(currentTime);

            for (int j = 0; j < TempData.REPORT.size(); j++) {
                // The collector match compares ids ignoring case, and every record in the month
                // needs a collectorId value.
                if (TempData.REPORT.get(j).get("date").contains(formattedDate) &&
                        TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(collectorId)) {

                    data.add(TempData.REPORT.get(j));
                    totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(j).get("due"));
                    totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }

        // Chosen month for a single collector, using the same id lookup as the branch above.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {

            String collectorId = "";
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            // selected month
            String formattedDate = spinnerMonthly.getSelectedItem().toString();


            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(formattedDate) &&
                        TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(collectorId)) {
                    data.add(TempData.REPORT.get(i));
                    totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                    totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);

        }

        // The four conditions cover every pair of positions, so exactly one branch has run; when
        // nothing matched, the labels show a count of 0 and totals of 0.
        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPay = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);

        txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983" + " " + data.size());
        txtPay.setText("\u0986\u09a6\u09be\u09df\u0983" + " " + totalPay + " " + "টাকা");
        txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983" + " " + totalDue + " " + "টাকা");
    }

    // connection type
    public void filterByDateWithType() {
        // Takes the same four branches as filterWithoutType, with a connection-type test added
        // inside each date and collector match.
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

        int totalPay = 0;
        int totalDue = 0;

        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String formattedDate = dateFormat.format(currentTime);

            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {
                    // Type position 0 keeps every record. Otherwise the record's connectionType
                    // must equal the position as text, e.g. position 2 keeps records whose
                    // connectionType is "2". connectionType is read only when a type is chosen, so
                    // under position 0 a record may lack it.
                    if (spDishNet.getSelectedItemPosition() == 0) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));

                    } else if (TempData.REPORT.get(i).get("connectionType").
                            equalsIgnoreCase("" + spDishNet.getSelectedItemPosition())) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }
                }

            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }


        // A chosen month entry is used as the key, with no collector filter.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() == 0) {

            String formattedDate = spinnerMonthly.getSelectedItem().toString();

            for (int i = 0; i < TempData.REPORT.size(); i++) {
                if (TempData.REPORT.get(i).get("date").contains(formattedDate)) {

                    if (spDishNet.getSelectedItemPosition() == 0) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));

                    } else if (TempData.REPORT.get(i).get("connectionType").
                            equalsIgnoreCase("" + spDishNet.getSelectedItemPosition())) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }

                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);

        }

        // Current month for a single collector, resolved by the same position-to-id mapping as
        // filterWithoutType.
        if (spinnerMonthly.getSelectedItemPosition() == 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {

            String collectorId = "";
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                // Position 2 onward reads collectorListMap at the position minus two.
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            // current date
            Date currentTime = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String formattedDate = dateFormat.format(currentTime);

            for (int j = 0; j < TempData.REPORT.size(); j++) {

                if (TempData.REPORT.get(j).get("date").contains(formattedDate) &&
                        TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(collectorId)) {

                    if (spDishNet.getSelectedItemPosition() == 0) {
                        data.add(TempData.REPORT.get(j));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(j).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));

                    } else if (TempData.REPORT.get(j).get("connectionType").
                            equalsIgnoreCase("" + spDishNet.getSelectedItemPosition())) {
                        data.add(TempData.REPORT.get(j));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(j).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(j).get("pay"));
                    }

                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);
        }

        // Chosen month for a single collector, with the type test applied last.
        if (spinnerMonthly.getSelectedItemPosition() != 0 && menu_spinnerMonthly.getSelectedItemPosition() != 0) {

            String collectorId = "";
            if (menu_spinnerMonthly.getSelectedItemPosition() == 1) {
                collectorId = getPreference("managerID");
            } else {
                collectorId = TempData.collectorListMap.get(menu_spinnerMonthly.getSelectedItemPosition() - 2).get("userID");
            }

            // selected month
            String formattedDate = spinnerMonthly.getSelectedItem().toString();


            for (int i = 0; i < TempData.REPORT.size(); i++) {

                if (TempData.REPORT.get(i).get("date").contains(formattedDate)
                        && TempData.REPORT.get(i).get("collectorId").equalsIgnoreCase(collectorId)) {

                    if (spDishNet.getSelectedItemPosition() == 0) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));

                    } else if (TempData.REPORT.get(i).get("connectionType").
                            equalsIgnoreCase("" + spDishNet.getSelectedItemPosition())) {
                        data.add(TempData.REPORT.get(i));
                        totalDue = totalDue + Integer.parseInt(TempData.REPORT.get(i).get("due"));
                        totalPay = totalPay + Integer.parseInt(TempData.REPORT.get(i).get("pay"));
                    }

                }
            }

            ReportAdapter adapter = new ReportAdapter(data, getActivity());
            ListView listView = view.findViewById(R.id.listView);
            listView.setAdapter(adapter);

        }

        // Exactly one of the four branches has run, so these totals belong to the current month,
        // collector and type choices.
        TextView txtCount = view.findViewById(R.id.txtCount);
        TextView txtPay = view.findViewById(R.id.txtPaid);
        TextView txtDue = view.findViewById(R.id.txtDue);

        txtCount.setText("\u0997\u09cd\u09b0\u09be\u09b9\u0995\u0983" + " " + data.size());
        txtPay.setText("\u0986\u09a6\u09be\u09df\u0983" + " " + totalPay + " " + "টাকা");
        txtDue.setText("\u09ac\u0995\u09c7\u09df\u09be\u0983" + " " + totalDue + " " + "টাকা");
    }

    /**
     * Returns the date count days before today as "yyyy-MM-dd", so 0 gives today and a negative
     * count gives a future date. No Locale is passed here, so the device's default locale formats
     * it.
     */
    private String getDateDaysAgo(int count) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1 * count);
        return dateFormat.format(cal.getTime());
    }

    /**
     * Forwards the uri to the host and does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onButtonPressed
        // checks for that.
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
        // Dropping the reference means the fragment no longer points at the activity after
        // detaching.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Writes to the same default shared preferences that getPreference reads; commit writes
     * synchronously, and its boolean result is ignored.
     */
    public void savePreference(String key, String value) {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for a missing key, so the equalsIgnoreCase checks never receive null. An absent
     * "Type" therefore counts as a non-collector, and an absent "feederType" counts as not "3".
     */
    public String getPreference(String key) {
        SharedPreferences preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
        return preferences.getString(key, "");
    }

    /**
     * Splits the input on dots, logs the decoded first three parts, and returns the decoded second
     * part. Input with fewer than three parts makes the indexing throw
     * ArrayIndexOutOfBoundsException, which the catch below does not cover.
     */
    public static String decoded(String JWTEncoded) throws Exception {
        try {
            split = JWTEncoded.split("\\.");
            Log.d("JWT_DECODED", "Header: " + getJson(split[0]));
            Log.d("JWT_DECODED", "Body: " + getJson(split[1]));
            Log.d("JWT_DECODED", "Signiture: " + getJson(split[2]));
        } catch (UnsupportedEncodingException e) {
        }
        // After a caught UnsupportedEncodingException, this decodes the second part again, so that
        // same exception then leaves the method.
        return getJson(split[1]);
    }

    /**
     * Base64.URL_SAFE expects '-' and '_' in place of '+' and '/'; the decoded bytes are read as
     * UTF-8 text.
     */
    private static String getJson(String strEncoded) throws UnsupportedEncodingException {
        byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
        return new String(decodedBytes, "UTF-8");
    }
}
