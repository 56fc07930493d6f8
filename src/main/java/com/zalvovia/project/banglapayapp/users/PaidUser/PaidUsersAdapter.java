/*
 * Renders each customer map in the given list as a card showing name, customer ID, house owner,
 * mobile and a round initials avatar, and tints the card when billCollection returns "2".
 * billCollection makes that decision by scanning the shared TempData.REPORT rows for the customer.
 * It compares each row's collectorId with the managerID stored in default SharedPreferences. The
 * list is read on every draw, so the cards reflect whatever the list holds when the ListView asks
 * for rows.
 */
package com.zalvovia.project.banglapayapp.users.PaidUser;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PaidUsersAdapter extends BaseAdapter {

    Context context;
    private List<HashMap<String,String>> userList;
    TextView txtTotalUser;
    int managerPaid = 0;

    /**
     * Keeps a reference to the caller's list rather than a copy, so later changes to that list
     * appear on the next redraw.
     */
    public PaidUsersAdapter(TextView txtTotalUser, List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
        this.txtTotalUser = txtTotalUser;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {
        // Null for every position, and getItemId gives 0, so row data is reachable only through
        // userList or the row's own views.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh card is inflated on every call and convertView is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_adapter_card, null);

        ImageView ivUserImage = v.findViewById(R.id.ivUserImage);
        TextView txtCustomerName = v.findViewById(R.id.txtCustomerName);
        TextView txtCustomerID = v.findViewById(R.id.txtCustomerID);
        TextView txtCustomerPhone = v.findViewById(R.id.txtMobile);
        TextView txtHouseOwner = v.findViewById(R.id.txtHouseOwner);

        txtCustomerName.setText(userList.get(position).get("name"));
        txtCustomerID.setText(userList.get(position).get("customerID"));
        txtHouseOwner.setText(userList.get(position).get("houseOwnerName"));

        // A mobile equal to that one fixed number is shown as a fixed label instead; a map without
        // a mobile key makes this line throw NullPointerException.
        if (userList.get(position).get("mobile").equalsIgnoreCase("01700000000")){
            txtCustomerPhone.setText("মোবাঃ নাই");
        }else {
            txtCustomerPhone.setText(userList.get(position).get("mobile"));
        }


        if (userList.get(position).get("customerID").equalsIgnoreCase("0007")){
            Log.e("CHECK USER INFO",userList.get(position).toString());
        }

        String imgText = "";
        // Initials are the first two characters of the name, or the single character of a
        // one-character name, so "rahim" becomes "RA" after toUpperCase; an empty name makes
        // charAt(0) throw StringIndexOutOfBoundsException.
        if (userList.get(position).get("name").length() > 1) {
            imgText = String.valueOf(userList.get(position).get("name").charAt(0)) + String.valueOf(userList.get(position).get("name").charAt(1));

        } else {
            imgText = String.valueOf(userList.get(position).get("name").charAt(0));
        }

        Random random = new Random();
        int currentPosition = random.nextInt(materialColors.size());

        // The library picks a new random material color on each call, so a row's avatar color can
        // change every time it is redrawn.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(imgText.toUpperCase(), color);
        ivUserImage.setImageDrawable(drawable);

        // billCollection runs twice per row, once for this log and once for the check below, and
        // each run walks all of TempData.REPORT.
        Log.e("BillCollectionCheck",billCollection(userList.get(position).get("customerID")));

        LinearLayout linearLayoutGray = v.findViewById(R.id.llRow);

        // Rows are tinted when no report row for this customer has a collector other than the
        // manager, and that includes customers with no report rows at all.
        if(billCollection(userList.get(position).get("customerID")).equalsIgnoreCase("2")){
            linearLayoutGray.setBackgroundColor(Color.parseColor("#FDFDE4"));
        }

        return v;
    }


    // "1" if someone other than the manager collected from this user, otherwise "2"
    public String billCollection(String userId) {

        int collectorPaid = 0;

        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

        // Every row is visited with no early exit, and the date test passes for any non-null date
        // because every string contains the empty string. One row whose collectorId differs from
        // managerID sets the flag, and later rows cannot clear it. Example: with managerID "M1",
        // rows for the user collected by "M1" and "C5" give "1", while rows by "M1" alone give
        // "2".
        for (int j = 0; j < TempData.REPORT.size(); j++) {

            if (TempData.REPORT.get(j).get("date").contains("") && TempData.REPORT.get(j).get("userId").equalsIgnoreCase(userId)) {

                // The preference is read again for each matching row; if managerID is not stored
                // it reads as "", so any non-empty collectorId counts as another collector.
                if (!TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(getPreference("managerID"))){
                    collectorPaid = 1;
                }

            }
        }

        if (collectorPaid != 0 ) {
            return "1";
        }else if (collectorPaid == 0) {
            return "2";
        }

        return "";

    }


    /**
     * Reads default SharedPreferences through the constructor's context and returns "" when the
     * key is absent.
     */
    public String getPreference(String keyword) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getString(keyword, "");

    }

    /**
     * Seventeen fully opaque ARGB colors (alpha byte 0xff); getView uses only the list's size to
     * bound a random index.
     */
    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373,
            0xfff06292,
            0xffba68c8,
            0xff9575cd,
            0xff7986cb,
            0xff64b5f6,
            0xff4fc3f7,
            0xff4dd0e1,
            0xff4db6ac,
            0xff81c784,
            0xffaed581,
            0xffff8a65,
            0xffd4e157,
            0xffffd54f,
            0xffffb74d,
            0xffa1887f,
            0xff90a4ae
    );

}
