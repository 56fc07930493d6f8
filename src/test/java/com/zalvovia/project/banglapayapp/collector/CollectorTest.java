/*
 * Drives the feeder's collector screens against the server that MoneyTest.call also reaches:
 * listing and adding collectors, turning role switches on and off through confirmation dialogs,
 * changing a collector's mobile, and the refusals of each. Each test reaches the list through
 * collectors() or a dashboard, then opens a row's screen with action(). Results are read from
 * toasts, field errors, list rows, or the "roles" preference filled when the collector logs in
 * again. The token helper overwrites the session token in shared preferences so the next request
 * is answered 401; a test restores the saved token when later requests must succeed again.
 */
package com.zalvovia.project.banglapayapp.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.deposit.MoneyTest;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The collector list and adding one, a collector's roles, mobile and locations. */
public class CollectorTest extends StaffTest {

    /** Stores the app's session token; the server answers an empty one 401, as a session it has ended. */
    private void token(String value) {
        // commit() writes before it returns, unlike apply(), so the new token is already stored
        // when the next tap sends a request.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Token", value).commit();
    }

    /** The feeder's two collectors are listed; one is added and the list, loaded again, shows three and each deposit once. */
    @Test
    public void feederListsCollectorsAndAddsOne() throws Exception {
        // The deposit is made directly on the server before any screen loads; the final assertion
        // then checks that reloading the list leaves exactly one entry in
        // TempData.depositCollection.
        MoneyTest.call(COLLECTOR, "POST", "payDeposit", "amount=600");
        AdminActivity home = dashboard(FEEDER, AdminActivity.class);
        pick(home, "Collectors");
        // Under Robolectric the dashboard only records the intent. Building the activity from it
        // and calling setup() runs create, start and resume, and keeping the controller lets the
        // test cycle the same screen later.
        ActivityController<CollectorListtivity> screen =
                Robolectric.buildActivity(CollectorListtivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CollectorListtivity list = screen.get();
        // rows() gives -1 until an adapter is set, so this waits for the load to finish and for
        // exactly the feeder's two collectors.
        waitFor(() -> rows(list, R.id.listView1) == 2);
        ListView rows = list.findViewById(R.id.listView1);
        assertEquals("Babul Mia", text(rows.getAdapter().getView(0, null, rows), R.id.txtName));

        shadowOf(list).clickMenuItem(R.id.add);
        CollectorAddactivity add = next(list, CollectorAddactivity.class);
        // fill() enters an 11-digit mobile and valid values for every other field, so only the
        // server decides the outcome.
        fill(add, "01788888881");
        click(add, R.id.btnSubmit);
        // The add screen finishes only after the server accepts, so waiting here puts the reload
        // after the save.
        waitFor(add::isFinishing);
        // Pause, stop, restart, start and resume mimic coming back to the list, which must load
        // again; the new collector then appears third, at index 2.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> rows(list, R.id.listView1) == 3);
        assertEquals("Jamal Mia", text(rows.getAdapter().getView(2, null, rows), R.id.txtName));
        assertEquals(1, TempData.depositCollection.size());
    }

    /** The feeder turns a collector's VIEW_REPORT off; the collector's next login has BILL_PRINT only. */
    @Test
    public void feederSwitchesACollectorsReportOff() {
        // Row 0 is the first collector, shown as Babul Mia; its profile lists one switch per role.
        ProfileCollectors profile = action(collectors(), 0, R.id.profile, ProfileCollectors.class);
        assertEquals("Babul Mia", text(profile, R.id.txtName));
        waitFor(() -> rows(profile, R.id.listView) == 2);
        ListView rows = profile.findViewById(R.id.listView);
        Switch report = rows.getAdapter().getView(1, null, rows).findViewById(R.id.switch1);
        assertTrue(report.isChecked());
        report.performClick();
        // The switch only asks; the positive button is what sends the update, and the test waits
        // for the success toast.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Roles updated".equals(ShadowToast.getTextOfLatestToast()));

        // Logging in again as the collector stores its roles from the server, so the preference
        // shows whether the switch took effect.
        dashboard(COLLECTOR, CollectorActivity.class);
        assertEquals("[\"BILL_PRINT\"]", preference("roles"));
    }

    /** Two numbers that differ are refused; the same new number twice changes the collector's login. */
    @Test
    public void feederChangesACollectorsMobile() {
        ChangeCollectorsActivity change = action(collectors(), 0, R.id.changeMobile, ChangeCollectorsActivity.class);
        type(change, R.id.etMobileNo1, "01733333300");
        type(change, R.id.etMobileNo2, "01733333301");
        // The two numbers differ in their last digit, so the form must refuse before sending
        // anything.
        click(change, R.id.btnUpdateCollector);
        assertEquals("ম্যাচ করেনি!", ((EditText) change.findViewById(R.id.etMobileNo2)).getError().toString());
        // Only the confirming field is marked, and the first field's error stays null.
        assertNull(((EditText) change.findViewById(R.id.etMobileNo1)).getError());

        type(change, R.id.etMobileNo2, "01733333300");
        click(change, R.id.btnUpdateCollector);
        waitFor(change::isFinishing);
        // The login uses the new number with COLLECTOR's second entry unchanged; reaching
        // CollectorActivity shows the server took the change.
        dashboard(new String[]{"01733333300", COLLECTOR[1]}, CollectorActivity.class);
    }

    /** Switches: Cancel keeps the role, so does a failed update; with both turned off "blank" is sent and the collector has none. */
    @Test
    public void cancelKeepsARoleAndNoneLeftIsSentAsBlank() {
        ProfileCollectors profile = action(collectors(), 0, R.id.profile, ProfileCollectors.class);
        waitFor(() -> rows(profile, R.id.listView) == 2);
        ListView rows = profile.findViewById(R.id.listView);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.switch1).performClick();
        // The negative button must leave the switch checked, with no request sent.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(((Switch) rows.getAdapter().getView(0, null, rows).findViewById(R.id.switch1)).isChecked());
        String session = preference("Token");
        // With an empty token the update gets a 401, which must show "Something wrong!" and keep
        // the switch as it was.
        token("");
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.switch1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Something wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((Switch) rows.getAdapter().getView(1, null, rows).findViewById(R.id.switch1)).isChecked());
        token(session);
        // Both switches are turned off in turn. Resetting the toast each time stops the wait from
        // matching the previous "Roles updated".
        for (int row = 0; row < 2; row++) {
            ShadowToast.reset();
            rows.getAdapter().getView(row, null, rows).findViewById(R.id.switch1).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> "Roles updated".equals(ShadowToast.getTextOfLatestToast()));
        }

        dashboard(COLLECTOR, CollectorActivity.class);
        // With no role left the collector's roles are the empty array.
        assertEquals("[]", preference("roles"));
    }

    /** A short mobile is refused by the add form, a taken one by the server there and on the change screen; a failed change can be sent again. */
    @Test
    public void shortOrTakenMobilesAreRefused() {
        CollectorListtivity list = collectors();
        shadowOf(list).clickMenuItem(R.id.add);
        CollectorAddactivity add = next(list, CollectorAddactivity.class);
        // Ten digits, one short of the eleven needed, is refused by the form itself with a Bengali
        // error.
        fill(add, "0178888888");
        click(add, R.id.btnSubmit);
        assertEquals("সঠিক মোবাইল নাম্বার লিখুন", ((EditText) add.findViewById(R.id.etMobileNo)).getError().toString());
        // MANAGER[0] is already registered, so the server refuses and the add screen must stay
        // open.
        type(add, R.id.etMobileNo, MANAGER[0]);
        click(add, R.id.btnSubmit);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // Cleared so the next wait cannot match the add screen's identical toast.
        ShadowToast.reset();
        ChangeCollectorsActivity change = action(list, 1, R.id.changeMobile, ChangeCollectorsActivity.class);
        type(change, R.id.etMobileNo1, MANAGER[0]);
        type(change, R.id.etMobileNo2, MANAGER[0]);
        click(change, R.id.btnUpdateCollector);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        // Resending with an empty token fails; the button must stay visible so the change can be
        // sent again.
        token("");
        click(change, R.id.btnUpdateCollector);
        waitFor(() -> "Something wrong!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(visible(change, R.id.btnUpdateCollector));
    }
}
