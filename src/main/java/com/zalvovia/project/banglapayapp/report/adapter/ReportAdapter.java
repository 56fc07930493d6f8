/*
 * Binds a list of string maps, one per report entry, to rows built from the daily_report_card
 * layout. Each row shows the entry's "userId", "name", "pay", "due" and "date" values, plus a
 * round avatar that holds the first letters of the name on a colour from ColorGenerator.MATERIAL.
 */
package com.zalvovia.project.banglapayapp.report.adapter;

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

public class ReportAdapter extends BaseAdapter {

    /**
     * Seventeen opaque ARGB colours; the alpha byte of each is 0xff.
     */
    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xffF06292, 0xffBA68C8, 0xff9575CD,
            0xff7986CB, 0xff64B5F6, 0xff4FC3F7, 0xff4DD0E1,
            0xff4DB6AC, 0xff81C784, 0xffAED581, 0xffFF8A65,
            0xffD4E157, 0xffFFD54F, 0xffFFB74D, 0xffA1887F,
            0xff90A4AE
    );

    /**
     * One map per row, stored by reference, so getCount always reports the list's current size.
     */
    private List<HashMap<String, String>> userList;

    Context context;

    public ReportAdapter(List<HashMap<String, String>> userList, Context context) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Every call inflates a new card with no parent; the view passed in for reuse is
        // overwritten.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.daily_report_card, null);
        ImageView mImageRound = view.findViewById(R.id.ivUserImage);
        TextView txtID = view.findViewById(R.id.txtID);
        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtPay = view.findViewById(R.id.txtAmount);
        TextView txtTime = view.findViewById(R.id.txtTime);
        TextView txtDate = view.findViewById(R.id.txtDate);
        TextView txtDue = view.findViewById(R.id.txtDue);

        // The avatar text is the first two characters of "name", or all of a shorter one.
        String name = userList.get(position).get("name").substring(0, Math.min(2, userList.get(position).get("name").length()));
        int randomNum;
        Random random = new Random();
        randomNum = random.nextInt(materialColors.size());

        txtID.setText(userList.get(position).get("userId"));
        txtName.setText(userList.get(position).get("name"));
        // Pay and due are wrapped in a label and a unit; if a key is absent, Java string
        // concatenation shows the text "null".
        txtPay.setText("আদায়ঃ " + userList.get(position).get("pay") + " টাকা");
        txtDue.setText("বাকিঃ " + userList.get(position).get("due") + " টাকা");
        // The time field shows the entry's "date" value.
        txtTime.setText(userList.get(position).get("date"));

        // A colour is drawn again on each getView call, so the same row can change colour when it
        // is rebound.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        TextDrawable drawable = TextDrawable.builder()
                .buildRound(name.toUpperCase(), color);

        mImageRound.setImageDrawable(drawable);
        return view;
    }
}
