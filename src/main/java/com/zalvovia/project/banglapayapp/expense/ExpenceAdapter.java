package com.zalvovia.project.banglapayapp.expense;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the expense list. Each map holds "date", "staffName", "purposeName" and "amount" strings,
 * as ExpenseListActivity builds them.
 */
public class ExpenceAdapter extends BaseAdapter {

    ExpenseListActivity context;
    private ArrayList<HashMap<String, String>> userList;

    public ExpenceAdapter(ArrayList<HashMap<String, String>> userList, ExpenseListActivity context) {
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

        View convertView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.khoroch_list_card, null);
        TextView txtDate = convertView1.findViewById(R.id.txtDate);
        TextView txtName = convertView1.findViewById(R.id.txtName);
        TextView txtItem = convertView1.findViewById(R.id.txtItem);
        TextView txtKhoroch = convertView1.findViewById(R.id.txtKhoroch);

        txtDate.setText(userList.get(position).get("date"));
        txtName.setText(userList.get(position).get("staffName"));
        txtItem.setText(userList.get(position).get("purposeName"));
        txtKhoroch.setText(userList.get(position).get("amount") + " Tk.");

        return convertView1;
    }
}
