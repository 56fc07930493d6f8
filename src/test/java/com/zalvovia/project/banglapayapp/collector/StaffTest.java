package com.zalvovia.project.banglapayapp.collector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.ChartActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Ways to the staff screens (collectors, operators, the manager) for their tests. */
public abstract class StaffTest extends AppTest {

    /** Logs in (after clearing the last user's preferences) and opens the type's dashboard. */
    public <T extends Dashboard> T dashboard(String[] account, Class<T> type) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        AppSetupActivity setup = next(login(account), AppSetupActivity.class);
        if (type != AdminActivity.class) return next(setup, type);
        ChartActivity chart = next(setup, ChartActivity.class);
        shadowOf(chart).clickMenuItem(R.id.dashboard);
        return next(chart, type);
    }

    /** Clicks the dashboard row with this title. */
    public static void pick(Dashboard home, String title) {
        ListView rows = home.findViewById(R.id.listView);
        for (int row = 0; row < rows.getCount(); row++) {
            if (rows.getItemAtPosition(row).equals(title)) rows.performItemClick(null, row, 0);
        }
    }

    /** Clicks the dashboard row with this title and returns the screen it opens. */
    public static <T extends Activity> T open(Dashboard home, String title, Class<T> screen) {
        pick(home, title);
        return next(home, screen);
    }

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

    public String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
    }
}
