package com.zalvovia.project.banglapayapp.operator;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.collector.StaffTest;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The feeder adds an operator and lists its operators. */
public class OperatorTest extends StaffTest {

    /** Without a role the form says so; with one the operator is added and the screen closes; a one-letter name is listed. */
    @Test
    public void feederAddsAnOperator() {
        AdminActivity home = dashboard(FEEDER, AdminActivity.class);
        OpratorAddActivity add = open(home, "Add operator", OpratorAddActivity.class);
        fill(add, "01788888882");
        type(add, R.id.etUserName, "J");
        click(add, R.id.btnSubmit);
        assertEquals("রুলস সিলেক্ট করুন!", ShadowToast.getTextOfLatestToast());

        click(add, R.id.chAccount);
        click(add, R.id.btnSubmit);
        waitFor(add::isFinishing);

        OpratorListActivity list = open(home, "Operators", OpratorListActivity.class);
        waitFor(() -> rows(list, R.id.listView1) == 3);
        ListView rows = list.findViewById(R.id.listView1);
        assertEquals("J", text(rows.getAdapter().getView(2, null, rows), R.id.txtName));
    }

    /** The operator list shows each operator's name, mobile and roles. */
    @Test
    public void feederListsItsOperators() {
        OpratorListActivity list = open(dashboard(FEEDER, AdminActivity.class), "Operators", OpratorListActivity.class);
        waitFor(() -> rows(list, R.id.listView1) == 2);
        ListView rows = list.findViewById(R.id.listView1);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("Sumon Das", text(first, R.id.txtName));
        assertEquals("01744444444", text(first, R.id.txtMobile));
        assertEquals("গ্রাহক সংযোগ,একাউন্টস", text(first, R.id.txtArea));
    }
}
