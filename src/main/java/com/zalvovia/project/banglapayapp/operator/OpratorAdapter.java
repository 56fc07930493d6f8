/*
 * Binds a list of string maps, one per operator, to rows of the collector_add_card layout. For
 * each position getView inflates a new row, fills in the name and mobile fields, turns the
 * comma-joined roles string into a list of display labels, and builds a round text avatar from the
 * name's first two letters on a random material color.
 */
package com.zalvovia.project.banglapayapp.operator;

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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class OpratorAdapter extends BaseAdapter {

    private static List<Integer> materialColors = Arrays.asList(
            -1739917, -1023342, -4560696, -6982195, -8812853, -10177034,
            -11549705, -11677471, -11684180, -8271996, -5319295, -30107,
            -2825897, -10929, -18611, -6190977, -7297874);

    /**
     * Each map is read by the keys name, mobile and roles, and all three must be present for
     * getView to fill a row.
     */
    private List<HashMap<String, String>> userList;
    Context context;

    /**
     * The list is kept by reference, so edits made by the caller show up after
     * notifyDataSetChanged.
     */
    public OpratorAdapter(List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // One row per map, so an empty list shows an empty view.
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
        View collectorItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.collector_add_card, null);

        ImageView ivUserImage = collectorItemView.findViewById(R.id.ivUserImage);
        TextView txtArea = collectorItemView.findViewById(R.id.txtArea);
        TextView txtName = collectorItemView.findViewById(R.id.txtName);
        TextView txtMobile = collectorItemView.findViewById(R.id.txtMobile);

        // The first two characters of the name (all of a shorter one) become the avatar initials;
        // "karim" gives "KA" once uppercased.
        String userName = userList.get(position).get("name").substring(0, Math.min(2, userList.get(position).get("name").length()));
        new Random().nextInt(materialColors.size());

        txtName.setText(userList.get(position).get("name"));
        txtMobile.setText(userList.get(position).get("mobile"));
        // A missing roles key gives null here, and the contains calls below would then throw.
        String roles = userList.get(position).get("roles");
        String area = "";

        // Roles are matched by substring, not by splitting on commas, so a token's order in the
        // string does not matter.
        if (roles.contains("CUSTOMER_ADD")) {
            area = area + "গ্রাহক সংযোগ,";
        }

        if (roles.contains("ACCOUNTS")) {
            area = area + "একাউন্টস,";
        }

        if (roles.contains("INVENTORY")) {
            area = area + "ইনভেন্টরি,";
        }

        // drop the trailing comma
        if (area.length() > 0) {
            area = area.substring(0, area.length() - 1);
        }
        // A roles string with none of the three known tokens leaves the area field empty.
        txtArea.setText(area);

        // A color is picked on every getView call, so a row's avatar can change color each time it
        // is rebuilt while scrolling.
        int color = ColorGenerator.MATERIAL.getRandomColor();
        TextDrawable drawableUser = TextDrawable.builder()
                .buildRound(userName.toUpperCase(), color);
        ivUserImage.setImageDrawable(drawableUser);


        return collectorItemView;
    }
}
