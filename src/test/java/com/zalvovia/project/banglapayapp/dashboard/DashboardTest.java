/*
 * Logs each account type in, through setup, to its first screen, then taps every dashboard row and
 * checks that the expected activity is started and comes up. LISTS holds the six customer lists
 * that open the feeder, manager and collector dashboards, and lists() appends the screens that
 * follow them. Other tests check the feeder's summary counts, what the dashboards store in
 * TempData and preferences before a screen reads them, and the admin's way into a feeder through
 * the feeder list.
 */
package com.zalvovia.project.banglapayapp.dashboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.admin.AdminBillCollectionActivity;
import com.zalvovia.project.banglapayapp.admin.AdminSummary;
import com.zalvovia.project.banglapayapp.admin.BillCollectionReport;
import com.zalvovia.project.banglapayapp.area.Areactivity;
import com.zalvovia.project.banglapayapp.collector.CollectorListtivity;
import com.zalvovia.project.banglapayapp.collector_report.CollectorReportActivity;
import com.zalvovia.project.banglapayapp.deposit.CollectorBillSubmitActivity;
import com.zalvovia.project.banglapayapp.expense.ExpenseAddActivity;
import com.zalvovia.project.banglapayapp.expense.ExpenseListActivity;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.manager.ManagerDeposit;
import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Account;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.Manager;
import com.zalvovia.project.banglapayapp.menu.MessageBoard;
import com.zalvovia.project.banglapayapp.menu.Printer;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.operator.OperatorLineUserAddActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorAddActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorListActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorUserActivity;
import com.zalvovia.project.banglapayapp.report.ReportActivity;
import com.zalvovia.project.banglapayapp.super_admin.FeederListActivity;
import com.zalvovia.project.banglapayapp.users.AdvancePaidUser.AdvancedPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserCollectorActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.FreeUser.FreeUserActivity;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Each user type's dashboard and the screens it opens; the feeder's summary; About and Help. */
public class DashboardTest extends AppTest {

    /**
     * opensEach compares rows by position, so these six must be a dashboard's first six rows in
     * this order.
     */
    static final List<Class<?>> LISTS = Arrays.asList(UserActivity.class, DueUserActivity.class, PaidUserActivity.class,
            PartialPaidUserActivity.class, AdvancedPaidUserActivity.class, FreeUserActivity.class);

    /** Logs in and returns the type's first screen after setup. */
    <T extends Activity> T home(String[] account, Class<T> first) {
        // The login screen starts AppSetupActivity, which then starts the type's first screen;
        // each next() follows one start.
        return next(next(login(account), AppSetupActivity.class), first);
    }

    /** Opens every row but Logout in turn: each starts the expected screen, which then comes up. */
    static void opensEach(Dashboard home, List<Class<?>> expected) {
        ListView rows = home.findViewById(R.id.listView);
        // The dashboard has one row more than expected. The loop taps rows 0 to size-1, so the
        // last row, Logout, is never tapped.
        assertEquals(expected.size() + 1, rows.getCount());
        for (int row = 0; row < expected.size(); row++) {
            // A null view is passed, so the dashboard must pick the screen from the position
            // alone.
            rows.performItemClick(null, row, 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            // Class names are compared so the failure message names the wrong screen.
            assertEquals(expected.get(row).getName(), started.getComponent().getClassName());
            // Launching the started intent makes a screen that fails while coming up fail this
            // test too.
            launch(expected.get(row).asSubclass(Activity.class), started);
        }
    }

    /** The customer lists, then the given screens. */
    static List<Class<?>> lists(Class<?>... after) {
        // A copy is made so that appending never changes the shared LISTS.
        List<Class<?>> all = new ArrayList<>(LISTS);
        all.addAll(Arrays.asList(after));
        return all;
    }

    /** The feeder's summary counts its customers, and its dashboard opens every feeder screen. */
    @Test
    public void feederSummaryAndDashboard() {
        ChartActivity chart = home(FEEDER, ChartActivity.class);
        // The feeder has six customers; one each is due, partly paid and paid.
        assertEquals(6, TempData.UserList.size());
        assertEquals("due, partly paid, paid", "1 1 1", chart.due + " " + chart.partialpaid + " " + chart.paid);
        // The summary's collection totals: 400 by the manager and 1800 by collectors.
        assertEquals(400, chart.totalManagerCollection);
        assertEquals(1800, chart.totalCollectorCollection);

        shadowOf(chart).clickMenuItem(R.id.dashboard);
        AdminActivity home = next(chart, AdminActivity.class);
        // The summary screen is the feeder dashboard's first row, before the six lists.
        List<Class<?>> screens = new ArrayList<>(Arrays.asList(ChartActivity.class));
        screens.addAll(lists(BondhoUserActivity.class, Areactivity.class, CollectorListtivity.class,
                Manager.class, OpratorAddActivity.class, OpratorListActivity.class, AdminBillCollectionActivity.class,
                AdminSummary.class, BillCollectionReport.class, ReportActivity.class, ExpenseListActivity.class,
                MessageBoard.class, Account.class, Profile.class, Printer.class, About.class, Help.class));
        opensEach(home, screens);
    }

    /** The manager's dashboard. */
    @Test
    public void managerDashboard() {
        opensEach(home(MANAGER, ManagerActivity.class), lists(BondhoUserActivity.class, Areactivity.class,
                CollectorListtivity.class, ManagerDeposit.class, ReportActivity.class, ExpenseListActivity.class,
                ExpenseAddActivity.class, MessageBoard.class, Account.class, Profile.class, Printer.class,
                About.class, Help.class));
    }

    /** The operator's dashboard. */
    @Test
    public void operatorDashboard() {
        opensEach(home(OPERATOR, OparatorActivity.class), Arrays.asList(OpratorUserActivity.class,
                OperatorLineUserAddActivity.class, Profile.class, About.class, Help.class));
    }

    /** The collector's dashboard. */
    @Test
    public void collectorDashboard() {
        opensEach(home(COLLECTOR, CollectorActivity.class), lists(BondhoUserCollectorActivity.class,
                CollectorBillSubmitActivity.class, CollectorReportActivity.class, Profile.class, Printer.class,
                About.class, Help.class));
    }

    /** What the dashboards set up before a screen opens: the report spinners' collectors and months, a collector's area. */
    @Test
    public void dashboardsSetUpWhatTheScreensRead() {
        ManagerActivity manager = home(MANAGER, ManagerActivity.class);
        // The names load in the background; four entries are two leading ones followed by the two
        // collectors.
        waitFor(() -> TempData.CollectorName.size() == 4);
        assertEquals(Arrays.asList("Babul Mia", "Liton Sheikh"), TempData.CollectorName.subList(2, 4)); // after all, manager
        ((ListView) manager.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // The started intent is taken off the queue so it cannot be mistaken for a later one; only
        // the side effect of the tap is checked.
        shadowOf(manager).getNextStartedActivity();
        Calendar month = Calendar.getInstance();
        // monthList runs from the current month backwards: index 0 is the current yyyy-MM, and
        // index 11 is eleven months earlier, so with month 3 now, index 11 is month 4 of the year
        // before.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), TempData.monthList.get(0));
        month.add(Calendar.MONTH, -11);
        assertEquals(new SimpleDateFormat("yyyy-MM").format(month.getTime()), TempData.monthList.get(11));

        // Clearing preferences removes the manager's session and any stored AreaID, so the AreaID
        // checked next can only come from the collector's own dashboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        CollectorActivity collector = home(COLLECTOR, CollectorActivity.class);
        ((ListView) collector.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping the collector's first row stores the collector's area id.
        assertEquals("600000000000000000000001", preference("AreaID"));
    }

    /** The admin lists the feeders and enters one: setup, its summary, then its dashboard. */
    @Test
    public void adminEntersAFeeder() {
        LoginActivity login = login(ADMIN);
        FeederListActivity feeders = next(login, FeederListActivity.class);
        // The stored appVersion marks that the login has finished its requests before the extra
        // starts are drained.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("appVersion"));
        while (shadowOf(login).getNextStartedActivity() != null) ; // the login also routes the admin after getDate
        ListView rows = feeders.findViewById(R.id.listView);
        waitFor(() -> rows.getAdapter() != null);
        // A feeder row shows its network name with the owner in parentheses.
        assertEquals("Shapla Cable Network (Rahim Uddin)", rows.getItemAtPosition(0));
        rows.performItemClick(null, 0, 0);
        // Entering a feeder runs setup, then the summary, which holds the same six customers as
        // the feeder's own login.
        ChartActivity chart = next(next(feeders, AppSetupActivity.class), ChartActivity.class);
        assertEquals(6, TempData.UserList.size());
        next(chart, AdminActivity.class);
    }
}
