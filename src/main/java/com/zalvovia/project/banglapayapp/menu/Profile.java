/*
 * Shows the signed-in account's profile from JSON cached in shared preferences, plus a photo
 * stored as base64 text. The owner line comes from the profile's own company for feeder accounts
 * and from the stored Feeder JSON otherwise. GetProfile can instead fetch the current manager or
 * feeder from the server and fill the same views. The edit button opens a different update screen
 * for each account type, and the password button opens the password screen.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.zalvovia.project.banglapayapp.utits.Url;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends AppCompatActivity {

    Button btnEditProfile, btnChangePassword;
    TextView txtShopName, txtOwnerName, txtAddress, txtPhone;
    CircularProgressView progressView;
    CircleImageView profile_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_profile);
        getSupportActionBar().setTitle("প্রোফাইল");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // ViewInitialization must run first because Profile() writes into the text views it looks
        // up.
        ViewInitialization();
        Profile();

        profile_image = findViewById(R.id.profile_image);

        // The photo is decoded only when the stored text is longer than 100 characters; a shorter
        // or missing value keeps the layout's image.
        if (getPreference("photo").length() > 100){
            profile_image.setImageBitmap(convertBase64ToBitmap(getPreference("photo")));
        }

    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and
     * BitmapFactory.decodeByteArray returns null when the bytes are not an image.
     */
    private Bitmap convertBase64ToBitmap(String b64) {

        byte[] imageAsBytes = android.util.Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    /**
     * Fills the views step by step from cached JSON, and any exception stops at that step. For
     * example, if the address object is missing, only the shop name is shown, and phone and owner
     * stay unset.
     */
    private void Profile() {

        try {

            JSONObject jsonObject = new JSONObject(getPreference("Profile"));
            txtShopName.setText(jsonObject.getString("name"));

            String address = "";
            String house = jsonObject.getJSONObject("address").getString("house");
            String area = jsonObject.getJSONObject("address").getString("area");
            String thana = jsonObject.getJSONObject("address").getString("thana");
            String district = jsonObject.getJSONObject("address").getString("district");
            address = house + ", " + area + ", " + thana + ", " + district;

            txtAddress.setText(address);

            txtPhone.setText("মোবাঃ " + getPreference("Mobile"));

            // A feeder's company is in its own profile; every other type reads it from the
            // separate Feeder preference, so that JSON must exist for the owner line to appear.
            if (getPreference("Type").equalsIgnoreCase("feeder")){
                txtOwnerName.setText(jsonObject.getString("company"));
            }else {
                JSONObject adminObject = new JSONObject(getPreference("Feeder"));
                txtOwnerName.setText(adminObject.getString("company"));
            }

        } catch (Exception e) {

        }

    }

    /**
     * Sends a GET for the manager or feeder endpoint chosen by the stored Type. For any other type
     * the URL stays empty. It fills the name, phone, optional company and address from the reply's
     * "data" object.
     */
    private void GetProfile() {

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        String url = "";

        if (getPreference("Type").equalsIgnoreCase("manager")){
            url = Url.currentManager;
        }

        // Separate checks; a Type can match at most one of them, and a later match would override
        // the earlier URL.
        if (getPreference("Type").equalsIgnoreCase("feeder")){
            url = Url.getCurrentFeeder;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("GEt Feeder response", response);

                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    txtShopName.setText(dataObject.getString("name"));
                    txtPhone.setText("মোবাঃ " + dataObject.getString("mobile"));

                    // Company is optional in the reply, so the owner line keeps its earlier text
                    // when it is absent.
                    if (dataObject.has("company")){
                        txtOwnerName.setText(dataObject.getString("company"));
                    }

                    JSONObject addressObject = dataObject.getJSONObject("address");
                    String address = "";
                    String house = addressObject.getString("house");
                    String area = addressObject.getString("area");
                    String thana = addressObject.getString("thana");
                    String district = addressObject.getString("district");

                    address = house + ", " + area + ", " + thana + ", " + district;
                    txtAddress.setText(address);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String,String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // 30-second timeout with no retries, so the GET is sent once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    private void ViewInitialization() {

        txtShopName = findViewById(R.id.txtShopName);
        txtOwnerName = findViewById(R.id.txtOwnerName);
        txtAddress = findViewById(R.id.txtAddress);
        txtPhone = findViewById(R.id.txtPhone);

        progressView = findViewById(R.id.progressView);

        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnEditProfile = findViewById(R.id.btnEditProfile);

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each account type opens its own update screen and closes this one; any other
                // type makes the button do nothing.
                if(getPreference("Type").equalsIgnoreCase("feeder")){

                    startActivity(new Intent(Profile.this, ProfileUpdateAdmin.class));
                    finish();
                }
                
                if(getPreference("Type").equalsIgnoreCase("manager")){

                    startActivity(new Intent(Profile.this, ProfileUpdateManager.class));
                    finish();
                }
                
                if(getPreference("Type").equalsIgnoreCase("collector")){

                    startActivity(new Intent(Profile.this, ProfileUpdateCollector.class));
                    finish();
                }

            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
                // This screen is not finished here, so going back from the password screen returns
                // to the profile.
                startActivity(new Intent(Profile.this, ProfilePasswordUpdate.class));

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Synchronous write through commit().
     */
    public void savePreference(final String key, String value) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" for missing keys, which keeps the Type comparisons and the photo length check
     * free of null.
     */
    public String getPreference(final String key){
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return defaultPreferences.getString(key, "");
    }

}
