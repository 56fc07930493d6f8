/*
 * Supplies one card per entry in a list of string maps, showing each entry's name, mobile number
 * and area beside a round two-letter avatar. getCount follows the list's size, and getView builds
 * a new card for the position asked for. The adapter keeps the caller's list object rather than a
 * copy. Edits to that list therefore show after the owning widget is told its data changed.
 */
package com.zalvovia.project.banglapayapp.collector;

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

public class CollectorAdapter extends BaseAdapter {

    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xffF06292, 0xffba68c8, 0xff9575cd,
            0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1,
            0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f,
            0xff90a4ae
    );
    private List<HashMap<String, String>> userList;
    Context context;

    public CollectorAdapter(List<HashMap<String, String>> userList, Context context) {
        this.userList = userList;
        this.context = context;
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
    public View getView(final int position, View view, final ViewGroup viewGroup) {
        // The incoming view argument is replaced by a newly inflated card on every call, so
        // nothing carries over from the row previously shown there.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collector_add_card, null);
        ImageView IvUserImage = view.findViewById(R.id.ivUserImage);
        TextView txtArea = view.findViewById(R.id.txtArea);
        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtPhone = view.findViewById(R.id.txtMobile);

        String exactName = userList.get(position).get("name");
        // The avatar text is the first two characters of the name, upper-cased, so "rahim" becomes
        // "RA"; a shorter name shows what it has.
        String username = exactName.substring(0, Math.min(2, exactName.length()));

        Random generator = new Random();
        generator.nextInt(materialColors.size());

        txtName.setText( userList.get(position).get("name"));
        txtPhone.setText( userList.get(position).get("mobile"));
        txtArea.setText( userList.get(position).get("area"));

        // The avatar colour is picked at random on each call to getView, so the same row can get a
        // different colour each time it is drawn again.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(username.toUpperCase(), color);
        IvUserImage.setImageDrawable(drawable);

        return view;
    }
}
