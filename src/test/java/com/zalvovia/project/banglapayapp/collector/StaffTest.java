package com.zalvovia.project.banglapayapp.collector;

import android.app.Activity;
import android.widget.ListView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Ways to the staff screens (collectors, operators, the manager) for their tests. */
public abstract class StaffTest extends AppTest {

    /** The feeder's collector list, loaded. */
    public CollectorListtivity collectors() {
        CollectorListtivity list = open(dashboard(FEEDER, AdminActivity.class), "Collectors", CollectorListtivity.class);
        waitFor(() -> rows(list, R.id.listView1) == 2);
        return list;
    }

    /** Picks an item of a collector row's menu and returns the screen it opens. */
    public static <T extends Activity> T action(CollectorListtivity list, int row, int item, Class<T> screen) {
        ListView rows = list.findViewById(R.id.listView1);
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.ivMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return next(list, screen);
    }

    /** Fills the add form (collector or operator) with this mobile and the other fields. */
    public static void fill(Activity add, String mobile) {
        String[][] form = {{"etUserName", "Jamal Mia"}, {"etFatherName", "Kamal Mia"}, {"etMobileNo", mobile},
                {"etBariNo", "3"}, {"etBariRoad", "Bank Road"}, {"etPost", "Savar"}, {"etThana", "Savar"},
                {"etDistrict", "Dhaka"}, {"etNidNo", "1999123456789"}, {"etRefName", "Karim"},
                {"etReferMobile", "01912345678"}};
        for (String[] field : form) {
            type(add, add.getResources().getIdentifier(field[0], "id", add.getPackageName()), field[1]);
        }
    }

    public static int rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Answers the open confirmation dialog. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }
}
