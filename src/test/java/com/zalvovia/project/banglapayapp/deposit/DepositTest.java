/*
 * Follows money from the collector through the manager to the feeder. Each test sets up server
 * state directly with call(account, method, endpoint, body), or with managerHolds250, then drives
 * the screens. It checks form validation, totals, accept and reject panels, and what happens when
 * the server refuses. The collector has collected 1800 this month. The Bengali test checks the
 * same totals after bengali() switches the phone's language.
 */
package com.zalvovia.project.banglapayapp.deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.admin.AdminBillCollectionActivity;
import com.zalvovia.project.banglapayapp.collector.CollectorBillActivity;
import com.zalvovia.project.banglapayapp.collector.CollectorDepositActivity;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.manager.ManagerDeposit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The money flow from the collector through the manager to the feeder. */
public class DepositTest extends MoneyTest {

    /** The collector deposits part of this month's collection (1800 taka), then the form waits. */
    @Test
    public void collectorDepositsAndWaitsForTheManager() {
        Dashboard home = dashboard(COLLECTOR, CollectorActivity.class);
        CollectorBillSubmitActivity deposit = open(home, "Deposit", CollectorBillSubmitActivity.class);
        // The balance loads in the background; 1800 is this month's collection with nothing
        // deposited yet.
        waitFor(() -> text(deposit, R.id.txtBalance).contains("1800"));
        EditText amount = deposit.findViewById(R.id.etAmount);
        type(deposit, R.id.etAmount, "100");
        click(deposit, R.id.btnSubmit);
        // 100 is below the minimum, and the error names it in Bengali digits: ৫০০, that is 500.
        assertTrue(amount.getError().toString().contains("৫০০"));
        type(deposit, R.id.etAmount, "1801");
        click(deposit, R.id.btnSubmit);
        // 1801 is one more than the 1800 collected, so the error names the balance.
        assertTrue(amount.getError().toString().contains("1800"));
        // The previous error also contains 1800. Clearing it makes the next assertion see a newly
        // set error, not the leftover one.
        amount.setError(null);
        // 3000000000 is above Integer.MAX_VALUE, 2147483647, yet it must still get the balance
        // error.
        type(deposit, R.id.etAmount, "3000000000");                    // more than an int holds
        click(deposit, R.id.btnSubmit);
        assertTrue(amount.getError().toString().contains("1800"));
        type(deposit, R.id.etAmount, "1000");
        click(deposit, R.id.btnSubmit);
        assertFalse(visible(deposit, R.id.btnSubmit));                  // no second tap while it is sent
        // The top panel hides once the server has taken the deposit.
        waitFor(() -> !visible(deposit, R.id.llTop));

        CollectorBillSubmitActivity again = open(home, "Deposit", CollectorBillSubmitActivity.class);
        // Reopened while the deposit waits, the form stays hidden, and the list holds the one
        // waiting deposit.
        waitFor(() -> again.findViewById(R.id.llTop).getVisibility() == View.GONE);
        assertEquals(1, ((ListView) again.findViewById(R.id.listView1)).getCount());
    }

    /** The manager accepts a collector's deposit, then rejects its next one. */
    @Test
    public void managerAcceptsOneDepositAndRejectsAnother() throws Exception {
        // The deposit is made on the server so the manager's review has one to show.
        call(COLLECTOR, "POST", "payDeposit", "amount=1000");
        Dashboard home = dashboard(MANAGER, ManagerActivity.class);
        CollectorBillActivity review = collectorAction(home, R.id.depositReview, CollectorBillActivity.class);
        assertTrue(text(review, R.id.txtTotalDeposit).contains("1000"));
        click(review, R.id.btnAccept);
        // The panel hides once the answer is stored.
        waitFor(() -> !visible(review, R.id.llTop));

        // A new deposit can be made once the first has been answered.
        call(COLLECTOR, "POST", "payDeposit", "amount=800");
        CollectorBillActivity next = collectorAction(home, R.id.depositReview, CollectorBillActivity.class);
        click(next, R.id.btnReject);
        waitFor(() -> !visible(next, R.id.llTop));
        JSONObject deposits = call(COLLECTOR, "GET", "getCollectionHistory", null).getJSONObject("data");
        // deposits[0] is the accepted first deposit, while depositStatus reflects the latest one,
        // which was rejected.
        assertEquals("ACCEPTED", deposits.getJSONArray("deposits").getJSONObject(0).getString("status"));
        assertEquals("REJECTED", deposits.getString("depositStatus"));
    }

    /** The manager sees a collector's collection this month (1800) against its accepted deposit. */
    @Test
    public void managerSeesCollectionAgainstDeposits() throws Exception {
        // The new deposit's id is read from the answer, and the manager accepts it through the
        // server.
        String id = call(COLLECTOR, "POST", "payDeposit", "amount=1000").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        call(MANAGER, "POST", "mConfirmDeposit", "collectorID=" + COLLECTOR_USER_ID + "&depositID=" + id + "&status=ACCEPTED");
        CollectorDepositActivity view = collectorAction(dashboard(MANAGER, ManagerActivity.class), R.id.depositCollection, CollectorDepositActivity.class);
        assertTrue(text(view, R.id.txtTotalCollection).contains("1800"));
        assertTrue(text(view, R.id.txtTotalDeposit).contains("1000"));
        // The balance is 1800 collected minus 1000 accepted, which is 800.
        assertTrue(text(view, R.id.txtBalance).contains("800"));
    }

    /**
     * The manager's deposit screen shows the received deposit and its totals, and deposits with the feeder
     * (refused while one sent from elsewhere waits, then again); while that deposit waits the screen takes no other.
     */
    @Test
    public void managerSeesReceivedDepositsAndDepositsWithTheFeeder() throws Exception {
        managerHolds250();
        Dashboard home = dashboard(MANAGER, ManagerActivity.class);
        ManagerDeposit hub = open(home, "Deposits", ManagerDeposit.class);
        // Fragment 0 lists the deposits received from collectors; fragment 1 is the form for
        // depositing with the feeder.
        View received = hub.getSupportFragmentManager().getFragments().get(0).getView();
        View submit = hub.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> ((ListView) received.findViewById(R.id.listView1)).getCount() == 1);
        // Both totals fill in the background, so the wait is for both before the sums are read.
        waitFor(() -> text(submit, R.id.txtTotalDeposit).length() > 0 && text(submit, R.id.txtTotalKhoroch).length() > 0);
        assertTrue(text(submit, R.id.txtTotalCollection).contains("2700"));
        // The spaces stop a longer number such as 2500 from matching.
        assertTrue(text(submit, R.id.txtBalance).contains(" 250 "));

        for (String more : new String[]{"251", "3000000000"}) {
            ShadowToast.reset();
            ((EditText) submit.findViewById(R.id.etAmount)).setText(more);
            submit.findViewById(R.id.btnSubmit).performClick();
            // Both 251, one over the balance, and 3000000000, past the int range, are refused with
            // a toast that starts with the 250 balance.
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("250 "));
        }
        // A deposit sent from elsewhere waits, so the form's deposit must be refused.
        String other = call(MANAGER, "POST", "mPayDeposit", "amount=100").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        ((EditText) submit.findViewById(R.id.etAmount)).setText("250");
        submit.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Something wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button stays visible, so the same amount can be sent again.
        assertEquals(View.VISIBLE, submit.findViewById(R.id.btnSubmit).getVisibility());    // refused while another waits: retry
        // Once the feeder rejects the other deposit, nothing waits, and the resend goes through.
        call(FEEDER, "POST", "confirmDeposit", "managerID=" + MANAGER_ID + "&depositID=" + other + "&status=REJECTED");
        submit.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> submit.findViewById(R.id.llTop).getVisibility() != View.VISIBLE);
        View again = open(home, "Deposits", ManagerDeposit.class).getSupportFragmentManager().getFragments().get(1).getView();
        // Reopened while its deposit waits, the form hides the amount and shows a message instead.
        waitFor(() -> again.findViewById(R.id.etAmount).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtMessage).getVisibility());
    }

    /** The feeder accepts the manager's waiting deposit; the collected sum counts it with the earlier one. */
    @Test
    public void feederAcceptsTheManagersDeposit() throws Exception {
        managerHolds250();
        String first = call(MANAGER, "POST", "mPayDeposit", "amount=100").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        // The first 100 is accepted and the next 150 is left waiting, so received starts at 100.
        call(FEEDER, "POST", "confirmDeposit", "managerID=" + MANAGER_ID + "&depositID=" + first + "&status=ACCEPTED");
        call(MANAGER, "POST", "mPayDeposit", "amount=150");

        AdminBillCollectionActivity deposits = open(dashboard(FEEDER, AdminActivity.class), "Manager deposits", AdminBillCollectionActivity.class);
        waitFor(() -> text(deposits, R.id.txtTotalDeposit).contains("150"));
        assertTrue(text(deposits, R.id.txtTotlaRece).contains(" 100 "));
        click(deposits, R.id.btnAccept);
        // Accepting the waiting 150 brings received to 100 + 150 = 250, across two listed
        // deposits.
        waitFor(() -> text(deposits, R.id.txtTotlaRece).contains(" 250 "));
        assertEquals(2, ((ListView) deposits.findViewById(R.id.listView1)).getCount());
    }

    /** When the server refuses the deposit (one from another phone waits), the form stays with a message. */
    @Test
    public void refusedDepositLeavesTheFormOpen() throws Exception {
        CollectorBillSubmitActivity deposit = open(dashboard(COLLECTOR, CollectorActivity.class), "Deposit", CollectorBillSubmitActivity.class);
        waitFor(() -> text(deposit, R.id.txtBalance).contains("1800"));
        // The competing deposit is made after the form has loaded, so the form still shows and the
        // server refuses the 700.
        call(COLLECTOR, "POST", "payDeposit", "amount=600");
        type(deposit, R.id.etAmount, "700");
        click(deposit, R.id.btnSubmit);
        waitFor(() -> "Something wrong!".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the panel and the button both stay, so the collector can try again.
        assertTrue(visible(deposit, R.id.llTop) && visible(deposit, R.id.btnSubmit));
    }

    /**
     * On a phone in Bengali: this month's accepted deposits count in both deposit screens' totals,
     * the manager's received list and the manager's view of the collector.
     */
    @Test
    public void depositTotalsOnABengaliPhone() throws Exception {
        managerHolds250();
        Dashboard home = dashboard(COLLECTOR, CollectorActivity.class);
        // The language switches after the collector's dashboard, so the screens opened after it
        // run in Bengali.
        bengali();
        CollectorBillSubmitActivity deposit = open(home, "Deposit", CollectorBillSubmitActivity.class);
        waitFor(() -> text(deposit, R.id.txtTotalDeposit).contains(" 1800 "));
        // All 1800 collected counts as deposited, so the balance is 0 and received is 1800.
        assertTrue(text(deposit, R.id.txtBalance).contains(" 0 ") && text(deposit, R.id.txtTotlaRece).contains(" 1800 "));

        Dashboard manager = dashboard(MANAGER, ManagerActivity.class);
        ManagerDeposit hub = open(manager, "Deposits", ManagerDeposit.class);
        View received = hub.getSupportFragmentManager().getFragments().get(0).getView();
        View submit = hub.getSupportFragmentManager().getFragments().get(1).getView();
        waitFor(() -> text(submit, R.id.txtTotalDeposit).length() > 0 && text(submit, R.id.txtTotalKhoroch).length() > 0);
        // The manager's totals match the earlier English test: 2700 collected, 250 in hand.
        assertTrue(text(submit, R.id.txtTotalCollection).contains("2700") && text(submit, R.id.txtBalance).contains(" 250 "));
        waitFor(() -> ((ListView) received.findViewById(R.id.listView1)).getCount() == 1);

        CollectorDepositActivity view = collectorAction(manager, R.id.depositCollection, CollectorDepositActivity.class);
        // The manager's view of the collector shows the same 1800 deposited and 0 left.
        assertTrue(text(view, R.id.txtTotalDeposit).contains(" 1800 ") && text(view, R.id.txtBalance).contains(" 0 "));
    }

    /** When the server refuses the answer (the deposit was answered meanwhile), the panel comes back. */
    @Test
    public void refusedAnswerShowsThePanelAgain() throws Exception {
        managerHolds250();
        String id = call(MANAGER, "POST", "mPayDeposit", "amount=100").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        AdminBillCollectionActivity answer = open(dashboard(FEEDER, AdminActivity.class), "Manager deposits", AdminBillCollectionActivity.class);
        waitFor(() -> visible(answer, R.id.llTop) && text(answer, R.id.txtTotalDeposit).contains("100"));
        // The deposit is answered on the server after the screen shows it, so the screen's reject
        // is refused.
        call(FEEDER, "POST", "confirmDeposit", "managerID=" + MANAGER_ID + "&depositID=" + id + "&status=ACCEPTED");
        click(answer, R.id.btnReject);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After any toast, the panel must be visible again so the feeder can answer once more.
        assertTrue(visible(answer, R.id.llTop));
    }
}
