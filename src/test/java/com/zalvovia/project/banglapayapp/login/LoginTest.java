package com.zalvovia.project.banglapayapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.ChartActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.dashboard.OparatorActivity;
import com.zalvovia.project.banglapayapp.menu.RegistationInfo;
import com.zalvovia.project.banglapayapp.super_admin.FeederListActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Log in, the stored login, first-time setup, adding the manager, registration info, log out. */
public class LoginTest extends AppTest {

    /** Each type logs in, setup fills its customer and area lists, and it reaches its screen. */
    @Test
    public void eachTypeLogsInThroughSetupToItsDashboard() {
        Object[][] cases = {
                {FEEDER, ChartActivity.class, 6, 3},
                {MANAGER, ManagerActivity.class, 6, 3},
                {OPERATOR, OparatorActivity.class, 6, 3},
                {COLLECTOR, CollectorActivity.class, 4, 2}, // only its areas and their customers
        };
        for (Object[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
            AppSetupActivity setup = next(login((String[]) c[0]), AppSetupActivity.class);
            next(setup, (Class<? extends Activity>) c[1]);
            assertEquals(c[1].toString(), c[2], TempData.UserList.size());
            assertEquals(c[3], TempData.areaListMap.size());
            assertEquals("Yes", preference("Logged"));
            for (ShadowLog.LogItem line : ShadowLog.getLogs()) assertFalse(line.msg.contains(preference("Token")));
        }

        // an app version of three parts stops neither the login nor the setup
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.1";
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        next(next(login(OPERATOR), AppSetupActivity.class), OparatorActivity.class);

        // setup run again holds each customer once
        next(launch(AppSetupActivity.class, null), OparatorActivity.class);
        assertEquals(6, TempData.UserList.size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        next(login(ADMIN), FeederListActivity.class);
    }

    /** Login on a phone that withholds its ids: a refused device id, or a denied phone-state permission. */
    @Test
    public void loginGoesOnWhenThePhoneWithholdsItsIds() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f6");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        LoginActivity refused = launch(LoginActivity.class, null);
        assertEquals("a1b2c3d4e5f6", refused.imei);
        assertEquals("Test Telecom", refused.operator);

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity denied = launch(LoginActivity.class, null);
        shadowOf(denied).getNextStartedActivity(); // the permission request
        denied.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        type(denied, R.id.editTextMobile, MANAGER[0]);
        type(denied, R.id.etPassword, MANAGER[1]);
        click(denied, R.id.buttonContinue);
        next(next(denied, AppSetupActivity.class), ManagerActivity.class);
    }

    /** The checks on the form, and the server's answer to a wrong password. */
    @Test
    public void wrongMobileOrPasswordKeepsTheForm() {
        LoginActivity login = login(new String[]{"0171111111", "feeder123"});
        assertNotNull(((EditText) login.findViewById(R.id.editTextMobile)).getError());

        login = login(new String[]{FEEDER[0], "nope"});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(login, R.id.buttonContinue));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A stored login goes straight to the dashboard. */
    @Test
    public void secondLaunchGoesStraightToTheDashboard() {
        next(next(login(MANAGER), AppSetupActivity.class), ManagerActivity.class);
        TempData.UserList.clear();

        LoginActivity again = launch(LoginActivity.class, null);
        next(again, ManagerActivity.class);
        assertEquals(6, TempData.UserList.size()); // restored from the stored list
    }

    /** A closed account is logged out; a collector whose day is closed stays on the login screen. */
    @Test
    public void closedAccountAndClosedDayGoNowhere() {
        LoginActivity closed = login(CLOSED_OPERATOR);
        waitFor(() -> "No".equals(preference("Logged")) && closed.isFinishing());

        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        LoginActivity dayClosed = login(COLLECTOR_DAY_CLOSED);
        waitFor(() -> "OFF".equals(preference("isDayOpen")));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(dayClosed).getNextStartedActivity());
        assertTrue(!dayClosed.isFinishing());
    }

    /** A feeder without a manager adds one (not with a taken mobile), then logs in again and is routed to setup. */
    @Test
    public void feederAddsItsManagerThenGoesToSetup() {
        ManagerAddActivity add = next(login(FEEDER_WITHOUT_MANAGER), ManagerAddActivity.class);
        click(add, R.id.btnSubmit);
        assertNotNull(((EditText) add.findViewById(R.id.etUserName)).getError());

        String[][] form = {{"etUserName", "Shafiq"}, {"etFatherName", "Rashid"}, {"etMobileNo", "01788888888"},
                {"etBariNo", "3"}, {"etBariRoad", "Bank Road"}, {"etPost", "Savar"}, {"etThana", "Savar"},
                {"etDistrict", "Dhaka"}, {"etNidNo", "1999123456789"}, {"etRefName", "Karim"},
                {"etReferMobile", "01912345678"}};
        for (String[] field : form) {
            type(add, add.getResources().getIdentifier(field[0], "id", add.getPackageName()), field[1]);
        }
        type(add, R.id.etMobileNo, MANAGER[0]); // taken: the server's message shows
        click(add, R.id.btnSubmit);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.etMobileNo, "01788888888");
        click(add, R.id.btnSubmit);
        next(add, LoginActivity.class);
        assertEquals("No", preference("Logged"));

        next(next(login(FEEDER_WITHOUT_MANAGER), AppSetupActivity.class), ChartActivity.class);
    }

    /** Registration info; the dashboard's Logout returns to the login form. */
    @Test
    public void registrationInfoAndLogout() {
        LoginActivity login = launch(LoginActivity.class, null);
        click(login, R.id.btnBanglaPay);
        next(login, RegistationInfo.class);

        ManagerActivity dashboard = next(next(login(MANAGER), AppSetupActivity.class), ManagerActivity.class);
        ListView rows = dashboard.findViewById(R.id.listView);
        rows.performItemClick(null, rows.getCount() - 1, 0);
        LoginActivity form = next(dashboard, LoginActivity.class);
        assertEquals("No", preference("Logged"));
        assertTrue(visible(form, R.id.buttonContinue));
    }
}
