/*
 * Drives the feeder's Areas screen and collector area assignment against the seeded server data.
 * The tests cover adding areas, refusing a name already in use, renaming an area in its place, and
 * checking that a collector's assigned areas decide which customers it sees after logging in. Each
 * test waits on TempData or on a screen finishing, since server answers arrive asynchronously.
 */
package com.zalvovia.project.banglapayapp.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupMenu;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.collector.CollectorListtivity;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

/** Areas, from the feeder's dashboard. Seeded areas: Notun Bazar, Kalibari Road, Station Para. */
public class AreaTest extends AppTest {

    @Test
    public void feederAddsAnAreaButNoExistingName() {
        Areactivity areas = open(dashboard(FEEDER, AdminActivity.class), "Areas", Areactivity.class);
        type(areas, R.id.etArea, "Station Para");
        click(areas, R.id.btnSubmit);
        // A name already in the list sets an error on the field; the later wait for four areas
        // shows this attempt added nothing.
        assertNotNull(areas.etArea.getError());
        type(areas, R.id.etArea, "Bank Colony");
        click(areas, R.id.btnSubmit);
        waitFor(() -> TempData.areaListMap.size() == 4);
        // The index is 4, not 3: areaList holds one entry more than areaListMap, so the fourth
        // area sits at position 4.
        assertEquals("Bank Colony", TempData.areaList.get(4));
        assertEquals(4, areas.listView1.getAdapter().getCount());

        // a part of an existing name is a new name, and a one-letter name draws its row
        type(areas, R.id.etArea, "Station");
        click(areas, R.id.btnSubmit);
        waitFor(() -> TempData.areaListMap.size() == 5);
        type(areas, R.id.etArea, "B");
        click(areas, R.id.btnSubmit);
        waitFor(() -> TempData.areaListMap.size() == 6);
        // No assertion: drawing the sixth row, the one-letter name, must simply not throw.
        areas.listView1.getAdapter().getView(5, null, areas.listView1);
    }

    @Test
    public void feederRenamesAnAreaInItsPlace() {
        Areactivity areas = open(dashboard(FEEDER, AdminActivity.class), "Areas", Areactivity.class);
        rowAction(areas.listView1, 0, R.id.nameChange);
        AreaUpdate update = next(areas, AreaUpdate.class);
        type(update, R.id.etArea, "Notun Bazar East");
        click(update, R.id.btnSubmit);
        // The update screen finishing is the sign that the server's answer has been handled and
        // the lists updated.
        waitFor(update::isFinishing);
        // the area spinners pair areaList entry i+1 with areaListMap entry i
        assertEquals("Notun Bazar East", TempData.areaList.get(1));
        assertEquals("Notun Bazar East", TempData.areaListMap.get(0).get("name"));
    }

    /** Clicks the row's "more" icon and the popup item with this id. */
    static void rowAction(ListView rows, int row, int item) {
        // getChildAt counts laid-out children, so row matches the list position only while the
        // list is scrolled to its top.
        rows.getChildAt(row).findViewById(R.id.ivMore).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, skipping the popup's own
        // drawing and click handling.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void assignedAreasDecideTheCollectorsCustomers() {
        AdminActivity feeder = dashboard(FEEDER, AdminActivity.class);
        CollectorListtivity collectors = open(feeder, "Collectors", CollectorListtivity.class);
        ListView rows = collectors.findViewById(R.id.listView1);
        // rowAction needs the rows' child views, not just the adapter's data, so this waits until
        // both collector rows are laid out.
        waitFor(() -> rows.getChildCount() == 2);
        rowAction(rows, 0, R.id.areaAssign);                                       // Babul: areas 1 and 2
        AreaAssignctivity assign = next(collectors, AreaAssignctivity.class);
        assign.listView1.getChildAt(0).findViewById(R.id.chArea).performClick();                   // off: Notun Bazar
        assign.listView1.getAdapter().getView(0, null, assign.listView1);                           // its row drawn again
        assign.listView1.getChildAt(2).findViewById(R.id.chArea).performClick();                   // on: Station Para
        click(assign, R.id.btnSubmit);
        waitFor(assign::isFinishing);

        open(feeder, "Logout", LoginActivity.class);
        next(next(login(COLLECTOR), AppSetupActivity.class), CollectorActivity.class);
        ArrayList<String> customers = new ArrayList<>();
        for (HashMap<String, String> customer : TempData.UserList) customers.add(customer.get("customerID"));
        // These are the customers the collector sees after the change, in the order UserList holds
        // them.
        assertEquals("[A0003, A0004, A0005, A0006]", customers.toString());
    }
}
