/*
 * Draws a checklist of areas for assigning to a collector. Each row shows an area name and a
 * checkbox whose starting state comes from two static TempData lists: alreadyAssigned, which holds
 * ids the collector already has, and AssignAreas, which holds ids picked on this screen. Every
 * change to a box goes through updateSelection, which keeps AssignAreas as the selection that
 * AreaAssignctivity later submits.
 */
package com.zalvovia.project.banglapayapp.area;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.HashMap;
import java.util.List;

public class AdapterForAreaAssign extends BaseAdapter {

    /**
     * Area maps by position; each needs "name" and "id" keys.
     */
    private List<HashMap<String,String>> areaList;
    Context context;

    public AdapterForAreaAssign(List<HashMap<String,String>> areaList,Context c) {
        this.areaList = areaList;
        context=c;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return areaList.size();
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

        // A new row is inflated on each call, so checkbox state is rebuilt from TempData every
        // time, not kept in the view.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.area_assign_card, null);
        final TextView txtName = view.findViewById(R.id.txtName);
        final CheckBox chArea = view.findViewById(R.id.chArea);

        txtName.setText(areaList.get(position).get("name"));

        // Runs before any listener is attached, so resetting the box here triggers no callback.
        chArea.setChecked(false);
        Log.e("AlreadyAssign",TempData.alreadyAssigned+"..");
        Log.e("AreaID",areaList.get(position).get("id"));

        // With no listener attached yet, setChecked does not reach updateSelection, so an id that
        // is already assigned is added to AssignAreas explicitly. Submitting without touching the
        // box then keeps that area.
        if (TempData.alreadyAssigned.contains(areaList.get(position).get("id"))){
            chArea.setChecked(true);
            updateSelection(true,areaList.get(position).get("id"));
        }
        // Attached after the starting state is set, so only later changes, including the
        // setChecked below, call updateSelection.
        chArea.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSelection(b,areaList.get(position).get("id"));
            }
        });

        // Checks ids picked earlier, ignoring case. If the box is already checked no callback
        // fires; otherwise updateSelection(true) runs, and it finds the id is already present.
        if (TempData.AssignAreas.size()>0){
            for (int i=0;i<TempData.AssignAreas.size();i++){
                if (TempData.AssignAreas.get(i).equalsIgnoreCase(areaList.get(position).get("id"))){
                    chArea.setChecked(true);
                }
            }
        }

        return view;
    }

    /**
     * When checked, adds id only if no entry matches it ignoring case. When unchecked,
     * List.remove(Object) drops the first entry that is exactly equal, case included, and the id
     * leaves alreadyAssigned too, so a redrawn row does not check it again.
     */
    public void updateSelection(boolean check, String id){
        if (check){
            if (TempData.AssignAreas.size()>0){
                boolean checker=true;
                for (int j=0;j<TempData.AssignAreas.size();j++){
                    if (TempData.AssignAreas.get(j).equalsIgnoreCase(id)){
                        checker=false;
                    }
                }
                if (checker){
                    TempData.AssignAreas.add(id);
                }
            }
            else {
                TempData.AssignAreas.add(id);
            }

        }else {
            TempData.AssignAreas.remove(id);
            TempData.alreadyAssigned.remove(id);
        }
        Log.e("AssignArea",TempData.AssignAreas.toString());
    }

    /**
     * commit writes synchronously before returning.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    public static void hideKeyboard(Context ctx, EditText editText) {

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public static void openKeyboard(Context ctx, EditText editText) {

        InputMethodManager imm = (InputMethodManager)ctx. getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

}
