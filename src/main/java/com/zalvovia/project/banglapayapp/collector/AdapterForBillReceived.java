/*
 * Fills a ListView with deposit records, one per map in the supplied list. Each row reads the keys
 * depositedAt, billCollection, amount, name and status, and shows a trimmed timestamp, two money
 * lines and the name. A round letter badge shows the status. The status text is matched without
 * regard to case.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.zalvovia.project.banglapayapp.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class AdapterForBillReceived extends BaseAdapter {
    /**
     * Held by reference; getCount and getView read the caller's list directly, so its changes show
     * on the next redraw.
     */
    private List<HashMap<String, String>> userList;
    private static List<Integer> materialColors = Arrays.asList(
            0xFA0606
    );
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    BluetoothSocket bluetoothSocket;
    InputStream inputStream;
    OutputStream outputStream;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    Thread thread;
    Activity context;

    public AdapterForBillReceived(List<HashMap<String, String>> userList, Activity context) {
        this.userList = userList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A fresh row is inflated on every call and the recycled view is not reused; with a null
        // root the layout's own root layout params are not applied.
        View newView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_recived, null);

        ImageView ivUserImage = newView.findViewById(R.id.ivUserImage);
        ImageView ivMore = newView.findViewById(R.id.ivMore);
        TextView txtDate = newView.findViewById(R.id.txtDate);
        TextView txtAmount = newView.findViewById(R.id.txtAmount);
        TextView txtTotalCollection = newView.findViewById(R.id.txtTotalCollection);
        TextView txtStatus = newView.findViewById(R.id.txtSatus);

        Random random = new Random();
        int color = random.nextInt(materialColors.size());


        String depositedAt = userList.get(position).get("depositedAt");

        // depositedAt must be non-null and at least 16 characters long, or substring throws. For a
        // value shaped like YYYY-MM-DDThh:mm:ss it keeps the date and the hours and minutes and
        // drops the seconds.
        String newDepositDate = depositedAt.substring(0,16);



       // The T between date and time becomes two spaces, giving a "date  hh:mm" display.
       newDepositDate = newDepositDate.replace("T","  ");

        txtDate.setText(newDepositDate);
        txtAmount.setText("আদায়ঃ "+userList.get(position).get("billCollection")+" টাকা");
        txtTotalCollection.setText("জমাঃ "+userList.get(position).get("amount")+" টাকা");
        txtStatus.setText(userList.get(position).get("name"));

        ColorGenerator generator = ColorGenerator.MATERIAL;

        TextDrawable   drawable = null;
        // status must be non-null. ACCEPTED gives a green A, PENDING a P in the theme's dark
        // primary color, and REJECTED a dark red R. Any other value leaves drawable null, so the
        // image is cleared.
        if (userList.get(position).get("status").equalsIgnoreCase("ACCEPTED")){
            drawable = TextDrawable.builder().buildRound("A",Color.parseColor("#76C273"));
        }
        if (userList.get(position).get("status").equalsIgnoreCase("PENDING")){
            drawable = TextDrawable.builder().buildRound("P",ContextCompat.getColor(parent.getContext(), R.color.colorPrimaryDark));
        }
        if (userList.get(position).get("status").equalsIgnoreCase("REJECTED")){
            drawable = TextDrawable.builder().buildRound("R",Color.parseColor("#A5080F"));
        }
        ivUserImage.setImageDrawable(drawable);

        // The overflow icon is hidden on every row this adapter draws.
        ivMore.setVisibility(View.INVISIBLE);

        return newView;
    }

}
