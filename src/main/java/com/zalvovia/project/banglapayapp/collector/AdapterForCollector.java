package com.zalvovia.project.banglapayapp.collector;

import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.area.AreaAssignctivity;
import com.zalvovia.project.banglapayapp.location.CollectorLocationActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The collector list's rows. The "more" icon opens the row menu; each item puts the chosen
 * collector into TempData and opens its screen.
 */
public class AdapterForCollector extends BaseAdapter {

    private ArrayList<HashMap<String, String>> collectorList;
    CollectorListtivity context;
    CircularProgressView progressView;

    public AdapterForCollector(ArrayList<HashMap<String, String>> collectorList, CollectorListtivity context, CircularProgressView progressView) {
        this.collectorList = collectorList;
        this.context = context;
        this.progressView = progressView;
    }

    @Override
    public int getCount() {
        return collectorList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.collector_card, null);
        ImageView ivUserImage = view.findViewById(R.id.ivUserImage);
        final ImageView ivMore = view.findViewById(R.id.ivMore);
        TextView txtName = view.findViewById(R.id.txtName);
        TextView txtArea = view.findViewById(R.id.txtArea);
        TextView txtMobile = view.findViewById(R.id.txtMobile);

        HashMap<String, String> collector = collectorList.get(position);
        String name = collector.get("name");
        txtName.setText(name);
        txtMobile.setText(collector.get("mobile"));
        // one2many lists keep the area names under "assignedAreas", the others the one "area"
        txtArea.setText(collector.containsKey("area") ? collector.get("area") : collector.get("assignedAreas"));
        ivUserImage.setImageDrawable(TextDrawable.builder()
                .buildRound(name.substring(0, Math.min(2, name.length())).toUpperCase(), ColorGenerator.MATERIAL.getRandomColor()));

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(new ContextThemeWrapper(context, R.style.popupMenuStyle), ivMore);
                popup.getMenuInflater().inflate(R.menu.collector_action_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        return openAction(menuItem.getItemId(), collectorList.get(position));
                    }
                });
                popup.show();
            }
        });
        return view;
    }

    /** Sets what the collector's screens read, then opens the chosen one. */
    private boolean openAction(int itemId, HashMap<String, String> collector) {
        TempData.collectorID = collector.get("id");
        TempData.collectorName = collector.get("name");
        TempData.userProfile = collector;
        TempData.collectorDeposit = collector.get("deposit");
        TempData.deposit = collector.get("deposit");
        TempData.alreadyAssigned.clear();
        TempData.AssignAreas.clear();
        try {
            JSONArray areas = new JSONArray(collector.get("assignedAreasID"));
            for (int i = 0; i < areas.length(); i++) {
                TempData.alreadyAssigned.add(areas.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Class<?> screen;
        if (itemId == R.id.profile) {
            screen = ProfileCollectors.class;
        } else if (itemId == R.id.areaAssign) {
            screen = AreaAssignctivity.class;
        } else if (itemId == R.id.depositReview) {
            screen = CollectorBillActivity.class;
        } else if (itemId == R.id.depositCollection) {
            // the collection rows name their collector by its user id
            TempData.collectorID = collector.get("userID");
            screen = CollectorDepositActivity.class;
        } else if (itemId == R.id.location) {
            screen = CollectorLocationActivity.class;
        } else if (itemId == R.id.changeMobile) {
            screen = ChangeCollectorsActivity.class;
        } else {
            return false;
        }
        context.startActivity(new Intent(context, screen));
        return true;
    }
}
