/*
 * Renders the saved last-invoice text as a bitmap on screen and prints it on a paired Bluetooth
 * printer over an RFCOMM serial link. onCreate loads the allowed printer names from the
 * "printerList" preference and draws the image. The print button starts a worker thread that runs
 * findBT, which picks a bonded device whose name matches a listed printer or a fixed model name.
 * openBT then connects, turns the bitmap into printer bytes through PrintUnit, writes them and
 * closes the screen two seconds later. The failure paths in findBT and openBT end in
 * printerNotFound, which restores the button on the UI thread. The socket is closed on
 * up-navigation and in onDestroy.
 */
package com.zalvovia.project.banglapayapp.users.user;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.print.PrintUnit;
import com.zalvovia.project.banglapayapp.print.PrinterCommands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class CustomerAddPrintActivity extends AppCompatActivity {

    Button btnPrint;
    ImageView ivBill;
    PrintUnit pg;
    /**
     * The invoice image shown in ivBill and printed by openBT; overlayBitmap replaces it with a
     * combined image.
     */
    Bitmap bm;
    CircularProgressView progressView;

    //Bluetooth
    BluetoothAdapter mBluetoothAdapter;
    /**
     * Set by openBT on the worker thread and closed from the UI thread in onSupportNavigateUp and
     * onDestroy.
     */
    BluetoothSocket mmSocket;
    /**
     * Reset to null at the start of each search in findBT; still null after the search means no
     * listed printer was paired.
     */
    BluetoothDevice mmDevice = null;
    OutputStream outputStream;
    InputStream mmInputStream;

    //PrinterList
    ArrayList<String> printers = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() returns null under a theme without an action bar, so this screen
        // needs a theme that has one.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.customer_add_print);

        btnPrint = findViewById(R.id.btnPrint);
        ivBill = findViewById(R.id.ivBill);
        progressView = findViewById(R.id.progressView);

        // printers() must run before any print tap, since findBT reads the list it fills;
        // makeImage needs btnPrint and ivBill found above.
        printers();
        makeImage();
        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops a second tap from starting another connection while the
                // worker runs; printerNotFound shows it again.
                btnPrint.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                // findBT() runs on its own thread, as it blocks in connect(); what it changes on
                // screen is posted back to the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            findBT();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closing the socket also aborts a connect() still blocking on the worker thread; openBT
        // then catches the exception and posts printerNotFound.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception ex) {
            Log.e("Tag", "Exe ", ex);
        }
    }

    private void printers() {
        Log.e("PrintersArray", getPreference("printerList"));
        JSONArray jsonarray = null;
        try {
            // An absent preference reads as an empty string, which JSONArray rejects with a
            // JSONException, leaving printers empty so no listed name can match.
            jsonarray = new JSONArray(getPreference("printerList"));
            for (int i = 0; i < jsonarray.length(); i++) {
                printers.add(jsonarray.getString(i));
            }
            Log.e("Printers", printers.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void makeImage() {
        Log.e("lastInvoice", getPreference("lastInvoice"));
        // getPreference gives an empty string for a missing key, so with no saved invoice the
        // button and image are hidden and nothing can be printed.
        if (!getPreference("lastInvoice").equalsIgnoreCase("")) {
            // 400 px text width, and background 0, which as an ARGB color is fully transparent, so
            // only the black text is opaque.
            bm = drawImage(getPreference("lastInvoice"), 400, 0);
            ivBill.setImageBitmap(bm);
        } else {
            btnPrint.setVisibility(View.INVISIBLE);
            ivBill.setVisibility(View.GONE);
        }
    }

    private Bitmap convertBase64ToBitmap(String b64) {
        // Base64.decode throws IllegalArgumentException for malformed input, and BitmapFactory
        // returns null when the bytes are not a decodable image.
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);

        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public void overlayBitmap(Bitmap bmp1, Bitmap bmp2) {
        // The result keeps bmp1's size and config; bmp2 is drawn at the top-left corner and any
        // part outside bmp1's bounds is clipped.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        // Replacing bm means a later print sends the combined image, not the plain invoice.
        bm = bmOverlay;
        ivBill.setImageBitmap(bm);
    }

    /** Gives the print button back with the "no printer found" message, from any thread. */
    private void printerNotFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.INVISIBLE);
                btnPrint.setVisibility(View.VISIBLE);
                Toast.makeText(CustomerAddPrintActivity.this, "কোন প্রিন্টার খুজে পাওয়া যায়নি", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void findBT() {

        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // The enable request is posted to the UI thread, and the search carries on without
            // waiting for the user's answer.
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(enableBluetooth, 0);
                    }
                });
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            Log.e("DeviceSize", "" + pairedDevices.size());
            // With no bonded devices at all, the button comes back at once.
            if (pairedDevices.size() > 0) {
                mmDevice = null;
                for (BluetoothDevice device : pairedDevices) {
                    Log.e("DeviceName:", device.getName());
                    // The fixed model name is only checked inside this loop, so with an empty
                    // printers list no device is chosen, not even that model. The break leaves
                    // only the inner loop, so a later matching device replaces mmDevice and calls
                    // openBT again.
                    for (int i = 0; i < printers.size(); i++) {
                        if (printers.get(i).equalsIgnoreCase(device.getName())) {
                            mmDevice = device;
                            openBT();
                            break;
                        } else if (device.getName().equalsIgnoreCase("Paperang_P2")) {
                            mmDevice = device;
                            openBT();
                            break;
                        }
                    }
                }
                // No paired device is named in the list: openBT() gives the print button back.
                if (mmDevice == null) {
                    openBT();
                }
            } else {
                printerNotFound();
            }

        } catch (Exception e) {
            // Exceptions from the adapter calls, such as a null default adapter on hardware
            // without Bluetooth, land here and restore the button.
            e.printStackTrace();
            printerNotFound();
        }
    }

    void openBT() throws IOException {
        try {

            if (mmDevice != null) {
                // Standard SerialPortService ID
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until the link is up or throws. Any exception is caught below,
                // closes the socket and gives the print button back with the message.
                mmSocket.connect();
                outputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();
                pg = new PrintUnit();
                // The bitmap is drawn at the origin of a PrintUnit canvas set up with 350, and
                // printDraw returns the bytes that are written after the centre-alignment command.
                pg.initCanvas(350);
                pg.initPaint();
                pg.drawImage(0, 0, bm);
                byte[] bs = pg.printDraw();
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                outputStream.write(bs);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the spinner is hidden; the button stays hidden because the screen
                        // is about to close.
                        progressView.setVisibility(View.INVISIBLE);
                    }
                });

                // finish() runs 2000 ms later on the main looper, and onDestroy then closes the
                // socket, ending the link.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 2000);
            } else {
                printerNotFound();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Closing here releases the socket created above before the button is offered again.
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (Exception ex) {
                Log.e("Tag", "Exe ", ex);
            }
            printerNotFound();
        }
    }

    /**
     * The text is wrapped to textWidth px, and the bitmap height comes from the layout. ARGB_4444
     * takes 2 bytes per pixel, e.g. 400 x 300 px = 240,000 bytes.
     */
    public Bitmap drawImage(String text, int textWidth, int backgroundColor) {


        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // text color - black
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        // text size in pixels
        textPaint.setTextSize(25);

        StaticLayout sl = new StaticLayout(text, textPaint,
                textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        Bitmap textCach;
        textCach = Bitmap.createBitmap(textWidth, sl.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas my_Canvas = new Canvas(textCach);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // background color
        paint.setColor(backgroundColor);
        // drawPaint fills the whole bitmap; with the background 0 passed by makeImage it stays
        // transparent.
        my_Canvas.drawPaint(paint);
        my_Canvas.save();
        // The text starts 5 px in from the left; save and restore undo the shift after drawing.
        my_Canvas.translate(5, 0);
        sl.draw(my_Canvas);
        my_Canvas.restore();

        return textCach;
    }

    /**
     * Writes pArray, then pFormat, then buffer, in that order rather than parameter order. Only
     * IOException is caught, so a call before openBT has set outputStream throws
     * NullPointerException.
     */
    public boolean writeWithFormat(byte[] buffer, byte[] pFormat, byte[] pArray) {
        try {
            outputStream.write(pArray);
            outputStream.write(pFormat);
            outputStream.write(buffer, 0, buffer.length);
        } catch (IOException e) {
            Log.e("Print", "Exception during write", e);
            return false;
        }
        return true;
    }

    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor;
        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString(key, value);
        // commit() writes synchronously, and its success result is ignored.
        editor.commit();
    }


    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(key, "");
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

}
