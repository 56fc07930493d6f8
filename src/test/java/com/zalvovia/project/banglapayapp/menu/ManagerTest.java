/*
 * Checks that a role the feeder switches off on the Manager screen takes effect on the manager's
 * own dashboard, using StaffTest's screen helpers.
 */
package com.zalvovia.project.banglapayapp.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Switch;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.collector.StaffTest;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The feeder sees its manager and switches the manager's roles. */
public class ManagerTest extends StaffTest {

    /**
     * Scans each row of the dashboard's menu list and reports whether any item equals the title.
     * An empty list gives false.
     */
    private static boolean hasRow(ManagerActivity home, String title) {
        ListView rows = home.findViewById(R.id.listView);
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItemAtPosition(row).equals(title)) return true;
        }
        return false;
    }

    /** The feeder turns the manager's SEND_SMS off; the manager's next login has no Messages row. */
    @Test
    public void feederSwitchesTheManagersMessagesOff() {
        Manager manager = open(dashboard(FEEDER, AdminActivity.class), "Manager", Manager.class);
        assertEquals("Kamal Hasan", text(manager, R.id.txtManagerName));
        // Waits for the eight role rows. Row 5 is taken as SEND_SMS, which the seed has on.
        waitFor(() -> rows(manager, R.id.listView) == 8);
        ListView rows = manager.findViewById(R.id.listView);
        Switch sms = rows.getAdapter().getView(5, null, rows).findViewById(R.id.switch1);
        assertTrue(sms.isChecked());
        // Flipping the switch asks for confirmation. The positive answer sends the change, and the
        // toast confirms the server took it.
        sms.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Roles updated".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh manager login must no longer list a Messages row.
        assertFalse(hasRow(dashboard(MANAGER, ManagerActivity.class), "Messages"));
    }
}
