/*
 * Renders the saved last invoice text as a bitmap, shows it, and prints it on a paired Bluetooth
 * printer. In onCreate, printer names are read from the JSON "printerList" preference and the
 * "lastInvoice" text is drawn into bm. A tap starts findBT() on a worker thread, which picks
 * paired devices by name and calls openBT() for each one it picks. openBT() connects over RFCOMM,
 * turns bm into raster bytes through PrintUnit, writes them, and closes the activity two seconds
 * later. The fields bm, printers, mmDevice, mmSocket and outputStream are shared between the main
 * thread and that worker, and printerNotFound() restores the screen after any failure.
 */
package com.zalvovia.project.banglapayapp.print;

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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class BillPrintActivity extends AppCompatActivity {

    Button btnPrint;
    ImageView ivBill;
    CircularProgressView progressView;

    //Printer Initialize
    BluetoothDevice mmDevice = null;
    BluetoothSocket mmSocket;
    BluetoothAdapter mBluetoothAdapter;

    /**
     * Invoice image shown on screen and sent to the printer; makeImage() or overlayBitmap() sets
     * it, and openBT() reads it.
     */
    Bitmap bm;
    PrintUnit pg;

    /**
     * Set by openBT() once connected; writeWithFormat() needs it set first, since a null stream
     * throws a NullPointerException that its IOException catch does not handle.
     */
    OutputStream outputStream;
    InputStream mmInputStream;

    /**
     * Printer names filled once by printers() in onCreate; findBT() compares paired device names
     * against them.
     */
    ArrayList<String> printers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.bill_print);

        btnPrint = findViewById(R.id.btnPrint);
        ivBill = findViewById(R.id.ivBill);
        progressView = findViewById(R.id.progressView);

        // Both steps run before any tap is possible; with no saved invoice makeImage() hides the
        // print button, so findBT() is never reached while bm is null.
        printers();
        makeImage();

        btnPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPrint.setVisibility(View.INVISIBLE);
                progressView.setVisibility(View.VISIBLE);
                // findBT() runs on its own thread, as the socket connect blocks until it succeeds or
                // fails; what it changes on screen is posted back to the main thread.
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
        // Closing the socket makes a connect() still blocked on the worker thread fail with an
        // IOException there, so that thread does not go on printing after the screen is left.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try {
            if (mmSocket != null) {
                mmSocket.close();
            }
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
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
        } catch (Exception e) {
            Log.e("Tag", "Exe ", e);
        }
    }

    private void printers(){
        Log.e("PrintersArray",getPreference("printerList"));
        try {
            //converting string to jsonArray
            JSONArray jsonArray = new JSONArray(getPreference("printerList"));
            for (int i = 0; i < jsonArray.length(); i++) {
                printers.add(jsonArray.getString(i));
            }
            Log.e("Printers",printers.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void makeImage(){
        Log.e("lastInvoice",getPreference("lastInvoice"));
        // getPreference() returns an empty string for an absent key, so a missing invoice and a
        // stored empty one both take the else branch.
        if(!getPreference("lastInvoice").equalsIgnoreCase("")){
            // The image is 400 px wide. The background is fully transparent, so only the text
            // is drawn.
            bm = drawImage(getPreference("lastInvoice"), 400, Color.TRANSPARENT);
            ivBill.setImageBitmap(bm);
        }else {
            btnPrint.setVisibility(View.INVISIBLE);
            ivBill.setVisibility(View.GONE);
        }
    }

    private Bitmap convertBase64ToBitmap(String b64) {
        // Base64.decode throws IllegalArgumentException on malformed input; BitmapFactory returns
        // null when the bytes are not a decodable image.
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    public void overlayBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The result takes size and config from firstBitmap; secondBitmap is drawn over it at the
        // top-left, and any part outside those bounds is cut off.
        Bitmap bmOverlay = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight(), firstBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(firstBitmap, new Matrix(), null);
        canvas.drawBitmap(secondBitmap, 0, 0, null);
        bm = bmOverlay;
        ivBill.setImageBitmap(bm);
    }

    void findBT() {

        try {
            // getDefaultAdapter() returns null on a device without Bluetooth; the
            // NullPointerException on the next line lands in the outer catch, which calls
            // printerNotFound().
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The request to enable is only posted to the UI thread and not waited for; while
            // Bluetooth is off getBondedDevices() returns an empty set, so the else branch below
            // reports that no printer was found.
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
            if (pairedDevices.size() > 0) {
                mmDevice = null;
                for (BluetoothDevice device : pairedDevices) {

                    Log.e("DeviceName:", device.getName());

                    // Names compare case-insensitively. Each paired device that matches sets
                    // mmDevice to itself and gets its own openBT() call, and the break ends only
                    // this inner loop. The fixed fallback name is tested inside this loop, so it
                    // is only reached when printers has at least one entry.
                    for (int i = 0; i < printers.size(); i++) {
                        if (printers.get(i).equalsIgnoreCase(device.getName())) {
                            mmDevice = device;
                            openBT();
                            break;
                        } else if(device.getName().equalsIgnoreCase("Paperang_P2")) {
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
            e.printStackTrace();
            printerNotFound();
        }

    }

    /** Gives the print button back with the "no printer found" message, from any thread. */
    private void printerNotFound() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.INVISIBLE);
                btnPrint.setVisibility(View.VISIBLE);
                Toast.makeText(BillPrintActivity.this, "\u0995\u09cb\u09a8 \u09aa\u09cd\u09b0\u09bf\u09a8\u09cd\u099f\u09be\u09b0 \u0996\u09c1\u099c\u09c7 \u09aa\u09be\u0993\u09df\u09be \u09af\u09be\u09df\u09a8\u09bf", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs on findBT()'s thread. Any exception, including a failed connect or write, closes the
     * socket and gives the print button back with the message.
     */
    void openBT() throws IOException {

        try {
            // Standard SerialPortService ID
            if (mmDevice != null) {
                UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
                // connect() blocks until the link is made or fails with an IOException, which the
                // catch below turns into closing the socket and printerNotFound().
                mmSocket.connect();
                outputStream = mmSocket.getOutputStream();
                mmInputStream = mmSocket.getInputStream();

                pg = new PrintUnit();
                // The print canvas is 350 px wide, which gives 350 / 8 = 43 bytes per raster row;
                // bm is stamped at the canvas's top-left corner.
                pg.initCanvas(350);
                pg.initPaint();
                pg.drawImage(0, 0, bm);

                byte[] sendData = pg.printDraw();  // 打印图片

                // The bytes from PrinterCommands go out ahead of the raster command on the same
                // stream, and printDraw() returns the whole image as a single command.
                outputStream.write(PrinterCommands.ESC_ALIGN_CENTER);
                outputStream.write(sendData);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressView.setVisibility(View.INVISIBLE);
                    }
                });

                // Only the spinner is hidden, so the print button stays hidden; the activity
                // finishes 2000 ms later on the main looper, and onDestroy() then closes the
                // socket.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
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
            // After a failed connect or write the socket may be half open, so it is closed before
            // the button comes back; a retry then creates a new socket.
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

    public Bitmap drawImage(String text, int textWidth, int backgroundColor) {

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(25);
        // The layout wraps the text at textWidth with line spacing 1.0, no extra spacing and no
        // font padding; its total height becomes the bitmap height, so a longer invoice gives a
        // taller bitmap.
        StaticLayout sl = new StaticLayout(text, textPaint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

        Bitmap bitmap = Bitmap.createBitmap(textWidth, sl.getHeight(), Bitmap.Config.ARGB_4444); //создаем bitmap
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // drawPaint fills the whole bitmap with backgroundColor; with TRANSPARENT the pixels stay
        // clear, so when PrintUnit draws this bitmap onto its white canvas they come out white.
        canvas.drawPaint(paint);
        canvas.save();
        // The text is shifted 5 px to the right; save() and restore() keep that shift from
        // reaching any later drawing.
        canvas.translate(5, 0);
        sl.draw(canvas);
        canvas.restore();
        return bitmap;
    }

    public boolean writeWithFormat(byte[] buffer, byte[] pText, byte[] format) {
        try {
            // Writes format, then pText, then buffer, in that order; it returns false on the first
            // IOException, and any parts written before it have already been sent.
            outputStream.write(format);
            outputStream.write(pText);
            outputStream.write(buffer, 0, buffer.length);
        } catch (IOException e) {
            Log.e("Print", "Exception during write", e);
            return false;
        }
        return true;
    }

    public void savePreference(String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BillPrintActivity.this);
        SharedPreferences.Editor Ed = sp.edit();
        Ed.putString(key, value);
        // commit() stores the value before it returns, so a getPreference() call right after it
        // sees the new value.
        Ed.commit();
    }

    public String getPreference(String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BillPrintActivity.this);
        // An absent key yields an empty string rather than null, so callers can call string
        // methods on the result without a null check.
        return sp.getString(key, "");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
