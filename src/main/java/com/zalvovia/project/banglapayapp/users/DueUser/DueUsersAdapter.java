/*
 * Renders each due-customer map as a row showing name, customer ID, house owner, the nextBill
 * amount with "Tk." on a second line, and the mobile number. Each row also gets a round badge made
 * of the name's first one or two letters. The constructor immediately writes a line-count label
 * into the TextView it receives, and each getView call inflates a new row from
 * user_due_adapter_card.
 */
package com.zalvovia.project.banglapayapp.users.DueUser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DueUsersAdapter extends BaseAdapter {

    Context context;
    TextView txtTotalUser;

    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1,
            0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f,
            0xff90a4ae
    );
    /**
     * Stored by reference. DueUserActivity may pass TempData.arrShort, whose contents a later
     * search replaces.
     */
    private List<HashMap<String, String>> userList;

    public DueUsersAdapter(TextView txtTotalUser, List<HashMap<String, String>> dueList, Context c) {
        userList = dueList;
        context = c;
        this.txtTotalUser = txtTotalUser;
        // Written at construction; DueUserActivity replaces this text right after building the
        // adapter.
        this.txtTotalUser.setText("মোটঃ " + userList.size() + " লাইন");
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_due_adapter_card, null);
        ImageView userImage = v.findViewById(R.id.ivUserImage);
        TextView txtCustomerName = v.findViewById(R.id.txtCustomerName);
        TextView txtCustomerID = v.findViewById(R.id.txtCustomerID);
        TextView txtMobile = v.findViewById(R.id.txtMobile);
        TextView txtOwner = v.findViewById(R.id.txtHouseOwner);
        TextView txtBill = v.findViewById(R.id.txtTotalDeuAmount);
        txtCustomerName.setText(userList.get(position).get("name"));
        txtCustomerID.setText(userList.get(position).get("customerID"));
        txtOwner.setText(userList.get(position).get("houseOwnerName"));
        // The amount and currency sit on separate lines of the same view.
        txtBill.setText(userList.get(position).get("nextBill")+"\n"+"Tk.");
        // placeholder number means the customer has no mobile
        if (userList.get(position).get("mobile").equalsIgnoreCase("01700000000")){
            txtMobile.setText("মোবাঃ নাই");
        }else {
            txtMobile.setText(userList.get(position).get("mobile"));

        }

        if (userList.get(position).get("customerID").equalsIgnoreCase("0007")) {
            Log.e("CHECK USER INFO", userList.get(position).toString());
        }
        // Takes the first two characters, or one when the name has a single character: "abc" gives
        // "AB" and "A" gives "A". An empty name makes charAt(0) throw
        // StringIndexOutOfBoundsException, so every name must be non-empty.
        String letters = userList.get(position).get("name").length() > 1 ? String.valueOf(userList.get(position).get("name").charAt(0)) + String.valueOf(userList.get(position).get("name").charAt(1)) : String.valueOf(userList.get(position).get("name").charAt(0));

        Random rnd = new Random();
        int m = rnd.nextInt(materialColors.size());
        // The color is drawn at random from the library's material palette, so it may change when
        // a row is rebound.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(letters.toUpperCase(), color);
        userImage.setImageDrawable(drawable);
        return v;
    }
}
