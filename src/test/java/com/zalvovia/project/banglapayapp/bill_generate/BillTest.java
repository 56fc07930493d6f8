package com.zalvovia.project.banglapayapp.bill_generate;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.HashMap;

/** The way to a customer's bill screens: log in, open a dashboard row, tap a customer in a list. */
public abstract class BillTest extends AppTest {

    /** The position of the customer in a customer list, or -1. */
    protected static int position(Activity list, String customerID) {
        ListView rows = list.findViewById(R.id.listView);
        ListAdapter adapter = rows.getAdapter();
        for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
            TextView id = adapter.getView(row, null, rows).findViewById(R.id.txtCustomerID);
            if (id.getText().toString().equals(customerID)) return row;
        }
        return -1;
    }

    /** Taps the customer in a customer list and returns its profile. */
    protected static UserProfileActivity profile(Activity list, String customerID) {
        ListView rows = list.findViewById(R.id.listView);
        int row = position(list, customerID);
        assertTrue(customerID + " listed", row >= 0);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        return next(list, UserProfileActivity.class);
    }

    /** The customer as the app keeps it after the server's answers. */
    protected static HashMap<String, String> cached(String customerID) {
        return TempData.UserList.stream().filter(c -> c.get("customerID").equals(customerID)).findFirst().get();
    }
}
