package com.zalvovia.project.banglapayapp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.bill_generate.BillTest;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.dashboard.OparatorActivity;
import com.zalvovia.project.banglapayapp.operator.OperatorLineUserAddActivity;
import com.zalvovia.project.banglapayapp.update.UpdateBillActivity;
import com.zalvovia.project.banglapayapp.update.UpdateLineRateActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.FreeUser.FreeUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.LineUserAddActivity;
import com.zalvovia.project.banglapayapp.users.user.UpdateUserActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Customer records: a customer's profile and its options, add, edit, close, reopen, delete,
 *  monthly fee and current bill. Seed: A0001 due, A0002 partly paid, A0005 free, A0006 closed; the
 *  manager has every customer role but CUSTOMER_DELETE. */
public class CustomerRecordsTest extends BillTest {

    /** Ends the logged-in user's session on the server: the app's next call is refused (HTTP 401). */
    private static void endSession() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + HOST + ":5500/api/logout").openConnection();
        c.setRequestProperty("Authorization", prefs.getString("Token", ""));
        assertEquals(200, c.getResponseCode());
    }

    /** Waits for the failure notice of a refused request. */
    private static void waitForFailureNotice() {
        waitFor(() -> "Something wrong!".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The customer as the server now keeps it (null when it has none), listed with the logged-in user's token. */
    private static JSONObject stored(String customerID) throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String list = prefs.getString("Type", "").equals("operator") ? ":5555/api/operators/getLineUsers" : ":5501/api/feeders/lineUsers";
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + HOST + list).openConnection();
        c.setRequestProperty("Authorization", prefs.getString("Token", ""));
        JSONArray all = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("customerID").equals(customerID)) return all.getJSONObject(i);
        return null;
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    private static String error(android.app.Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Fills the add form's required fields: area (spinner position), name, ID, house owner, fee and due. */
    private static void fill(android.app.Activity add, int area, String customerID) {
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(area);
        type(add, R.id.etUserName, "Shahid Alam");
        type(add, R.id.etCustomerID, customerID);
        type(add, R.id.etFatherName, "Owner of Shahid Alam");
        type(add, R.id.etLineRate, "450");
        type(add, R.id.etPreviousDeu, "50");
    }

    /** A closed customer offers reopen and edit to the manager, but not delete, which its roles lack. */
    @Test
    public void closedCustomersProfileOffersWhatTheManagersRolesAllow() {
        BondhoUserActivity closed = open(dashboard(MANAGER, ManagerActivity.class), "Closed customers", BondhoUserActivity.class);
        waitFor(() -> position(closed, "A0006") >= 0);
        UserProfileActivity profile = profile(closed, "A0006");
        assertTrue(visible(profile, R.id.llActive) && visible(profile, R.id.llUpdate) && visible(profile, R.id.llDeActiveHistory));
        assertFalse(visible(profile, R.id.llDelete));
    }

    /** The feeder adds a customer; it is cached and stored with its fee, due and (on a Bengali phone) today's date in ASCII digits. */
    @Test
    public void feederAddsACustomer() throws Exception {
        UserActivity list = open(dashboard(FEEDER, AdminActivity.class), "Customers", UserActivity.class);
        bengali();
        shadowOf(list).clickMenuItem(R.id.add);
        LineUserAddActivity add = next(list, LineUserAddActivity.class);
        fill(add, 2, "A0100");
        click(add, R.id.btnSubmit);
        waitFor(() -> TempData.UserList.size() == 7);
        assertEquals("A0100", cached("A0100").get("customerID"));
        JSONObject customer = stored("A0100");
        assertEquals("600000000000000000000002", customer.getString("assignedArea"));
        assertEquals(500, customer.getInt("nextBill"));
        assertEquals("01700000000", customer.getString("mobile"));
        assertTrue(customer.getString("joinedDate").matches("\\d{4}-\\d{2}-\\d{2}T00:00:00.000Z"));
        assertTrue(cached("A0100").get("joinedDate").matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** The add form's checks: a customer ID already listed (in any case) and a 5-digit mobile each stop the form. */
    @Test
    public void addRefusesATakenCustomerIdAndAShortMobile() throws Exception {
        UserActivity list = open(dashboard(MANAGER, ManagerActivity.class), "Customers", UserActivity.class);
        shadowOf(list).clickMenuItem(R.id.add);
        LineUserAddActivity add = next(list, LineUserAddActivity.class);
        fill(add, 1, "a0002");
        click(add, R.id.btnSubmit);
        assertEquals("এই গ্রাহক আইডি ব্যবহার হচ্ছে!", error(add, R.id.etCustomerID));
        type(add, R.id.etCustomerID, "A0101");
        type(add, R.id.etMobileNo, "01811");
        click(add, R.id.btnSubmit);
        assertEquals("সঠিক মোবাইল নাম্বার লিখুন", error(add, R.id.etMobileNo));
        assertTrue(visible(add, R.id.btnSubmit));
        assertEquals(6, TempData.UserList.size());
        assertNull(stored("A0101"));
    }

    /** The operator adds a customer from its dashboard, after the form refuses a taken ID; on a Bengali phone today's date goes and is cached in ASCII digits. */
    @Test
    public void operatorAddsACustomer() throws Exception {
        OparatorActivity home = dashboard(OPERATOR, OparatorActivity.class);
        bengali();
        OperatorLineUserAddActivity add = open(home, "Add customer", OperatorLineUserAddActivity.class);
        fill(add, 3, "A0005");
        click(add, R.id.btnSubmit);
        assertEquals("এই গ্রাহক আইডি ব্যবহার হচ্ছে!", error(add, R.id.etCustomerID));
        type(add, R.id.etCustomerID, "A0102");
        type(add, R.id.etMobileNo, "01911000102");
        click(add, R.id.btnSubmit);
        waitFor(() -> TempData.UserList.size() == 7);
        assertEquals("01911000102", stored("A0102").getString("mobile"));
        assertTrue(stored("A0102").getString("joinedDate").matches("\\d{4}-\\d{2}-\\d{2}T00:00:00.000Z"));
        assertTrue(cached("A0102").get("joinedDate").matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    /** The feeder edits a partly paid customer's name and house owner; the lists and the server follow, and on a Bengali phone its joining date stays as it was. */
    @Test
    public void feederEditsACustomer() throws Exception {
        bengali();
        AdminActivity home = dashboard(FEEDER, AdminActivity.class);
        UserProfileActivity profile = profile(open(home, "Customers", UserActivity.class), "A0002");
        click(profile, R.id.llUpdate);
        UpdateUserActivity edit = next(profile, UpdateUserActivity.class);
        type(edit, R.id.etUserName, "Rafiqul Islam");
        type(edit, R.id.etFatherName, "Motaleb Mia");
        click(edit, R.id.btnSubmit);
        waitFor(edit::isFinishing);
        assertEquals("Rafiqul Islam", cached("A0002").get("name"));
        assertEquals("Motaleb Mia", stored("A0002").getString("houseOwnerName"));
        assertEquals("2023-01-02T00:00:00.000Z", stored("A0002").getString("joinedDate"));
        assertTrue(position(open(home, "Partly paid customers", PartialPaidUserActivity.class), "A0002") >= 0);
    }

    /** The manager closes a due customer with a note, which the status history keeps with its name; a refused request is told and the screen stays. */
    @Test
    public void managerClosesACustomerWithANote() throws Exception {
        DueUserActivity due = open(dashboard(MANAGER, ManagerActivity.class), "Due customers", DueUserActivity.class);
        UserProfileActivity profile = profile(due, "A0001");
        click(profile, R.id.llDeactive);
        UserDeactiveActivity close = next(profile, UserDeactiveActivity.class);
        type(close, R.id.txtMessage, "Line cut at the pole");
        click(close, R.id.btnSubmit);
        waitFor(close::isFinishing);
        assertEquals("3", cached("A0001").get("status"));
        JSONObject customer = stored("A0001");
        assertEquals("3", customer.getString("status"));
        assertTrue(customer.getJSONObject("statusChanges").toString().contains("_Kamal Hasan_100000000000000000000003_Line cut at the pole"));

        click(profile, R.id.llDeactive);
        UserDeactiveActivity again = next(profile, UserDeactiveActivity.class);
        endSession();
        click(again, R.id.btnSubmit);
        waitForFailureNotice();
        assertFalse(visible(again, R.id.progress_view) || again.isFinishing());
    }

    /** The feeder reopens a closed customer; a refused request is told and the spinner goes. */
    @Test
    public void feederReopensAClosedCustomer() throws Exception {
        BondhoUserActivity closed = open(dashboard(FEEDER, AdminActivity.class), "Closed customers", BondhoUserActivity.class);
        waitFor(() -> position(closed, "A0006") >= 0);
        UserProfileActivity profile = profile(closed, "A0006");
        click(profile, R.id.llActive);
        waitFor(() -> "2".equals(cached("A0006").get("status")));
        assertEquals("Customer reopened", ShadowToast.getTextOfLatestToast());
        assertEquals("গ্রাহক", text(profile, R.id.txtStatus));
        assertEquals("2", stored("A0006").getString("status"));
        assertEquals(2, stored("A0006").getJSONObject("statusChanges").length());

        endSession();
        click(profile, R.id.llActive);
        waitForFailureNotice();
        assertFalse(visible(profile, R.id.progressView));
    }

    /** The feeder deletes a closed customer once it confirms. */
    @Test
    public void feederDeletesACustomerAfterConfirming() throws Exception {
        BondhoUserActivity closed = open(dashboard(FEEDER, AdminActivity.class), "Closed customers", BondhoUserActivity.class);
        waitFor(() -> position(closed, "A0006") >= 0);
        UserProfileActivity profile = profile(closed, "A0006");
        click(profile, R.id.llDelete);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(profile::isFinishing);
        assertEquals(5, TempData.UserList.size());
        assertNull(stored("A0006"));
    }

    /** The manager raises a customer's monthly fee, with an SMS; an empty amount is refused first, and a refused request is told. */
    @Test
    public void managerChangesTheMonthlyFee() throws Exception {
        UserProfileActivity profile = profile(open(dashboard(MANAGER, ManagerActivity.class), "Customers", UserActivity.class), "A0002");
        click(profile, R.id.llUpdateLineRate);
        UpdateLineRateActivity fee = next(profile, UpdateLineRateActivity.class);
        click(fee, R.id.btnSubmit);
        assertEquals("এমাউন্ট লিখুন!", error(fee, R.id.etCurrentAmount));
        assertNull(ShadowDialog.getLatestDialog());
        type(fee, R.id.etCurrentAmount, "700");
        ((CheckBox) fee.findViewById(R.id.checkBox)).setChecked(true);
        click(fee, R.id.btnSubmit);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "700".equals(cached("A0002").get("monthlyBill")));
        assertEquals(700, stored("A0002").getInt("monthlyBill"));

        type(fee, R.id.etCurrentAmount, "800");
        click(fee, R.id.btnSubmit);
        endSession();
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForFailureNotice();
        assertEquals("700", cached("A0002").get("monthlyBill"));
    }

    /** The feeder changes a free customer's current bill. */
    @Test
    public void feederEditsTheCurrentBill() throws Exception {
        UserProfileActivity profile = profile(open(dashboard(FEEDER, AdminActivity.class), "Free customers", FreeUserActivity.class), "A0005");
        click(profile, R.id.llUpdateBill);
        UpdateBillActivity bill = next(profile, UpdateBillActivity.class);
        type(bill, R.id.etCurrentAmount, "150");
        click(bill, R.id.btnSubmit);
        waitFor(bill::isFinishing);
        assertEquals("150", cached("A0005").get("nextBill"));
        assertEquals(150, stored("A0005").getInt("nextBill"));
    }
}
