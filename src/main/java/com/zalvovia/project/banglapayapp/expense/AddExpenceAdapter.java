/*
 * Backs the list of expense lines shown on the add-expense screen, turning each entry of a shared
 * list of item/amount maps into one card row. The list is held by reference, so rows reflect
 * whatever the owner has added by the time the list view asks for them. The preference helpers
 * read and write string values in the app's default shared preferences through the context field.
 */
package com.zalvovia.project.banglapayapp.expense;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Row adapter over a list of maps, where each map carries an "item" and an "amount" string.
 */
public class AddExpenceAdapter extends BaseAdapter {

    Context context;
    /**
     * Each map is one expense line; the row count and every row's text come only from this list.
     */
    private List<HashMap<String, String>> userList;
    TextView txtTotalUser;
    /**
     * Keeps the caller's list itself, so entries the caller appends later become visible once the
     * list view redraws with this adapter.
     */
    public AddExpenceAdapter(List<HashMap<String, String>> userList) {
        this.userList = userList;

    }

    /**
     * Fixed colour palette; getView reads only its size.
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


    @Override
    public int getCount() {
        // One row per map in the list, so an empty list gives an empty view.
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are looked up by position in userList, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // A fresh row is inflated on every call, and convertView is never reused.
        View convertView1 = inflater.inflate(R.layout.add_khoroch_list_card, null);
        TextView txtItem = convertView1.findViewById(R.id.txtItem);
        TextView txtKhoroch = convertView1.findViewById(R.id.txtKhoroch);


        txtItem.setText(userList.get(position).get("item"));
        // The amount is shown as stored with a currency suffix, so "250" becomes "250 Tk."; a map
        // without "amount" would show "null Tk.".
        txtKhoroch.setText(userList.get(position).get("amount")+" Tk.");

        Random random = new Random();
        int index = random.nextInt(materialColors.size());
        ColorGenerator generator = ColorGenerator.MATERIAL;



        //Generate and retrieve the random color
        int color = generator.getRandomColor();
        TextDrawable drawable = TextDrawable.builder().buildRound("খ",color);


        return convertView1;
    }

    public void savePreference(String key, String value) {
        // The write goes through commit, which saves synchronously before returning.
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getPreference(String key) {
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when the key has never been stored.
        return mPreferences.getString(key,"");
    }


}
