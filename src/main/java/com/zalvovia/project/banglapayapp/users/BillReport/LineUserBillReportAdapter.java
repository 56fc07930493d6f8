/*
 * Fills bill_history_card views from the row maps built by LineUserBillReport and turns a tapped
 * row into a printable receipt. The constructor fills monthArray, and getView reads it to turn
 * each row's month key into a month name. Keys containing "99" get a separate card with no due
 * amount and no print button. Pressing print calls makePrintImage, which builds the receipt text
 * from SharedPreferences, TempData.userProfile and TempData.collectorListMap. It stores that text
 * in the "lastInvoice" preference and in TempData.invoiceString, sets TempData.fromProfile and
 * then starts BillPrintActivity.
 */
package com.zalvovia.project.banglapayapp.users.BillReport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.print.BillPrintActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LineUserBillReportAdapter extends BaseAdapter{

    /**
     * The same list object the activity passed in, so getCount follows its current size.
     */
    private List<HashMap<String, String>> userList;
    /**
     * Twelve month names at indices 0 to 11, read by getView through the number after '_' in the
     * month key.
     */
    ArrayList<String> monthArray = new ArrayList<String>();
    Context context;
    String company = "";

    public LineUserBillReportAdapter(List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
        setBillMonthName();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Each call inflates a new card with no parent attached.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bill_history_card, null);

        final ImageView imgUser = view.findViewById(R.id.ivUserImage);
        final TextView monthName = view.findViewById(R.id.txtMonth);
        TextView txtPay = view.findViewById(R.id.txtPay);
        TextView txtDue = view.findViewById(R.id.txtDue);
        TextView txtDate = view.findViewById(R.id.txtDate);
        final Button btnPrint = view.findViewById(R.id.btnPrint);

        // Month keys containing "99" take the else branch, which shows a fixed label and badge
        // instead of a month name.
        if(!userList.get(position).get("month").contains("99")){

            // The number after the first '_' is the month index: a key ending in "_3" selects
            // monthArray index 3, the fourth name. Without '_', indexOf gives -1 and the whole key
            // is parsed. A non-numeric tail throws NumberFormatException, and an index outside 0
            // to 11 makes monthArray.get throw.
            int separator = userList.get(position).get("month").indexOf("_");

            int len = userList.get(position).get("month").length();
            int monthInt =  Integer.parseInt( userList.get(position).get("month").substring(separator+1, len )) ;

            Log.e("monthINdext", monthInt+"");

            final String month = monthArray.get(monthInt);

            monthName.setText(month);
            txtPay.setText("আদায়ঃ "+userList.get(position).get("pay")+" টাকা");
            txtDue.setText("বকেয়াঃ "+userList.get(position).get("due_manager")+" টাকা");
            txtDate.setText(userList.get(position).get("date"));

            Random rnd = new Random();
            int position_color = rnd.nextInt(materialColors.size());
            // The round badge shows the first two characters of the month name. Its colour is
            // picked at random from ColorGenerator.MATERIAL on every bind.
            String name = month.substring(0, 2);

            int color = ColorGenerator.MATERIAL.getRandomColor();

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound(name.toUpperCase(), color);

            imgUser.setImageDrawable(drawable);

            // Collector and operator users without BILL_PRINT in their roles get an invisible
            // print button. Every other user type keeps it visible.
            if ((getPreference("Type").equalsIgnoreCase("collector") ||
                    getPreference("Type").equalsIgnoreCase("operator")) &&
                    !getPreference("roles").contains("BILL_PRINT")) {
                btnPrint.setVisibility(View.INVISIBLE);
            }

            btnPrint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The listener reads the row by its captured position when clicked, together
                    // with the month name resolved at bind time.
                    makePrintImage(month, userList.get(position).get("pay"), userList.get(position).get("due_manager"),
                            userList.get(position).get("date"), userList.get(position).get("ADVANCED"), userList.get(position).get("collectorId"));

                }
            });
        }else{
            // This card leaves txtDue unset and offers no printing.
            btnPrint.setVisibility(View.INVISIBLE);

            monthName.setText("জামানত");
            txtPay.setText("আদায়ঃ "+userList.get(position).get("pay")+" টাকা");
            txtDate.setText(userList.get(position).get("date"));

            Random rnd = new Random();
            int position_color = rnd.nextInt(materialColors.size());
            int color = ColorGenerator.MATERIAL.getRandomColor();

            TextDrawable drawable = TextDrawable.builder()
                    .buildRound("জা", color);

            imgUser.setImageDrawable(drawable);
        }

        return view;

    }

    private void setBillMonthName() {

        monthArray.clear();

        monthArray.add("জানুয়ারী");
        monthArray.add("ফেব্রুয়ারি");
        monthArray.add("মার্চ");
        monthArray.add("এপ্রিল");
        monthArray.add("মে");
        monthArray.add("জুন");
        monthArray.add("জুলাই");
        monthArray.add("অগাস্ট");
        monthArray.add("সেপ্টেম্বর");
        monthArray.add("অক্টোবর");
        monthArray.add("নভেম্বর");
        monthArray.add("ডিসেম্বর");

    }

    /**
     * Feeder users read the company, address and signature from the "Profile" preference, and all
     * other types read them from "Feeder". The try blocks are nested, so a missing company skips
     * the address and mobile lookups. A failed address leaves both address and mobile number
     * empty. The mobile number is the 11 characters starting at the first "01" in the signature.
     * If "01" is missing, indexOf gives -1 and substring throws. The same happens if fewer than 11
     * characters follow. In both cases the number is left empty.
     */
    private void makePrintImage(String month, String pay, String due, String date, String advanced, String collectorId) {

        String companyName = "";
        String address = "";
        String mobileNo = "";

        boolean isFeederFlag = false;

        if (getPreference("Type").equalsIgnoreCase("feeder")) {
            isFeederFlag = true;
        } else {
            isFeederFlag = false;
        }

        try {

            if (isFeederFlag) {

                Log.e("Info", getPreference("Profile"));

                companyName = new JSONObject(getPreference("Profile")).getString("company");

                try {

                    JSONObject sub = null;

                    sub = new JSONObject(getPreference("Profile")).getJSONObject("address");

                    String house = sub.getString("house");
                    String area = sub.getString("area");
                    String thana = sub.getString("thana");
                    String district = sub.getString("district");

                    sub = null;

                    address = house + ", " + area + ", " + thana + ", " + district;

                    // The mobile number is only looked up once the address was read
                    try {

                        String sign = new JSONObject(getPreference("Profile")).getString("signature");

                        int mobileStart = sign.indexOf("01");

                        mobileNo = sign.substring(mobileStart, mobileStart + 11);

                        try {
                            Log.e("mobileNo", mobileNo);
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        mobileNo = "";
                    }
                } catch (Exception e) {
                    address = "";
                }

            } else {

                Log.e("Info", getPreference("Feeder"));

                companyName = new JSONObject(getPreference("Feeder")).getString("company");

                Log.e("company", companyName + "...");

                try {
                    JSONObject sub = null;

                    sub = new JSONObject(getPreference("Feeder")).getJSONObject("address");

                    String house = sub.getString("house");
                    String area = sub.getString("area");
                    String thana = sub.getString("thana");
                    String district = sub.getString("district");

                    sub = null;

                    address = house + ", " + area + ", " + thana + ", " + district;

                    // The mobile number is only looked up once the address was read
                    try {

                        String sign = new JSONObject(getPreference("Feeder")).getString("signature");

                        int mobileStart = sign.indexOf("01");

                        mobileNo = sign.substring(mobileStart, mobileStart + 11);

                        try {
                            Log.e("mobileNo", mobileNo);
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                        mobileNo = "";
                    }
                } catch (Exception e) {
                    address = "";
                }
            }

        } catch (Exception e) {
        }

        String CLIENT_CMD = "";

        // Both amounts must be plain integers, because a NumberFormatException here is not caught.
        // Example: pay 300 and due 200 give a totalBill of 500.
        int paid = Integer.parseInt(pay);
        int due_paid = Integer.parseInt(due);

        int totalBill = paid + due_paid;

        // feederType "1" adds the dish-bill heading and "2" the internet heading. For "3",
        // connectionType "2" gives the internet heading and any other non-null value the dish
        // heading. With a null connectionType, or any other feederType, only blank lines are
        // added.
        if (getPreference("feederType").equalsIgnoreCase("1")) {
            CLIENT_CMD += "\n\n";

            CLIENT_CMD += "                    ডিশ বিল";

            CLIENT_CMD += "\n\n";
        } else {
            CLIENT_CMD += "\n\n";
        }

        if (getPreference("feederType").equalsIgnoreCase("2")) {

            CLIENT_CMD += "                   ইন্টারনেট বিল";

            CLIENT_CMD += "\n\n";

        }

        if (getPreference("feederType").equalsIgnoreCase("3") && TempData.userProfile.get("connectionType") != null) {

            if (TempData.userProfile.get("connectionType").equalsIgnoreCase("1")) {
                CLIENT_CMD += "                    ডিশ বিল";

                CLIENT_CMD += "\n\n";
            } else if (TempData.userProfile.get("connectionType").equalsIgnoreCase("2")) {
                CLIENT_CMD += "                   ইন্টারনেট বিল";
                CLIENT_CMD += "\n\n";
            } else {
                CLIENT_CMD += "                    ডিশ বিল";
                CLIENT_CMD += "\n\n";
            }
        }

        if (advanced.equalsIgnoreCase("yes")) {
            Log.e("companyName", companyName + "..");
        }

        CLIENT_CMD += companyName + "\n";
        CLIENT_CMD += address + "\n";

        // getPreference returns "" for a missing key, so these optional lines are added only when
        // a value is stored.
        if (getPreference("govtRegNo").length() >= 1) {
            CLIENT_CMD += getPreference("govtRegNo") + "\n";
        }

        if (getPreference("paymentInfo").length() >= 1) {
            CLIENT_CMD += getPreference("paymentInfo") + "\n";
        }

        CLIENT_CMD += "মোবাঃ " + mobileNo + "\n\n\n";

        CLIENT_CMD += "গ্রাহকঃ " + TempData.userProfile.get("name") + "\n";

        CLIENT_CMD += "আইডিঃ " + TempData.userProfile.get("customerID") + "\n";

        CLIENT_CMD += "মাসঃ " + month + "\n";
        CLIENT_CMD += "তারিখঃ " + date + "\n";

        CLIENT_CMD += "..........................................\n";


        // Advance rows print a total of zero and label the payment as an advance. Other rows print
        // pay plus due as the total.
        if (advanced.equalsIgnoreCase("yes")) {

            CLIENT_CMD += "মোট বিলঃ 0 টাকা\n";
            CLIENT_CMD += "অগ্রীম পরিশোধঃ  " + pay + " টাকা\n";

        } else {
            CLIENT_CMD += "মোট বিলঃ " + totalBill + " টাকা\n";
            CLIENT_CMD += "পরিশোধঃ  " + pay + " টাকা\n";
        }


        CLIENT_CMD += "বকেয়াঃ    " + due + " টাকা\n";

        CLIENT_CMD += "..........................................\n";
        CLIENT_CMD += "আদায়কারীঃ ";

        // Collectors print their own profile name. Other users look up collectorId in
        // TempData.collectorListMap by case-insensitive userID, and every match is appended. With
        // no match, the manager's name is used: the manager's own profile name for manager users,
        // and the profile's managerName otherwise. If that lookup fails, the name is empty.
        if(getPreference("Type").equalsIgnoreCase("collector")) {
            try {
                CLIENT_CMD += new JSONObject(getPreference("Profile")).getString("name") + "\n\n";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            Log.e("CollectorList", TempData.collectorListMap.toString());

            Log.e("collectorID", collectorId);

            boolean blank = true;

            for(int i = 0; i< TempData.collectorListMap.size(); i++){
                if(TempData.collectorListMap.get(i).get("userID").equalsIgnoreCase(collectorId)){
                    CLIENT_CMD += TempData.collectorListMap.get(i).get("name") + "\n\n";
                    blank = false;
                }
            }

            if(blank) {
                if (getPreference("Type").equalsIgnoreCase("manager")) {
                    String name = "";
                    try {
                        name = new JSONObject(getPreference("Profile")).getString("name");
                    } catch (Exception e) {
                    }

                    CLIENT_CMD += name + "(ম্যানেজার)" + "\n\n";
                } else {
                    String name = "";
                    try {
                        name = new JSONObject(getPreference("Profile")).getString("managerName");
                    } catch (Exception e) {
                    }

                    CLIENT_CMD += name + "(ম্যানেজার)" + "\n\n";
                }
            }
        }

        CLIENT_CMD += getPreference("slogan") + "\n\n";

        CLIENT_CMD += "\n\n";


        // The "big" printer setting gets four extra trailing newlines.
        if (getPreference("printer").equalsIgnoreCase("big")) {
            CLIENT_CMD += "\n\n\n\n";
        }


        // The receipt is saved to the "lastInvoice" preference and to TempData before
        // BillPrintActivity starts. That activity is launched with fromProfile set to true.
        savePreference("lastInvoice", CLIENT_CMD);

        Log.e("INvoice", CLIENT_CMD);
        TempData.invoiceString = CLIENT_CMD;
        TempData.fromProfile = true;
        context.startActivity(new Intent(context, BillPrintActivity.class));


    }


    /**
     * Only the size of this list is read, as the bound for the unused random position in getView.
     */
    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae
    );

    /**
     * Builds its own twelve-name list on each call, with some spellings different from monthArray.
     * Indices 0 to 11 map to the months, and any other index throws.
     */
    public String getMonth(int month) {

        ArrayList<String> arrayList = new ArrayList<>();

        arrayList.add("জানুয়ারি");
        arrayList.add("ফেব্রুয়ারি");
        arrayList.add("মার্চ");
        arrayList.add("এপ্রিল");
        arrayList.add("মে");
        arrayList.add("জুন");
        arrayList.add("জুলাই");
        arrayList.add("আগস্ট");
        arrayList.add("সেপ্টেম্বর");
        arrayList.add("অক্টোবর");
        arrayList.add("নভেম্বর");
        arrayList.add("ডিসেম্বর");

        return arrayList.get(month);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void savePreference(String key, String name) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, name);
        editor.commit();
    }

    /**
     * Missing keys come back as "" instead of null, which the equalsIgnoreCase and length checks
     * above rely on.
     */
    public String getPreference(String key) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(key, "");
    }

    /**
     * Hides the soft keyboard attached to the window of the given field.
     */
    public static void hideKeyboard(Context context, EditText edt) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    /**
     * Asks the input method to show the keyboard for the given field, using the SHOW_IMPLICIT
     * flag.
     */
    public static void openKeyboard(Context context, EditText edt) {
        InputMethodManager keyboard = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
    }
}
