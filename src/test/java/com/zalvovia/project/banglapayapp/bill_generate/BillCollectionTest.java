/*
 * Collects bills through the customer screens against the seeded server. The tests cover a due
 * bill paid in two parts, an advance over several months, collection for the following month, and
 * a second payment refused once the bill is settled. Each opens a dashboard, a customer list and
 * the customer's profile. It then checks the bill screen's field errors and toasts, the print
 * screen that follows a success, and the customer's cached fields and billStatus ledger.
 */
package com.zalvovia.project.banglapayapp.bill_generate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.print.BillPrintActivity;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.users.AdvancePaidUser.AdvancedPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Collecting the current bill, and collecting an advance. */
public class BillCollectionTest extends BillTest {

    /** From a customer list: the customer's profile, then its current bill screen. */
    static BillGenerateActivity currentBill(Dashboard home, String title, Class<? extends Activity> list, String customerID) {
        UserProfileActivity profile = profile(open(home, title, list), customerID);
        click(profile, R.id.llCurrentBill);
        return next(profile, BillGenerateActivity.class);
    }

    @Test
    public void collectorTakesADueBillInTwoParts() {
        CollectorActivity home = dashboard(COLLECTOR, CollectorActivity.class);
        BillGenerateActivity bill = currentBill(home, "Due customers", DueUserActivity.class, "A0001");
        for (String more : new String[]{"501", "3000000000"}) {                // the second more than an int holds
            // Resetting here makes sure the toast checked is the one from this attempt, not from
            // the previous pass of the loop.
            ShadowToast.reset();
            type(bill, R.id.etAmount, more);
            click(bill, R.id.btnBill);
            assertNotNull(((EditText) bill.findViewById(R.id.etAmount)).getError());
            // Both amounts are refused the same way, with an error on the field and a toast
            // beginning with the due 500. An amount past the int range is therefore refused like
            // any other excess.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("500 "));
        }
        type(bill, R.id.etAmount, "200");
        click(bill, R.id.btnBill);
        // A successful collection opens the print screen, so waiting for it also waits for the
        // server's answer.
        next(bill, BillPrintActivity.class);
        // After 200 of the 500 is paid, the customer's current month reads as partial.
        assertEquals("PARTIAL", cached("A0001").get("currentMonthBS"));

        bill = currentBill(home, "Partly paid customers", PartialPaidUserActivity.class, "A0001");
        type(bill, R.id.etAmount, "300");
        click(bill, R.id.btnBill);
        next(bill, BillPrintActivity.class);
        assertTrue(position(open(home, "Paid customers", PaidUserActivity.class), "A0001") >= 0);
        String ledger = cached("A0001").get("billStatus");
        // Each ledger entry carries the amount and the due left after it: 200 leaves 300, then 300
        // leaves 0. The refused 501 leaves no entry.
        assertTrue(ledger.contains("200_C_300_") && ledger.contains("300_C_0_") && !ledger.contains("501_"));
    }

    /** A0003 has no billPayType, as a customer added in the app under a billCollectionType other than "3". */
    @Test
    public void managerTakesTwoMonthsInAdvance() {
        ManagerActivity home = dashboard(MANAGER, ManagerActivity.class);
        UserProfileActivity profile = profile(open(home, "Paid customers", PaidUserActivity.class), "A0003");
        assertNull(cached("A0003").get("billPayType"));
        click(profile, R.id.llAdvanceBill);
        AdvanceBillGenerateActivity advance = next(profile, AdvanceBillGenerateActivity.class);
        EditText months = advance.findViewById(R.id.etMonth), amount = advance.findViewById(R.id.etAmount);
        months.setText("13");
        // The months field checks itself as its text is set: 13 is refused at once and the amount
        // stays empty.
        assertNotNull(months.getError());
        assertEquals("", amount.getText().toString());
        amount.setText("400");                                                  // an amount without months
        click(advance, R.id.btnBill);
        // With an amount but no valid months, submitting puts this Bengali error on the months
        // field.
        assertEquals("লিখুন", months.getError().toString());
        months.setText("2");
        // Setting the months to 2 rewrites the amount to 800, replacing the 400 typed earlier.
        assertEquals("800", amount.getText().toString());
        click(advance, R.id.btnBill);
        next(advance, BillPrintActivity.class);
        assertEquals("ADVANCED", cached("A0003").get("currentMonthBS"));
        // The ledger records the whole 800 as a single entry with nothing left.
        assertTrue(cached("A0003").get("billStatus").contains("800_M_0_"));
        assertTrue(position(open(home, "Advance paid customers", AdvancedPaidUserActivity.class), "A0003") >= 0);
    }

    /** The feeder collects the next month's bill: a prepaid customer's bill is for the month after this one. */
    @Test
    public void nextMonthCollectionBillsTheFollowingMonth() {
        CollectorActivity home = dashboard(COLLECTOR, CollectorActivity.class);
        // This is set after dashboard(), which clears the preferences, and committed before the
        // bill screen reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preMonthBillCollection", "yes").commit();
        BillGenerateActivity bill = currentBill(home, "Due customers", DueUserActivity.class, "A0001");
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);                                            // in December: January of next year
        assertEquals("বছরঃ " + next.get(Calendar.YEAR), text(bill, R.id.txtYear));
        // bill.month is indexed by Calendar.MONTH, which counts from 0 for January.
        assertEquals("মাসঃ " + bill.month.get(next.get(Calendar.MONTH)), text(bill, R.id.txtMonth));
    }

    /** A bill paid meanwhile on another screen: the server refuses, its message shows, nothing is printed. */
    @Test
    public void aBillPaidMeanwhileIsRefused() {
        CollectorActivity home = dashboard(COLLECTOR, CollectorActivity.class);
        UserProfileActivity profile = profile(open(home, "Partly paid customers", PartialPaidUserActivity.class), "A0002");
        click(profile, R.id.llCurrentBill);
        Intent intent = shadowOf(profile).getNextStartedActivity();
        // Launching the same intent twice gives two bill screens open at once for one customer.
        BillGenerateActivity first = launch(BillGenerateActivity.class, intent);
        BillGenerateActivity second = launch(BillGenerateActivity.class, intent);
        type(first, R.id.etAmount, "300");
        click(first, R.id.btnBill);
        next(first, BillPrintActivity.class);
        type(second, R.id.etAmount, "300");
        click(second, R.id.btnBill);
        View button = second.findViewById(R.id.btnBill);
        // The test takes the button becoming visible as the sign that the server's answer to the
        // second payment has come back.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        // The range ends at 0 because the first screen already paid the 300 that was left.
        assertEquals("Enter an amount of 1 to 0 taka", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(second).getNextStartedActivity());
        // The cached nextBill stays at 0, so the refused second payment recorded nothing.
        assertEquals("0", cached("A0002").get("nextBill"));
    }
}
