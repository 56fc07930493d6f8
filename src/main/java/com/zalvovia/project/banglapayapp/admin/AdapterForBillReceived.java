package com.zalvovia.project.banglapayapp.admin;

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

/**
 * Row adapter over deposit maps. Each map must hold depositedAt and status, which getView
 * dereferences; billCollection and amount are concatenated into the row text.
 */
public class AdapterForBillReceived extends BaseAdapter {

    private List<HashMap<String, String>> userList;
    private static List<Integer> materialColors = Arrays.asList(
            0xFA0606
    );
    Activity context;
    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice;
    BluetoothSocket bluetoothSocket;
    OutputStream outputStream;
    InputStream inputStream;
    Thread thread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;

    /**
     * The list is kept by reference. The activity passes either the shared TempData.FEEDER_DEPOSIT
     * or a freshly built filtered list.
     */
    public AdapterForBillReceived(final List<HashMap<String, String>> userList, final Activity context) {
        super();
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // get the reference of elements of the layout
        View listViewItem = inflater.inflate(R.layout.bill_recived, null);
        ImageView ivUserImage = listViewItem.findViewById(R.id.ivUserImage);
        ImageView ivMore = listViewItem.findViewById(R.id.ivMore);
        TextView txtDate = listViewItem.findViewById(R.id.txtDate);
        TextView txtAmount = listViewItem.findViewById(R.id.txtAmount);
        TextView txtTotalCollection = listViewItem.findViewById(R.id.txtTotalCollection);
        TextView txtSatus = listViewItem.findViewById(R.id.txtSatus);

        Random r = new Random();
        int randomColor = r.nextInt(materialColors.size());

        // depositedAt must be at least 16 characters long. For example, "2020-03-05T14:22:10.000Z"
        // becomes "2020-03-05  14:22", with the T turned into two spaces.
        txtDate.setText(userList.get(position).get("depositedAt").substring(0,16).replace("T","  "));
        txtAmount.setText("আদায়ঃ "+userList.get(position).get("billCollection")+" টাকা");
        txtTotalCollection.setText(userList.get(position).get("amount")+" টাকা");
        txtSatus.setText(userList.get(position).get("name"));
        TextDrawable badge = null;
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // round status badge: A = accepted, P = pending, R = rejected
        if (userList.get(position).get("status").equalsIgnoreCase("ACCEPTED")){
            badge = TextDrawable.builder()
                    .buildRound("A", Color.parseColor("#76C273"));
        }if (userList.get(position).get("status").equalsIgnoreCase("PENDING")){
            badge = TextDrawable.builder()
                    .buildRound("P", ContextCompat.getColor(parent.getContext(), R.color.colorPrimaryDark));
        }if (userList.get(position).get("status").equalsIgnoreCase("REJECTED")){
            badge = TextDrawable.builder()
                    .buildRound("R", Color.parseColor("#A5080F"));
        }
        // If status matches none of the three values, badge stays null and the image view gets
        // no drawable. The checks are separate ifs, but the values are exclusive, so at most one
        // applies.
        ivUserImage.setImageDrawable(badge);
        ivMore.setVisibility(View.INVISIBLE);



        return listViewItem;
    }
}
