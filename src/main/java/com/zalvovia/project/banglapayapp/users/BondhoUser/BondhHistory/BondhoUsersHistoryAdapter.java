/*
 * Renders the history maps built by BondhoUserHistoryActivity, one row per map, showing its
 * "cause", "date" and "actor" values beside a round badge with the letter "B". The list is kept by
 * reference, and each getView call inflates a fresh row from bondho_user_history_adapter_card.
 */
package com.zalvovia.project.banglapayapp.users.BondhoUser.BondhHistory;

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

public class BondhoUsersHistoryAdapter extends BaseAdapter {
    Context context;
    TextView txtTotalUser;
    /**
     * Rows built by the history activity; each map holds "cause", "actor" and "date".
     */
    private List<HashMap<String, String>> userList;
    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1,
            0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f,
            0xff90a4ae
    );

    public BondhoUsersHistoryAdapter(List<HashMap<String, String>> userList) {
        this.userList = userList;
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
        // A new row is inflated on every call, and convertView is not reused.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.bondho_user_history_adapter_card, null);
        ImageView userImage = v.findViewById(R.id.ivUserImage);
        TextView txtCause = v.findViewById(R.id.txtCause);
        TextView txtDate = v.findViewById(R.id.txtDate);
        TextView txtActor = v.findViewById(R.id.txtActor);
        // Looked up by the same id as txtCause, so both names refer to one view.
        TextView txtBondhoCause = v.findViewById(R.id.txtCause);
        TextView txtBondhoDate = v.findViewById(R.id.txtBondhoDate);
        txtBondhoCause.setText(userList.get(position).get("cause"));
        txtDate.setText(userList.get(position).get("date"));
        txtActor.setText(userList.get(position).get("actor"));

        Random rnd = new Random();
        int m = rnd.nextInt(materialColors.size());
        // The badge color is drawn at random from the library's material palette, so it can differ
        // each time a row is rebound.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound("B", color);
        userImage.setImageDrawable(drawable);

        return v;
    }
}
