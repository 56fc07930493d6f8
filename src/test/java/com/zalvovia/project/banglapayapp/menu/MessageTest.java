package com.zalvovia.project.banglapayapp.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** An SMS to one customer, and to a group of customers after the quote. */
public class MessageTest extends AppTest {

    /** Waits for a new dialog with this text in its message, and returns it. */
    private static AlertDialog dialogSaying(Dialog before, String part) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(part));
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The feeder opens a customer's profile, takes its SMS option and sends a text to its mobile. */
    @Test
    public void feederSendsAnSmsToOneCustomer() {
        UserActivity customers = open(dashboard(FEEDER, AdminActivity.class), "Customers", UserActivity.class);
        ListView rows = customers.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        UserProfileActivity profile = next(customers, UserProfileActivity.class);
        click(profile, R.id.llSMS);
        Message message = next(profile, Message.class);
        assertEquals("Abdul Karim", text(message, R.id.txtCustomerName));

        type(message, R.id.txtMessage, "Your bill is due");
        // turned with the text typed: the text comes back before the menu is made, and send shows with it
        ActivityController<Message> turned = Robolectric.buildActivity(Message.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        type(turned.get(), R.id.txtMessage, "Your bill is due");
        Bundle state = new Bundle();
        turned.saveInstanceState(state);
        Message again = Robolectric.buildActivity(Message.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(again.item.isVisible());

        shadowOf(message).clickMenuItem(R.id.send);
        press(dialogSaying(null, "01811000001"), DialogInterface.BUTTON_POSITIVE);
        assertTrue(message.isFinishing());
    }

    /** The quote counts the feeder's one due customer with a mobile; after two yeses the SMS goes to it. */
    @Test
    public void feederSendsToTheDueCustomersAfterTheQuote() {
        MessageBoard board = open(dashboard(FEEDER, AdminActivity.class), "Messages", MessageBoard.class);
        ((Spinner) board.findViewById(R.id.spUserType)).setSelection(2);
        type(board, R.id.txtMessage, "Please pay your bill");
        shadowOf(board).clickMenuItem(R.id.send);
        AlertDialog quote = dialogSaying(null, "গ্রাহকঃ 1 জন");
        press(quote, DialogInterface.BUTTON_POSITIVE);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        press(dialogSaying(confirm, "sent to 1 "), DialogInterface.BUTTON_POSITIVE);
        assertTrue(board.isFinishing());
    }

    /** Send shows only while there is text; a manager is quoted through its own call, for one connection type. */
    @Test
    public void sendNeedsTextAndTheManagerIsQuotedForItsChoice() {
        Dashboard home = dashboard(MANAGER, ManagerActivity.class);
        MessageBoard board = open(home, "Messages", MessageBoard.class);
        assertFalse(board.item.isVisible());
        type(board, R.id.txtMessage, "x");
        assertTrue(board.item.isVisible());
        type(board, R.id.txtMessage, "");
        assertFalse(board.item.isVisible());

        ((Spinner) board.findViewById(R.id.spConnectionType)).setSelection(2);
        type(board, R.id.txtMessage, "Internet is down today");
        shadowOf(board).clickMenuItem(R.id.send);
        dialogSaying(null, "গ্রাহকঃ 3 জন");
    }
}
