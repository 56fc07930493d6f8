/*
 * Renders each customer map as a card showing the name, ID, mobile, a cause text and a bondhoDate
 * value, with a round avatar built from the name's first letters. The constructor writes the row
 * count into the given total-count TextView once. After that, getView builds each row directly
 * from userList by position.
 */
package com.zalvovia.project.banglapayapp.users.BondhoUser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class BondhoUsersAdapter extends BaseAdapter {

    /**
     * Held by reference: getCount reads its size live, but the total label is set only in the
     * constructor.
     */
    private List<HashMap<String, String>> userList;
    Context context;
    TextView txtTotalUser;

    private static List<Integer> materialColors = Arrays.asList(0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae);

    public BondhoUsersAdapter(TextView txtTotalUser, List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
        this.txtTotalUser = txtTotalUser;
        txtTotalUser.setText("মোটঃ " + this.userList.size() + " লাইন");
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // A fresh card is inflated for every row and the recycled view passed in is not used, so
        // no styling from an earlier row carries over.
        final View view1 = layoutInflater.inflate(R.layout.bondho_user_adapter_card, null);

        ImageView ivUserImage = view1.findViewById(R.id.ivUserImage);
        TextView txtCustomerName = view1.findViewById(R.id.txtCustomerName);
        TextView txtCustomerID = view1.findViewById(R.id.txtCustomerID);
        TextView txtMobile = view1.findViewById(R.id.txtMobile);
        TextView txtCause = view1.findViewById(R.id.txtCause);
        TextView txtBondhoDate = view1.findViewById(R.id.txtBondhoDate);

        //------------------------- Show User Data List ---------------------------------------

        txtCustomerName.setText(userList.get(i).get("name"));
        txtCustomerID.setText(userList.get(i).get("customerID"));
        txtCause.setText(userList.get(i).get("cause"));
        txtBondhoDate.setText(userList.get(i).get("bondhoDate"));

        // When the mobile value equals this fixed number, the row shows a fixed label instead of
        // the number.
        if (userList.get(i).get("mobile").equalsIgnoreCase("01700000000")) {
            txtMobile.setText("মোবাঃ নাই");
        } else {
            txtMobile.setText(userList.get(i).get("mobile"));
        }

        LinearLayout llRow = view1.findViewById(R.id.llRow);
        // Rows with any status other than "3" get a light green background; status "3" rows keep
        // the layout's own background.
        if (!userList.get(i).get("status").equalsIgnoreCase("3")) {
            llRow.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGreen));
        }

        String ch,ch1;
        // The avatar text is the first two characters of the name, or the whole name when it is
        // shorter (one character, or none).
        if (userList.get(i).get("name").length() > 1) {
            ch = String.valueOf(userList.get(i).get("name").charAt(0));
            ch1 = String.valueOf(userList.get(i).get("name").charAt(1));
            ch = ch + ch1;
        } else {
            ch = userList.get(i).get("name");
        }
        Random randomNum = new Random();
        randomNum.nextInt(materialColors.size());
        // The avatar colour is picked at random from the library's material palette, so it can
        // differ each time a row is redrawn.
        int randomColor = ColorGenerator.MATERIAL.getRandomColor();

        // The avatar letters are uppercased before they are drawn into the round badge.
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(ch.toUpperCase(), randomColor);
        ivUserImage.setImageDrawable(drawable);

        return view1;
    }
}
