/*
 * Fills a list with one card per area map, showing the area's "name" and a round badge made from
 * its first letters. For users whose stored "Type" is "feeder", a more icon opens a popup menu
 * whose rename item copies the row's id (read from TempData.areaListMap) and name (read from
 * userList) into TempData, then starts AreaUpdate. Because of that, both lists must hold the same
 * areas in the same order. DeleteDialog asks for confirmation, and deleteArea then sends an
 * authorized DELETE request; on success it drops the row from userList and redraws. Each card is
 * tied to its data through the position captured when the card was drawn.
 */
package com.zalvovia.project.banglapayapp.area;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdapterForArea extends BaseAdapter {

    /**
     * Rows as string maps; each needs a "name" key for drawing and an "id" key for the menu and
     * delete request. The list is the caller's own reference, so the removal in deleteArea changes
     * it for the caller too.
     */
    private List<HashMap<String,String>> userList;
    Context context;

    /**
     * Color table built once when the class loads; Arrays.asList gives a fixed-size list that
     * picks are drawn from by index.
     */
    private static List<Integer> materialColors;

    static{
        materialColors = Arrays.asList(
                 0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6, 0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac,
                0xff81c784, 0xffaed581, 0xffff8a65, 0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae
        );
    }

    public AdapterForArea(List<HashMap<String,String>> userList,Context c) {
        this.userList = userList;
        context=c;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; row data is reached through userList by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new card is inflated on every call and the recycled view is ignored, so each redraw
        // also builds new click listeners. With a null parent, the root's layout_ attributes from
        // the XML are not applied.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.area_view_card, null);
        final ImageView ivUserImage = view.findViewById(R.id.ivPhoto);
        final ImageView ivMore = view.findViewById(R.id.ivMore);
        TextView txtArea = view.findViewById(R.id.txtArea);
        final TextView txtName = view.findViewById(R.id.txtName);
        final TextView txtMobile = view.findViewById(R.id.txtMobile);
        final LinearLayout llAdd = view.findViewById(R.id.llAdd);
        final EditText etAreaName=view.findViewById(R.id.etAreaName);
        Button btnCancel=view.findViewById(R.id.btnCancel);
        Button btnAdd=view.findViewById(R.id.btnAdd);
        // The badge is the first two characters of "name", e.g. "mirpur" gives "mi" and then "MI";
        // a one-letter name gives that letter. A missing "name" key throws NullPointerException.
        String name= userList.get(position).get("name").substring(0, Math.min(2, userList.get(position).get("name").length()));

        Random r = new Random();
        int randomColor = materialColors.get(r.nextInt(materialColors.size()));

        txtName.setText(userList.get(position).get("name"));

        // The badge color is chosen at random on every getView call, so a row's badge can change
        // color when the list redraws it.
        randomColor=ColorGenerator.MATERIAL.getRandomColor();
        ivUserImage.setImageDrawable(TextDrawable.builder().buildRound(name.toUpperCase(), randomColor));

        // getPreference yields "" when "Type" was never stored, so a missing type hides the icon
        // just like any non-feeder type. INVISIBLE still keeps the icon's space in the layout.
        if (!getPreference("Type").equalsIgnoreCase("feeder")){
            ivMore.setVisibility(View.INVISIBLE);
        }

        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // position is the final parameter captured when this card was drawn, so the menu
                // acts on that index even if the list has changed since.
                showPopupMenu(ivUserImage,ivMore,llAdd,userList.get(position).get("id"),position);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // GONE hides the add panel and also frees its space in the card.
                llAdd.setVisibility(View.GONE);

            }
        });

        return view;
    }


    /**
     * Wrapping the context in popupMenuStyle gives the menu that theme. The menu is anchored to
     * the more icon, and the listener receives the row's id and position.
     */
    private void showPopupMenu(ImageView ivPhoto, ImageView v, LinearLayout llAdd, String id, int position) {
        // inflate menu
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.area_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener1(ivPhoto,llAdd,id, position));
        popup.show();
    }

    public void DeleteDialog(final String id, final int position){

        // setCancelable(false) means the back key or an outside tap cannot dismiss the dialog;
        // only the positive button goes on to deleteArea.
        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));
        alertDialogBuilder.setMessage("আপনি আইটেম টি ডিলিট করতে চান?")
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteArea(id,position);
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * One listener is built per popup and holds the id and position of the row whose menu was
     * opened.
     */
    public class MyMenuItemClickListener1 implements PopupMenu.OnMenuItemClickListener {
        String id;
        ImageView ivOptions;
        int pos;
        LinearLayout llAdd;

        public MyMenuItemClickListener1(ImageView view, LinearLayout l1,String id,int pos ) {
            this.ivOptions = ivOptions;
            llAdd=l1;
            this.id=id;
            this.pos=pos;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only the nameChange item is handled; any other item returns false, so it is reported
            // as not consumed.
            switch (menuItem.getItemId()) {
                case R.id.nameChange:
                    // The id comes from TempData.areaListMap at pos while the name comes from
                    // userList at pos; AreaUpdate reads both TempData fields.
                    TempData.selectAreaID=TempData.areaListMap.get(pos).get("id");
                    Log.e("Map",TempData.areaListMap.get(pos).get("id"));
                    TempData.selectAreaName=userList.get(pos).get("name");
                    Intent intent = new Intent(context,AreaUpdate.class);
                    // NEW_TASK lets startActivity work when context is not an Activity, such as an
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return true;
            }
            return false;
        }
    }

    /**
     * Builds a new request queue on each call. The URL ends with the id found in userList at pos.
     * Success removes that index and redraws; an error is only logged and leaves the list
     * unchanged.
     */
    public void deleteArea(final String id, final int pos){

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, Url.deleteCollectors+userList.get(pos).get("id"),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response",response);
                        userList.remove(pos);
                        notifyDataSetChanged();
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
            }
        }
        )
        { @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Sends the stored token as given, or "" if none is saved.
                headers.put("Authorization", getPreference("Token"));
                return headers;
        }
        };
        // 30-second timeout and zero retries, so the DELETE is sent only once per confirmation.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void phoneCall(){
        Log.e("call","Calling method");
        // CALL_PHONE is checked at run time because ACTION_CALL places the call with no dialer
        // screen; TempData.callPhone is parsed as the call's URI.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent =new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(TempData.callPhone));
            context.startActivity(callIntent);
            Log.e("Permission","Yes");
        } else {
            Toast.makeText(context,"You don't assign permission.",Toast.LENGTH_SHORT).show();
            Log.e("Permission","NO");
        }
    }

    /**
     * commit writes synchronously on the calling thread, before the method returns.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The "" default lets callers use equalsIgnoreCase on the result when the key was never
     * stored.
     */
    public String getPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(key, "");
    }

    /**
     * Closes the soft keyboard for the window that holds editText; flag 0 adds no hide conditions.
     */
    public static void hideKeyboard(Context ctx, EditText editText) {

        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    public static void openKeyboard(Context ctx, EditText editText) {

        InputMethodManager imm = (InputMethodManager)ctx. getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

}
