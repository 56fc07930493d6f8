/*
 * Drives the manager's expense screens against the seeded server: the list with its staff and day
 * filters and its total, the add screen that builds one expense from item lines, and the purpose
 * screen that the list's purpose spinner opens. Each test opens a screen from a logged-in
 * dashboard. It then waits for server data to reach the activity's fields before it acts. Results
 * are checked on screen and in TempData's static flags and expense list, which the add and purpose
 * screens fill.
 */
package com.zalvovia.project.banglapayapp.expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Expenses, as the manager reaches them from its dashboard. The seed has this month's
 *  expenses 300 (Habib, the 1st), 2000 (Jamal, the 1st, two lines) and 150 (Habib, the 28th). */
public class ExpenseTest extends AppTest {

    /**
     * Selects a filter entry and returns the total's text. The always-true wait returns at its
     * first check, and the total is read only after it.
     */
    private static String totalAfter(ExpenseListActivity list, Spinner spinner, int position) {
        spinner.setSelection(position);
        waitFor(() -> true);
        return text(list, R.id.txtTotal);
    }

    @Test
    public void listShowsThisMonthByDayAndStaffWithTotals() {
        ExpenseListActivity list = open(dashboard(MANAGER, ManagerActivity.class), "Expenses", ExpenseListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        // Waits until the activity's date list holds more than one entry, because the day-filter
        // steps below index into it.
        waitFor(() -> list.date.size() > 1);
        // Three rows, one for each seeded expense. Row 1 is Jamal's 2000, shown as its purpose
        // name with its two item lines in brackets.
        assertEquals(3, rows.getAdapter().getCount());
        TextView purpose = rows.getAdapter().getView(1, null, rows).findViewById(R.id.txtItem);
        assertEquals("Office rent(Shop=1500, Store=500)", purpose.getText().toString());
        // The spaces around each number keep 450 from matching inside 2450. Everyone gives 300 +
        // 2000 + 150 = 2450, and Habib gives 300 + 150 = 450.
        assertTrue(totalAfter(list, list.spStaff, 0).contains(" 2450 "));
        assertTrue(totalAfter(list, list.spStaff, 1).contains(" 450 "));       // Habib
        // The last date entry is taken as the 1st. The day filter then combines with whichever
        // staff entry is selected, here Habib.
        int first = list.date.size() - 1;                                       // the 1st of the month
        assertTrue(totalAfter(list, list.spDay, first).contains(" 300 "));      // Habib on the 1st
        // Staff goes back to everyone while the day stays on the 1st, giving 300 + 2000 = 2300.
        assertTrue(totalAfter(list, list.spStaff, 0).contains(" 2300 "));      // everyone on the 1st
    }

    /**
     * Adds one item line. The screen keeps a running total of the lines, so 120 + 80 shows as 200
     * Tk. below.
     */
    private static void addLine(ExpenseAddActivity add, String item, String amount) {
        add.etExpenceItem.setText(item);
        add.etExpenceAmount.setText(amount);
        click(add, R.id.btnSubmit);
    }

    /**
     * Chooses purpose and staff by spinner position, taps the add menu item and waits until the
     * screen finishes.
     */
    private static void submit(ExpenseAddActivity add, int purpose, int staff) {
        add.spPurpose.setSelection(purpose);
        add.spStaff.setSelection(staff);
        shadowOf(add).clickMenuItem(R.id.add);
        waitFor(add::isFinishing);
    }

    @Test
    public void addsAnExpenseOfTwoLines() {
        ManagerActivity manager = dashboard(MANAGER, ManagerActivity.class);
        ExpenseAddActivity add = open(manager, "Add expense", ExpenseAddActivity.class);
        // Waits for the two staff to load before the form is filled.
        waitFor(() -> add.staff.size() == 2);
        addLine(add, "Cable", "120");
        addLine(add, "Clips", "80");
        assertEquals("200 Tk.", add.txtTotal.getText().toString());
        // Add is refused with a toast while both spinners are still at their first entries.
        shadowOf(add).clickMenuItem(R.id.add);
        assertEquals("খাত সিলেক্ট করুন!", ShadowToast.getTextOfLatestToast());
        submit(add, 1, 2);
        assertTrue(TempData.ExpencesAdded);

        ExpenseListActivity list = open(manager, "Expenses", ExpenseListActivity.class);
        // The new expense makes four. Its purpose at position 1 carries its lines in brackets, and
        // the month's total grows from 2450 by 200 to 2650.
        waitFor(() -> TempData.khoroch.size() == 4);
        assertTrue(TempData.khoroch.toString().contains("purposeName=Line repair(Cable=120, Clips=80)"));
        assertTrue(text(list, R.id.txtTotal).contains(" 2650 "));
    }

    @Test
    public void addsAPurposeAndUsesIt() {
        ExpenseListActivity list = open(dashboard(MANAGER, ManagerActivity.class), "Expenses", ExpenseListActivity.class);
        waitFor(() -> list.spinner != null && list.khatName.size() == 4);
        // The list's purpose spinner holds four entries, and selecting the last one opens the
        // new-purpose screen.
        list.spinner.setSelection(3);                                           // the last entry: a new purpose
        PurposeAddActivity purpose = next(list, PurposeAddActivity.class);
        type(purpose, R.id.etPurpose, "Fuel");
        click(purpose, R.id.btnSubmit);
        waitFor(purpose::isFinishing);
        assertTrue(TempData.KhatAdded);

        shadowOf(list).clickMenuItem(R.id.add);
        ExpenseAddActivity add = next(list, ExpenseAddActivity.class);
        waitFor(() -> add.staff.size() == 2);
        // The add screen's purpose list now has the new name at position 3.
        assertEquals("Fuel", add.khatName.get(3));
        addLine(add, "Petrol", "90");
        submit(add, 3, 1);                                                      // the server takes only a purpose it has
        assertTrue(TempData.ExpencesAdded);
    }

    @Test
    public void addScreenRefusesIncompleteLinesAndExpenses() {
        ExpenseAddActivity add = open(dashboard(MANAGER, ManagerActivity.class), "Add expense", ExpenseAddActivity.class);
        waitFor(() -> add.staff.size() == 2);
        // Each refused line leaves an error on the offending field: first the empty item, then the
        // empty amount.
        addLine(add, "", "50");
        assertNotNull(add.etExpenceItem.getError());
        addLine(add, "Cable", "");
        assertNotNull(add.etExpenceAmount.getError());
        // 3000000000 is above Integer.MAX_VALUE (2147483647), so the amount gets its error even
        // though it is a valid number.
        addLine(add, "Cable", "3000000000");                                    // more than an int holds
        assertEquals("সঠিক পরিমান লিখুন!", add.etExpenceAmount.getError().toString());
        // With a purpose but no staff, and then with both but no lines, add is refused with a
        // different toast each time and the screen stays open.
        add.spPurpose.setSelection(1);
        shadowOf(add).clickMenuItem(R.id.add);
        assertEquals("কর্মচারী সিলেক্ট করুন!", ShadowToast.getTextOfLatestToast());
        add.spStaff.setSelection(1);
        shadowOf(add).clickMenuItem(R.id.add);
        assertEquals("খরচের বিবরন অ্যাড করুন!", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void purposeScreenRefusesAnEmptyOrExistingName() {
        ExpenseListActivity list = open(dashboard(MANAGER, ManagerActivity.class), "Expenses", ExpenseListActivity.class);
        waitFor(() -> list.spinner != null && list.khatName.size() == 4);
        list.spinner.setSelection(3);
        PurposeAddActivity purpose = next(list, PurposeAddActivity.class);
        click(purpose, R.id.btnSubmit);
        assertNotNull(purpose.etPurpose.getError());
        // An existing purpose name typed in another letter case is refused by the server: a toast
        // appears, no flag is set and the screen stays open.
        type(purpose, R.id.etPurpose, "office rent");
        click(purpose, R.id.btnSubmit);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(purpose.isFinishing() || TempData.KhatAdded);
    }
}
