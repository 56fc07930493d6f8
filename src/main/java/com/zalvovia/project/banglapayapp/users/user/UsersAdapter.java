/*
 * Turns a list of customer maps into list rows: getCount follows the list's size, and getView
 * builds each row from the map at that position, reading the keys name, customerID, houseOwnerName
 * and mobile. Each row also gets a round avatar drawn from the first letters of the name.
 */
package com.zalvovia.project.banglapayapp.users.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;

import java.util.HashMap;
import java.util.List;

/**
 * Customer rows for the plain lists: name, ID, house owner, mobile and a round initials avatar. The
 * lists find the tapped customer through the row's txtCustomerID.
 */
public class UsersAdapter extends BaseAdapter {

    Context context;
    /**
     * This is the caller's list itself, not a copy, so rows show whatever that list holds at the
     * moment they are drawn.
     */
    private List<HashMap<String, String>> userList;

    public UsersAdapter(TextView txtTotalUser, List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_adapter_card, null);
        ImageView ivUserImage = v.findViewById(R.id.ivUserImage);
        TextView txtCustomerName = v.findViewById(R.id.txtCustomerName);
        TextView txtCustomerID = v.findViewById(R.id.txtCustomerID);
        TextView txtHouseOwner = v.findViewById(R.id.txtHouseOwner);
        TextView txtMobile = v.findViewById(R.id.txtMobile);

        HashMap<String, String> user = userList.get(position);
        txtCustomerName.setText(user.get("name"));
        txtCustomerID.setText(user.get("customerID"));
        txtHouseOwner.setText(user.get("houseOwnerName"));
        // A mobile equal to this exact value, ignoring case, shows a fixed Bengali label in place
        // of the number; any other value is shown as stored.
        if (user.get("mobile").equalsIgnoreCase("01700000000")) {
            txtMobile.setText("মোবাঃ নাই");
        } else {
            txtMobile.setText(user.get("mobile"));
        }

        String name = user.get("name");
        // The avatar uses two letters when the name has at least two characters, else the whole
        // name: "Rahim" gives "RA" and "B" gives "B".
        String letters = name.length() > 1 ? name.substring(0, 2) : name;
        // The colour is picked at random on each call, so the same customer's avatar can change
        // colour whenever its row is drawn again.
        TextDrawable drawable = TextDrawable.builder()
                .buildRound(letters.toUpperCase(), ColorGenerator.MATERIAL.getRandomColor());
        ivUserImage.setImageDrawable(drawable);
        return v;
    }
}
