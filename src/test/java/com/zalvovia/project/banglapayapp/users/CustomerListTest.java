/*
 * Exercises the customer list screens, opened from the feeder's admin dashboard or from the
 * operator's. The `shown` helper builds each adapter row and reads its customer ID. The `tap`
 * helper uses `shown`'s order to find a row's position, clicks it and returns the screen it
 * starts. The tests drive the area spinner and the search box through the options menu, then check
 * the IDs and the total labels. The asserted IDs and sums come from the seeded customers A0001 to
 * A0006, their bills and the closed customer's history.
 */
package com.zalvovia.project.banglapayapp.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.OparatorActivity;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;
import com.zalvovia.project.banglapayapp.operator.OperatorUserProfileActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorUserActivity;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.users.AdvancePaidUser.AdvancedPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhHistory.BondhoUserHistoryActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.FreeUser.FreeUserActivity;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The customer lists, their filters and totals, and the way to a customer's profile. */
public class CustomerListTest extends AppTest {

    /** The customer IDs the list shows, in order. */
    static List<String> shown(Activity list) {
        // The rows are read through the adapter, not from the ListView's children, so this works
        // even when the list has not been laid out or scrolled.
        ListView rows = list.findViewById(R.id.listView);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter inflate a fresh row each time, so
            // the text is what the adapter would render for that position now.
            ids.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.txtCustomerID)).getText().toString());
        }
        return ids;
    }

    /** Taps the row showing this customer and returns the profile screen it opens. */
    static <T extends Activity> T tap(Activity list, String customerID, Class<T> profile) {
        ListView rows = list.findViewById(R.id.listView);
        // The position comes from `shown`, so the customer must be listed under the current area
        // and search before it can be tapped.
        int row = shown(list).indexOf(customerID);
        // The click goes to the list's item-click listener with the freshly built row view and an
        // id of 0, as a real tap would; `next` then picks up the activity that the click started.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, 0);
        return next(list, profile);
    }

    /** All customers, narrowed by area and by search; a search with no match shows none. */
    @Test
    public void allCustomersWithAreaAndSearch() {
        UserActivity list = open(dashboard(FEEDER, AdminActivity.class), "Customers", UserActivity.class);
        assertEquals(List.of("A0001", "A0002", "A0003", "A0004", "A0005", "A0006"), shown(list));
        Menu menu = shadowOf(list).getOptionsMenu();
        Spinner area = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // The spinner's listener is called directly with position 1, so the area filter applies at
        // once without waiting for the spinner to dispatch a selection.
        area.getOnItemSelectedListener().onItemSelected(area, null, 1, 1); // the first area
        assertEquals(List.of("A0001", "A0002"), shown(list));
        SearchView search = (SearchView) menu.findItem(R.id.search).getActionView();
        // The query is lower case while the ID is upper case, so the search must ignore case to
        // find A0002.
        search.setQuery("a0002", false);
        assertEquals(List.of("A0002"), shown(list));
        search.setQuery("0001", false); // in A0001's ID and in its mobile
        assertEquals(List.of("A0001"), shown(list));
        // The total counts only the filtered rows and keeps two trailing spaces, so only the end
        // of the label is compared.
        assertTrue(text(list, R.id.txtTotalUser).endsWith(" 1  "));
        // Resuming reloads the list, and the area and the query must be applied again, or all six
        // customers would return.
        new Instrumentation().callActivityOnResume(list); // back from a profile, area and search still apply
        assertEquals(List.of("A0001"), shown(list));
        search.setQuery("zzz", false);
        assertEquals(List.of(), shown(list));
        assertTrue(text(list, R.id.txtTotalUser).endsWith(" 0  "));

        // The query is cleared so that A0001 is listed and can be tapped; the first-area filter
        // still holds.
        search.setQuery("", false);
        View options = tap(list, "A0001", UserProfileActivity.class).findViewById(R.id.llOptions);
        assertEquals(1, ((ViewGroup) options).getChildCount()); // the plain customer's options
    }

    /** Each list shows the customers of its kind, with the totals it computes. */
    @Test
    public void eachListShowsItsKind() {
        Dashboard home = dashboard(FEEDER, AdminActivity.class);
        DueUserActivity due = open(home, "Due customers", DueUserActivity.class);
        assertEquals(List.of("A0001"), shown(due));
        assertEquals("500 Tk.", text(due, R.id.txtTotalDue));
        SearchView search = (SearchView) shadowOf(due).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery("0001", false); // in A0001's ID and in its mobile
        assertEquals(List.of("A0001"), shown(due));
        // The count label and the due label are joined with no separator, so the space in "1 500
        // Tk." comes from the count label itself.
        assertEquals("1 500 Tk.", text(due, R.id.txtTotalUser) + text(due, R.id.txtTotalDue));
        search.setQuery("", false);
        UserProfileActivity profile = tap(due, "A0001", UserProfileActivity.class);
        assertEquals(1, ((ViewGroup) profile.findViewById(R.id.llOptions)).getChildCount()); // the due customer's options
        // Opening a due customer's profile fills these static TempData fields; they are joined
        // with spaces to check all three at once.
        assertEquals("700000000000000000000001 01811000001 600000000000000000000001", // what a bill is sent with
                TempData.lineUserID + " " + TempData.lineUserMobile + " " + TempData.assignedArea);
        PaidUserActivity paid = open(home, "Paid customers", PaidUserActivity.class);
        assertEquals(List.of("A0003"), shown(paid));
        assertEquals("400 Tk.", text(paid, R.id.txtTotalPaid));
        PartialPaidUserActivity partial = open(home, "Partly paid customers", PartialPaidUserActivity.class);
        assertEquals(List.of("A0002"), shown(partial));
        // A0002 shows 300 paid and 300 still due; the two labels are joined with a space.
        assertEquals("300 Tk. 300 Tk.", text(partial, R.id.txtTotalPaid) + " " + text(partial, R.id.txtTotalDue));
        assertEquals(List.of("A0004"), shown(open(home, "Advance paid customers", AdvancedPaidUserActivity.class)));
        assertEquals(List.of("A0005"), shown(open(home, "Free customers", FreeUserActivity.class)));
    }

    /** The closed customers with the cause of closing, and a closed customer's status history. */
    @Test
    public void closedCustomersAndTheirHistory() {
        BondhoUserActivity closed = open(dashboard(FEEDER, AdminActivity.class), "Closed customers", BondhoUserActivity.class);
        // The closed list fills its rows late, so `shown` is read only once the total label has
        // text.
        waitFor(() -> text(closed, R.id.txtTotalUser).length() > 0);
        assertEquals(List.of("A0006"), shown(closed));
        UserProfileActivity profile = tap(closed, "A0006", UserProfileActivity.class);
        // The status history is reached from the profile's history row, not from the list.
        click(profile, R.id.llDeActiveHistory);
        BondhoUserHistoryActivity history = next(profile, BondhoUserHistoryActivity.class);
        ListView rows = history.findViewById(R.id.listView);
        View row = rows.getAdapter().getView(0, null, rows);
        // There is exactly one status change, and its row gives the actor and the cause, joined
        // here with ": ".
        assertEquals(1, rows.getCount());
        assertEquals("Rahim Uddin: Moved to another town", ((TextView) row.findViewById(R.id.txtActor)).getText()
                + ": " + ((TextView) row.findViewById(R.id.txtCause)).getText());
    }

    /** The operator's customer list; a tap opens the operator's profile screen with its roles' options. */
    @Test
    public void operatorCustomerList() {
        // After login the operator passes the setup screen before reaching its dashboard, so the
        // two `next` calls must come in this order.
        OparatorActivity home = next(next(login(OPERATOR), AppSetupActivity.class), OparatorActivity.class);
        OpratorUserActivity list = open(home, "Customers", OpratorUserActivity.class);
        // With no area or search chosen, the operator sees all six customers.
        assertEquals(6, shown(list).size());
        OperatorUserProfileActivity profile = tap(list, "A0002", OperatorUserProfileActivity.class);
        // The update block is visible only because this operator's roles include CUSTOMER_EDIT.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.llUpdate).getVisibility()); // CUSTOMER_EDIT

        Menu menu = shadowOf(list).getOptionsMenu();
        Spinner area = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        area.getOnItemSelectedListener().onItemSelected(area, null, 1, 1); // the first area
        ((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("0001", false);
        // The operator's list filters by area and search the same way as the admin's.
        assertEquals(List.of("A0001"), shown(list));
        new Instrumentation().callActivityOnResume(list); // back from the profile
        assertEquals(List.of("A0001"), shown(list));
        // The operator list's total label ends with a Bengali suffix after the count, where the
        // admin list ends with two spaces.
        assertTrue(text(list, R.id.txtTotalUser).endsWith(" 1 লাইন"));
    }
}
