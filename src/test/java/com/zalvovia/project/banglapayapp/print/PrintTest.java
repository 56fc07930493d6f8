package com.zalvovia.project.banglapayapp.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.bill_generate.BillTest;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.menu.Printer;
import com.zalvovia.project.banglapayapp.profile.UserProfileActivity;
import com.zalvovia.project.banglapayapp.users.BillReport.LineUserBillReport;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.CustomerAddPrintActivity;
import com.zalvovia.project.banglapayapp.users.user.LineUserAddActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Bill history and reprint, printer size, printing a receipt, the new customer's receipt.
 * The printer is a paired Bluetooth device; what the app writes to its socket is the printout.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintTest extends BillTest {

    static final String[] MANAGER_WITH_ADD_PRINT = {"01752000052", "manager123"};

    /** Pairs a device with this name (none for null) and returns what the app writes to it. */
    PipedInputStream pair(String name) throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        ShadowBluetoothDevice.reset(); // a new socket: a failed print closes the old one
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(device).setShouldThrowSecurityExceptions(true); // as on Android 12 and later
        shadowOf(adapter).setBondedDevices(name == null ? new HashSet<>() : new HashSet<>(Collections.singleton(device)));
        PipedOutputStream socket = new PipedOutputStream();
        PipedInputStream printout = new PipedInputStream(socket, 1 << 20);
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(socket);
        return printout;
    }

    /** The paired printer's socket. */
    static BluetoothSocket socket() throws IOException {
        return ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Presses print and lets the screen start looking for the printer. */
    static void press(Activity screen) {
        click(screen, R.id.btnPrint);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Presses print on a printer slow to connect, which leaves the screen answering, and returns the bytes that reached it. */
    static byte[] print(Activity screen, PipedInputStream printout) throws IOException {
        ShadowBluetoothSocket slow = shadowOf(socket());
        slow.blockConnect();
        CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS).execute(slow::unblockConnect); // else a press on the main thread waits forever
        press(screen);
        assertTrue("the spinner turns while the printer connects", visible(screen, R.id.progressView) && available(printout) == 0);
        slow.unblockConnect();
        waitFor(() -> !visible(screen, R.id.progressView));
        byte[] bytes = new byte[available(printout)];
        printout.read(bytes);
        return bytes;
    }

    /** Presses print where printing fails: a message shows, the spinner stops, print can be pressed again. */
    static void printFails(Activity screen) {
        int toasts = ShadowToast.shownToastCount();
        press(screen);
        waitFor(() -> visible(screen, R.id.btnPrint));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(visible(screen, R.id.progressView));
    }

    static int available(PipedInputStream printout) {
        try {
            return printout.available();
        } catch (IOException e) {
            return 0;
        }
    }

    /** Center alignment, then a GS v 0 raster 43 bytes (350 dots) wide holding the drawn receipt. */
    static void assertReceipt(byte[] bytes) {
        assertArrayEquals(new byte[]{0x1b, 'a', 1, 0x1d, 'v', '0', 0, 43, 0}, Arrays.copyOf(bytes, 9));
        int rows = (bytes[9] & 0xff) + 256 * (bytes[10] & 0xff);
        assertEquals(11 + 43 * rows, bytes.length);
        int black = 0;
        for (int i = 11; i < bytes.length; i++) black += Integer.bitCount(bytes[i] & 0xff);
        assertTrue("ink " + black, black > 0 && black < 43 * 8 * rows / 2);
    }

    /** From a customer list: the customer's bill history. */
    static LineUserBillReport history(Dashboard home, String title, Class<? extends Activity> list, String customerID) {
        UserProfileActivity profile = profile(open(home, title, list), customerID);
        click(profile, R.id.llBillReport);
        return next(profile, LineUserBillReport.class);
    }

    /** Presses the first print button of the history and returns the print screen. */
    static BillPrintActivity reprint(LineUserBillReport report) {
        ListView rows = report.findViewById(R.id.listView1);
        for (int row = 0; row < rows.getCount(); row++) {
            View print = rows.getAdapter().getView(row, null, rows).findViewById(R.id.btnPrint);
            if (print.getVisibility() == View.VISIBLE) {
                print.performClick();
                return next(report, BillPrintActivity.class);
            }
        }
        throw new AssertionError("no receipt to print");
    }

    @Test
    public void managerReprintsAReceiptFromTheBillHistory() {
        LineUserBillReport report = history(dashboard(MANAGER, ManagerActivity.class), "Paid customers", PaidUserActivity.class, "A0003");
        ListView rows = report.findViewById(R.id.listView1);
        assertEquals(2, rows.getCount()); // the bill and the security money, which has no receipt
        reprint(report);
        assertTrue(preference("lastInvoice").contains("A0003") && preference("lastInvoice").contains(" 400 "));
    }

    @Test
    public void theChosenPrinterSizeIsKept() {
        CollectorActivity home = dashboard(COLLECTOR, CollectorActivity.class);
        click(open(home, "Printer", Printer.class), R.id.rbBig);
        assertTrue(((RadioButton) open(home, "Printer", Printer.class).findViewById(R.id.rbBig)).isChecked());
    }

    @Test
    public void collectorPrintsAReceiptOnThePairedPrinter() throws IOException {
        BillPrintActivity print = reprint(history(dashboard(COLLECTOR, CollectorActivity.class), "Partly paid customers",
                PartialPaidUserActivity.class, "A0002"));
        assertReceipt(print(print, pair("BlueTooth Printer")));
    }

    /**
     * Only a paired printer named in the server's list gets the receipt; with none paired, none listed, the printer off
     * or no leave to reach it, a message shows and print can be pressed again.
     */
    @Test
    public void aReceiptGoesOnlyToAListedPrinter() throws IOException {
        BillPrintActivity print = reprint(history(dashboard(COLLECTOR, CollectorActivity.class), "Partly paid customers",
                PartialPaidUserActivity.class, "A0002"));
        PipedInputStream none = pair(null);
        printFails(print);
        PipedInputStream headset = pair("Headset");
        printFails(print);
        assertEquals(0, available(none) + available(headset));
        pair("BlueTooth Printer").close(); // the printer is off: what is sent to it fails
        printFails(print);
        assertFalse(socket().isConnected());
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printFails(print);
    }

    @Test
    public void theNewCustomersReceiptIsPrinted() throws IOException {
        UserActivity customers = open(dashboard(MANAGER_WITH_ADD_PRINT, ManagerActivity.class), "Customers", UserActivity.class);
        shadowOf(customers).clickMenuItem(R.id.add);
        LineUserAddActivity add = next(customers, LineUserAddActivity.class);
        ((Spinner) add.findViewById(R.id.spinner)).setSelection(1);
        type(add, R.id.etUserName, "Rina Akter");
        type(add, R.id.etCustomerID, "M0001");
        type(add, R.id.etFatherName, "Owner of Rina Akter");
        type(add, R.id.etMobileNo, "01811000051");
        type(add, R.id.etLineRate, "300");
        type(add, R.id.etPreviousDeu, "0");
        click(add, R.id.btnSubmit);
        CustomerAddPrintActivity print = next(add, CustomerAddPrintActivity.class);
        assertTrue(preference("lastInvoice").contains("M0001"));
        pair(null);
        printFails(print);
        pair("Headset");
        printFails(print);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        printFails(print);
        pair("BlueTooth Printer").close();
        printFails(print);
        assertFalse(socket().isConnected());
        assertReceipt(print(print, pair("BlueTooth Printer")));
    }
}
