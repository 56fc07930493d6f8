/*
 * Drives a list of switchable options for a collector. Each row shows an option's label, a round
 * badge, and a switch whose starting state comes from the row's flag. Flipping a switch opens a
 * confirmation dialog. On OK, the shared TempData.OPTIONS entry at the same position gets its new
 * flag and every enabled item is sent in one PUT. Cancel, or a failed request, redraws the list,
 * and the progress view passed in is shown for as long as the request runs.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdapterForCollectorSettings extends BaseAdapter {

    /**
     * The rows to draw. A position indexes both this list and TempData.OPTIONS, so the two must
     * hold the options in the same order.
     */
    private List<HashMap<String, String>> userList;
    CircularProgressView progressView;
    Context context;
    private ArrayList<String> collectorID = new ArrayList<>();
    /**
     * Appended after roleUrl() to address the request; it stays empty unless the constructor is
     * given a value.
     */
    String managerID = "";

    private static List<Integer> materialColors = Arrays.asList(
            0xffe57373, 0xffF06292, 0xffBA68C8, 0xff9575CD,
            0xff7986CB, 0xff64B5F6, 0xff4FC3F7, 0xff4DD0E1,
            0xff4DB6AC, 0xff81C784, 0xffAED581, 0xffFF8A65,
            0xffD4E157, 0xffFFD54F, 0xffFFB74D,
            0xffA1887F, 0xff90A4AE
    );

    public AdapterForCollectorSettings(Context context, List<HashMap<String,String>> userList, String manager, CircularProgressView progressView) {
        this.userList = userList;
        this.context = context;
        this.progressView  = progressView;
        this.managerID = manager;
    }

    @Override
    public int getCount() {
        return this.userList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own switch and listener with no state left over from recycling.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settins_card_manager, null);

        ImageView ivUserImage;
        TextView txtOptions, txtTag;
        Switch switch1;

        ivUserImage = view.findViewById(R.id.ivUserImage);
        txtOptions = view.findViewById(R.id.txtOptions);
        txtTag = view.findViewById(R.id.txtTag);
        switch1 = view.findViewById(R.id.switch1);

        txtOptions.setText(userList.get(position).get("options"));

        // Runs before the listener is attached, so setting the starting state does not open the
        // dialog. Any flag other than OFF leaves the switch as the layout defines it.
        if (userList.get(position).get("flag").equalsIgnoreCase("OFF")){
            switch1.setChecked(false);
        }

        //Round TextDrawable with a random material color
        int color = ColorGenerator.MATERIAL.getRandomColor();
        TextDrawable drawable = TextDrawable.builder()
                .buildRound("OP", color);

        //Set the newly created TextDrawable as a src for our ImageView (ivUserImage)
        ivUserImage.setImageDrawable(drawable);

        switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("isChecked", isChecked+".......");
                // Fires for user taps and for any later programmatic change while this row view is
                // alive.
                onOff(switch1, isChecked, position);

            }
        });

        return view;
    }

    /**
     * Asks the user to confirm a toggle; only OK changes stored state and contacts the server.
     */
    public void onOff(Switch switch1, Boolean isChecked, int position){

        String message;
        if (isChecked){
            message = userList.get(position).get("options") + " সার্ভিস চালু হবে।";
        }else{
            message = userList.get(position).get("options") +" সার্ভিস বন্ধ হবে।";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.myDialog));
        // Because the dialog is not cancelable, outside taps and back cannot close it, so one of
        // the two buttons always decides the toggle.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        if (isChecked){
                            // The flag is written before the request, so getParams already sees
                            // the new state when it builds the role list.
                            TempData.OPTIONS.get(position).put("flag","ON");

                        }else{
                            TempData.OPTIONS.get(position).put("flag","OFF");
                        }
                        serviceOnOFf(position, isChecked);
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        //  Action for 'NO' Button
                        dialog.dismiss();
                        // The flag is unchanged, so rebuilding the rows draws the switch from the
                        // stored flag instead of the position the user chose.
                        notifyDataSetChanged();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the complete list of enabled roles, not just the toggled one, as a PUT form body to
     * editCollectorRole/managerID. If the request fails, the toggled option at position gets its
     * flag back.
     */
    private void serviceOnOFf(final int position, final boolean isChecked) {

        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(context);
        // E.g. a managerID of m1 gives roleUrl() followed by "/m1".
        String url = roleUrl() + "/" + managerID;

        StringRequest postRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        Log.e("OpenCollector", response);
                        // The spinner is stopped and hidden on both the success and the error
                        // path, so it never stays up after the request ends.
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);

                        try {
                            JSONObject jsonObject1 = new JSONObject(response);
                            // A reply that is not valid JSON or has no msg key shows no toast.
                            String message = jsonObject1.getString("msg");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error.Response", String.valueOf(error.getLocalizedMessage()));
                        progressView.stopAnimation();
                        progressView.setVisibility(View.GONE);
                        // Restores the flag to its state before the toggle: a failed switch-on
                        // stores OFF, and a failed switch-off stores ON.
                        TempData.OPTIONS.get(position).put("flag", isChecked ? "OFF" : "ON");
                        notifyDataSetChanged();
                        Toast.makeText(context, "Something wrong!", Toast.LENGTH_SHORT).show();

                        // timeouts and connection errors carry no network response
                        if (error.networkResponse != null) {
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            //get response body and parse with appropriate encoding

                            if (error.networkResponse.data != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {

                // Runs when Volley builds the body, so TempData.OPTIONS is read at send time.
                String text = "";

                for (int i=0; i<TempData.OPTIONS.size(); i++){
                    // E.g. items A ON, B OFF and C ON build "A,C,", and removeLastChar turns that
                    // into "A,C".
                    if (TempData.OPTIONS.get(i).get("flag").equalsIgnoreCase("ON")){
                        text = text+""+TempData.OPTIONS.get(i).get("item")+",";
                    }
                }

                Map<String, String> params = new HashMap<String, String>();

                // With no option enabled, the server receives the word blank instead of an empty
                // value.
                if (text.equalsIgnoreCase("")){
                    params.put("roles", "blank");
                }else{
                    params.put("roles", removeLastChar(text));
                }

                Log.e("Param", params.toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Authorization",getPreference("Token"));
                return params;
            }
        };

        postRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        30000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        /// Adding request to request queue
        queue.add(postRequest);

    }


    /** Where the roles are sent; the manager's switches send them elsewhere. */
    String roleUrl() {
        // Package-private and not final, so a subclass in this package can override it to change
        // only the base URL.
        return Url.editCollectorRole;
    }

    /**
     * Expects at least one character, since an empty string makes substring throw; getParams
     * avoids that by handling the empty case first.
     */
    private static String removeLastChar(String str) {
        return str.substring(0,str.length() - 1);
    }

    private Bitmap convertBase64ToBitmap(String b64){
        // Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
        // returns null when the bytes are not an image.
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    //SharedPreferences
    public void savePreference(String key, String value){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editPref = preferences.edit();
        editPref.putString(key, value);
        // commit writes synchronously on the calling thread.
        editPref.commit();
    }

    //Get SharedPreferences
    public String getPreference(String key){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns an empty string, which getHeaders then sends as the Authorization
        // value.
        return preferences.getString(key, "");
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard no matter how it was opened.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void openKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT marks the request as not made explicitly by the user, and the keyboard
        // appears only if editText holds input focus.
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
