package com.zalvovia.project.banglapayapp.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.admin.AdminSummary;
import com.zalvovia.project.banglapayapp.admin.BillCollectionReport;
import com.zalvovia.project.banglapayapp.collector_report.CollectorReportActivity;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.deposit.MoneyTest;
import com.zalvovia.project.banglapayapp.hisab.HisabActivity;
import com.zalvovia.project.banglapayapp.menu.Account;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;

import java.util.Calendar;

/** The summaries, collection reports, the account screen and the hisab. */
public class ReportTest extends MoneyTest {

    /** The manager holds 250 taka (MoneyTest.managerHolds250) and deposits it; the feeder accepts it. */
    private static void managerDeposited250() throws Exception {
        managerHolds250();
        String id = call(MANAGER, "POST", "mPayDeposit", "amount=250").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        call(FEEDER, "POST", "confirmDeposit", "managerID=" + MANAGER_ID + "&depositID=" + id + "&status=ACCEPTED");
    }

    /**
     * Target 300 still owed + 2700 taken; the manager got 2700, gave the feeder 250 and spent 2450.
     * In Bengali the deposits' server dates still count as this month's.
     */
    @Test
    public void feederSummaryFollowsTheRecords() throws Exception {
        managerDeposited250();
        AdminActivity home = dashboard(FEEDER, AdminActivity.class);
        AdminSummary summary = open(home, "Monthly summary", AdminSummary.class);
        waitFor(() -> text(summary, R.id.txtManagerExpense).length() > 0);
        String[][] shown = {{"3000", text(summary, R.id.txtTargetCollection)}, {"2700", text(summary, R.id.txtTotalCollection)},
                {"300", text(summary, R.id.txtCollectionDue)}, {"2700", text(summary, R.id.txtDepositReceive)},
                {"250", text(summary, R.id.txtDepositSubmit)}, {"2450", text(summary, R.id.txtManagerExpense)},
                {"0", text(summary, R.id.txtManagerBalance)}};
        for (String[] figure : shown) assertEquals(figure[0], figure[1]);
        bengali();
        AdminSummary inBengali = open(home, "Monthly summary", AdminSummary.class);
        waitFor(() -> text(inBengali, R.id.txtManagerExpense).length() > 0);
        assertEquals("2700", text(inBengali, R.id.txtDepositReceive));
        assertEquals("250", text(inBengali, R.id.txtDepositSubmit));
    }

    /**
     * The bill collection report loads its records and shows its figures; Rafiq Islam pays
     * postpaid (last month's bill, none). In Bengali the deposits' server dates still count as this month's.
     */
    @Test
    public void billCollectionReportShowsItsFigures() throws Exception {
        managerDeposited250();
        call(FEEDER, "PUT", "editLineUser/700000000000000000000002",
                "name=Rafiq+Islam&customerID=A0002&houseOwnerName=Owner&mobile=01811000002&billPayType=2");
        AdminActivity home = dashboard(FEEDER, AdminActivity.class);
        BillCollectionReport report = open(home, "Bill collection report", BillCollectionReport.class);
        waitFor(() -> text(report, R.id.txtCollectorDue).length() > 0);
        assertEquals("Shapla Cable Network", text(report, R.id.txtCompanyName));
        assertEquals("800", text(report, R.id.txtTotalBill)); // still owed
        // every payment under each bill's key this month: collector 500 + 1000 (advance), manager 500 + 400
        assertTrue(text(report, R.id.txtCollectorCollection).contains(" 2400 "));
        assertTrue(text(report, R.id.txtManagerDeposit).contains(" 250 "));
        assertTrue(text(report, R.id.txtFeederCollection).contains(" 250 "));
        bengali();
        BillCollectionReport inBengali = open(home, "Bill collection report", BillCollectionReport.class);
        waitFor(() -> text(inBengali, R.id.txtCollectorDue).length() > 0);
        assertTrue(text(inBengali, R.id.txtManagerDeposit).contains(" 250 "));
    }

    /** The seeded payments of this month are made on its first day: on that day they are today's too. */
    private static boolean firstOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
    }

    /** The tab's page, shown. */
    private static View tab(ViewPager pager, int tab) {
        pager.setCurrentItem(tab);
        waitFor(() -> true);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    /**
     * The manager's collection report, for everyone, the manager and a collector: all payments
     * (summary), today's and this month's, after the collector takes 500 taka and the manager 300 today.
     * Opened again, on a Bengali phone, it holds the collector's one deposit once, and the summary
     * chosen by this year and month shows this month's 3000.
     */
    @Test
    public void collectionReportFollowsThePayments() throws Exception {
        payBill(COLLECTOR, 500, "700000000000000000000001");
        payBill(MANAGER, 300, "700000000000000000000002");
        call(COLLECTOR, "POST", "payDeposit", "amount=500");
        ManagerActivity home = dashboard(MANAGER, ManagerActivity.class);
        ReportActivity report = open(home, "Collection report", ReportActivity.class);
        ViewPager pager = report.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        int[][] expected = {{4300, 1000, 3300}, firstOfMonth() ? new int[]{3000, 700, 2300} : new int[]{800, 300, 500}, {3000, 700, 2300}};
        for (int tab = 0; tab < 3; tab++) {
            View page = tab(pager, tab);
            Spinner who = (Spinner) shadowOf(report).getOptionsMenu().findItem(R.id.menu_spinner).getActionView();
            for (int person = 0; person < 3; person++) { // everyone, the manager, Babul Mia
                who.setSelection(person);
                waitFor(() -> true);
                String shown = text(page, tab == 0 ? R.id.txtCollectorCollection : R.id.txtPaid);
                assertTrue(tab + " " + person + " " + shown, shown.contains(" " + expected[tab][person] + " "));
            }
        }
        View monthly = tab(pager, 2);
        Spinner who = (Spinner) shadowOf(report).getOptionsMenu().findItem(R.id.menu_spinner).getActionView();
        who.setSelection(2); // Babul Mia, then last month: 500 + 500
        ((Spinner) monthly.findViewById(R.id.spinner)).setSelection(1);
        waitFor(() -> text(monthly, R.id.txtPaid).contains(" 1000 "));
        who.setSelection(0); // last month, everyone's: 500 + 300 (security) + 500
        waitFor(() -> text(monthly, R.id.txtPaid).contains(" 1300 "));
        bengali();
        ViewPager again = open(home, "Collection report", ReportActivity.class).findViewById(R.id.viewpager);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(1, TempData.depositCollection.size());
        View summary = tab(again, 0);
        ((Spinner) summary.findViewById(R.id.spYear)).setSelection(1);
        ((Spinner) summary.findViewById(R.id.spMonth)).setSelection(Calendar.getInstance().get(Calendar.MONTH) + 1);
        waitFor(() -> true);
        assertTrue(text(summary, R.id.txtCollectorCollection), text(summary, R.id.txtCollectorCollection).contains(" 3000 "));
    }

    /**
     * A collector with VIEW_REPORT sees its own payments this month, today's (500 taka) and by month;
     * a customer named with one letter shows in the list.
     */
    @Test
    public void collectorSeesItsOwnReports() throws Exception {
        payBill(COLLECTOR, 500, "700000000000000000000001");
        call(FEEDER, "PUT", "editLineUser/700000000000000000000002", "name=R&customerID=A0002&houseOwnerName=Owner&mobile=01811000002");
        CollectorReportActivity report = open(dashboard(COLLECTOR, CollectorActivity.class), "Reports", CollectorReportActivity.class);
        ViewPager pager = report.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(text(tab(pager, 0), R.id.txtCollectorCollection).contains(" 2300 "));
        assertTrue(text(tab(pager, 1), R.id.txtPaid).contains(firstOfMonth() ? " 2300 " : " 500 "));
        assertTrue(text(tab(pager, 2), R.id.txtPaid).contains(" 2300 "));
        ListView rows = tab(pager, 2).findViewById(R.id.listView);
        for (int row = 0; row < rows.getCount(); row++) rows.getAdapter().getView(row, null, rows);
    }

    /** Without VIEW_REPORT the collector's reports have no monthly tab. */
    @Test
    public void collectorWithoutViewReportHasNoMonthlyTab() throws Exception {
        call(FEEDER, "PUT", "editCollectorRole/500000000000000000000001", "roles=BILL_PRINT");
        CollectorReportActivity report = open(dashboard(COLLECTOR, CollectorActivity.class), "Reports", CollectorReportActivity.class);
        assertEquals(2, ((ViewPager) report.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /** The balance of this month: its expenses (300 + 2000 + 150) and no sales; the same in Bengali. */
    @Test
    public void hisabShowsTheMonthsExpenses() {
        dashboard(FEEDER, AdminActivity.class);
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) bengali();
            HisabActivity hisab = launch(HisabActivity.class, null);
            Spinner month = hisab.findViewById(R.id.spMonth);
            waitFor(() -> month.getCount() > 0);
            month.setSelection(Calendar.getInstance().get(Calendar.MONTH) + 1);
            waitFor(() -> true);
            assertEquals("2450 টাকা", text(hisab, R.id.txtTotalCost));
            assertEquals("-2450 টাকা", text(hisab, R.id.txtBalance));
        }
    }

    /** This month 1 bill and 2 bulk SMS, last month 1 bulk and 1 other; only bulk SMS are charged. */
    @Test
    public void accountShowsSmsAndServiceCharge() {
        Account account = open(dashboard(FEEDER, AdminActivity.class), "Account", Account.class);
        waitFor(() -> text(account, R.id.txtTotalBill).length() > 0 && text(account, R.id.txtTotalBill1).length() > 0);
        String[][] shown = {{"1", text(account, R.id.txtBillSMS)}, {"2", text(account, R.id.txtCustomSMS)},
                {"500 Tk.", text(account, R.id.txtServiceCharge)}, {"502 Tk.", text(account, R.id.txtTotalBill)},
                {"1", text(account, R.id.txtCustomSMS1)}, {"1", text(account, R.id.txtOtherSMS1)},
                {"0 Tk.", text(account, R.id.txtOtherSMSPrice1)}, {"501 Tk.", text(account, R.id.txtTotalBill1)}};
        for (String[] figure : shown) assertEquals(figure[0], figure[1]);
    }
}
