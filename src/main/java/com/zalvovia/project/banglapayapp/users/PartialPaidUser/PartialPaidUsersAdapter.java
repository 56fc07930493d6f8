/*
 * Renders each partially paid customer as a card with name, customer ID, house owner, amount due
 * from nextBill, mobile and a round initials avatar. The card is tinted when billCollection
 * returns "2". The constructor writes a total-count label into the header TextView it is given, so
 * every new adapter resets that label. billCollection scans the shared TempData.REPORT rows for
 * the customer and compares each row's collectorId with the managerID read from default
 * SharedPreferences through the stored context.
 */
package com.zalvovia.project.banglapayapp.users.PartialPaidUser;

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

public class PartialPaidUsersAdapter extends BaseAdapter {

    Context context;
    private List<HashMap<String,String>> userList;
    TextView txtTotalUser;



    /**
     * Holds the caller's list by reference, not a copy; the label shows its size at construction,
     * so items added later are not counted there.
     */
    public PartialPaidUsersAdapter(TextView txtTotalUser, List<HashMap<String, String>> userList, Context context) {

        this.userList = userList;
        this.context = context;
        this.txtTotalUser = txtTotalUser;
        this.txtTotalUser.setText("মোটঃ "+this.userList.size()+" লাইন");
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {
        // Null for every position, so row data is reachable only through userList or the row's
        // views.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new card is inflated on every call and convertView is ignored.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_partial_paid_adapter_card,null);

        ImageView ivUserImage = v.findViewById(R.id.ivUserImage);
        TextView txtCustomerName = v.findViewById(R.id.txtCustomerName);
        TextView txtCustomerID = v.findViewById(R.id.txtCustomerID);
        TextView txtCustomerPhone = v.findViewById(R.id.txtMobile);
        TextView txtHouseOwner = v.findViewById(R.id.txtHouseOwner);
        TextView txtDue = v.findViewById(R.id.txtTotalDeuAmount);

        txtCustomerName.setText(userList.get(position).get("name"));
        txtCustomerID.setText(userList.get(position).get("customerID"));
        txtHouseOwner.setText(userList.get(position).get("houseOwnerName"));


        // The due amount is nextBill with "Tk." on a second line.
        txtDue.setText(userList.get(position).get("nextBill")+"\nTk.");

        // A mobile equal to that one fixed number is replaced by a fixed label.
        if (userList.get(position).get("mobile").equalsIgnoreCase("01700000000")){
            txtCustomerPhone.setText("মোবাঃ নাই");
        }else {
            txtCustomerPhone.setText(userList.get(position).get("mobile"));
        }


        String imgText = "";
        // Initials are the first two characters, or one for a one-character name; an empty name
        // makes charAt(0) throw StringIndexOutOfBoundsException.
        if (userList.get(position).get("name").length() > 1) {
            imgText = String.valueOf(userList.get(position).get("name").charAt(0)) + String.valueOf(userList.get(position).get("name").charAt(1));

        } else {
            imgText = String.valueOf(userList.get(position).get("name").charAt(0));
        }

        Random random = new Random();
        int currentPosition = random.nextInt(materialColors.size());

        // A new random material color is chosen each time the row is drawn, so a row's avatar
        // color can change between redraws.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(imgText.toUpperCase(), color);
        ivUserImage.setImageDrawable(drawable);


        LinearLayout linearLayoutGray = v.findViewById(R.id.llRow);

        // billCollection runs twice per row, once for the log and once for the check, and each run
        // scans all of TempData.REPORT.
        Log.e("Check",billCollection(userList.get(position).get("customerID"))+"..");
        // Tinted only when every report row for this customer was collected by the manager;
        // customers with no report rows get "" and stay untinted.
        if(billCollection(userList.get(position).get("customerID")).equalsIgnoreCase("2")){
            linearLayoutGray.setBackgroundColor(Color.parseColor("#FDFDE4"));
        }

        return v;
    }


    // "1": collected by someone other than the manager, "2": only by the manager
    public String billCollection(String id) {
        int managerPaid = 0;
        int collectorPaid = 0;

        Date c = Calendar.getInstance().getTime();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

        // All rows are scanned, and the date test passes for any non-null date; the flags only go
        // from 0 to 1, so one matching row of each kind is enough.
        for (int j = 0; j < TempData.REPORT.size(); j++) {

            if (TempData.REPORT.get(j).get("date").contains("") && TempData.REPORT.get(j).get("userId").equalsIgnoreCase(id)) {

                Log.e("BillCheck", String.valueOf(TempData.REPORT.get(j)));

                if (TempData.REPORT.get(j).get("collectorId").equalsIgnoreCase(getPreference("managerID"))){

                    Log.e("Bill Collection","Manager");
                    managerPaid = 1;
                }else {

                    Log.e("Bill Collection","Collector");
                    collectorPaid = 1;
                }

            }
        }

        // A collector row wins over manager rows. Example: with managerID "M1", rows by "M1" and
        // "C5" give "1", rows by "M1" alone give "2", and no rows give "".
        if (collectorPaid != 0){
            return "1";
        }else if (managerPaid != 0){
            return "2";
        }

        return "";

    }

    public String getPreference(String keyword) {

        // Reads default SharedPreferences through the constructor's context and returns "" for a
        // missing key.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        return pref.getString(keyword, "");

    }

    /**
     * Seventeen fully opaque ARGB colors; getView uses only the list's size to bound a random
     * index.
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
