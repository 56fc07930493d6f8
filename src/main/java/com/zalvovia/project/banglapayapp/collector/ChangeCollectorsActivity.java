/*
 * Shows the profile held in TempData.userProfile and lets the user submit a new mobile number,
 * typed twice. onCreate fills the views from that shared map, then wires the button. The button's
 * handler runs its checks in order and, only when all of them pass, hides itself and calls
 * changeMobile. changeMobile posts the old number, the new number and the user ID to
 * Url.updateMobile, with a stored token as the Authorization header. Both callbacks restore the
 * button and hide the progress indicator, and a reply whose status is true closes the screen.
 */
package com.zalvovia.project.banglapayapp.collector;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeCollectorsActivity extends AppCompatActivity {

    TextView txtName, txtArea, txtAddress, txtMobile,txtJoinedDate;
    CircleImageView ivUserImage;
    EditText etMobileNo1,etMobileNo2;
    ArrayList<HashMap<String, String>> lineHistory = new ArrayList<>();
    Button btnUpdateCollector;
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewInitialization, because findViewById only finds views
        // in the layout already inflated.
        setContentView(R.layout.change_collector);
        getSupportActionBar().setTitle("কালেক্টর পরিবর্তন");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Views are bound before ViewAction runs, since ViewAction attaches the listener to
        // btnUpdateCollector and that field is unset until here.
        ViewInitialization();
        ViewAction();
    }

    private void ViewInitialization() {
        txtName = findViewById(R.id.txtName);
        txtArea = findViewById(R.id.txtArea);
        txtAddress = findViewById(R.id.txtAddress);
        txtMobile = findViewById(R.id.txtMobile);
        ivUserImage = findViewById(R.id.ivUserImage);
        etMobileNo1 = findViewById(R.id.etMobileNo1);
        etMobileNo2 = findViewById(R.id.etMobileNo2);
        btnUpdateCollector = findViewById(R.id.btnUpdateCollector);
        progressView = findViewById(R.id.progressView);
        txtName.setText(TempData.userProfile.get("name"));
        txtArea.setText(TempData.userProfile.get("area"));
        txtAddress.setText(TempData.userProfile.get("address"));
        txtMobile.setText("মোবাঃ " + TempData.userProfile.get("mobile"));
        // The photo is decoded only when the stored string is longer than 100 characters; a
        // shorter value leaves the layout's default image in place.
        if (TempData.userProfile.get("photo").length() > 100) {
            Bitmap bitmap = convertBase64ToBitmap(TempData.userProfile.get("photo"));
            ivUserImage.setImageBitmap(bitmap);
        }
    }

    private Bitmap convertBase64ToBitmap(String b64) {
        // BitmapFactory returns null when the decoded bytes do not form an image it can read.
        byte[] imageAsBytes = Base64.decode(b64.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing this screen; every other item falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void ViewAction() {
        btnUpdateCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String MobileNo1 = etMobileNo1.getText().toString();
                String MobileNo2 = etMobileNo2.getText().toString();
                // Checks run top to bottom and the first failure sets the error and focus on its
                // field, so one tap shows at most one message. For example, "01712345678" in both
                // fields passes every check, while "0171234567" has only 10 characters and stops
                // at the length check.
                if (MobileNo1.isEmpty()) {
                    etMobileNo1.setError("মোবাইল নম্বর লিখুন!");
                    etMobileNo1.requestFocus();
                } else if (MobileNo1.length() < 11) {
                    etMobileNo1.setError("সঠিক মোবাইল নম্বর লিখুন!");
                    etMobileNo1.requestFocus();
                } else if (!(MobileNo1.substring(0, 2).equalsIgnoreCase("01"))) {
                    etMobileNo1.setError("সঠিক মোবাইল নম্বর লিখুন!");
                    etMobileNo1.requestFocus();
                }else if (MobileNo2.isEmpty()) {
                    etMobileNo2.setError("মোবাইল নম্বর লিখুন!");
                    etMobileNo2.requestFocus();
                } else if (MobileNo2.length() < 11) {
                    etMobileNo2.setError("সঠিক মোবাইল নম্বর লিখুন!");
                    etMobileNo2.requestFocus();
                } else if (!(MobileNo2.substring(0, 2).equalsIgnoreCase("01"))) {
                    etMobileNo2.setError("সঠিক মোবাইল নম্বর লিখুন!");
                    etMobileNo2.requestFocus();
                }
                else if (!(MobileNo1.equalsIgnoreCase(MobileNo2))) {
                    etMobileNo2.setError("ম্যাচ করেনি!");
                    etMobileNo2.requestFocus();
                } else {
                    // The button is hidden while the request is in flight so it cannot be tapped
                    // again. Either answer shows it again.
                    btnUpdateCollector.setVisibility(View.GONE);
                    Log.e("MobileNumber", MobileNo1);
                    // Only the first number is sent, since at this point it equals the second.
                    changeMobile(MobileNo1);
                }
            }
        });
    }

    private void changeMobile(String mobile) {
        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(ChangeCollectorsActivity.this);
        StringRequest sr = new StringRequest(Request.Method.POST, Url.updateMobile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                progressView.setVisibility(View.INVISIBLE);
                btnUpdateCollector.setVisibility(View.VISIBLE);
                try {
                    // The reply is read as JSON with a "msg" string and a boolean "status". If the
                    // body is not JSON or "msg" is missing, the exception is printed, no toast
                    // appears, and the screen stays open with the button visible again.
                    JSONObject serverResponse = new JSONObject(response);
                    Toast.makeText(ChangeCollectorsActivity.this, serverResponse.getString("msg"), Toast.LENGTH_SHORT).show();
                    // A true status closes the screen and returns to the previous one; a false
                    // status keeps it open so the user can try again.
                    if (serverResponse.getBoolean("status") == true) {
                        try {
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.INVISIBLE);
                btnUpdateCollector.setVisibility(View.VISIBLE);
                // Volley sends failures, timeouts and non-success responses here, and all of them
                // get the same generic toast.
                Toast.makeText(ChangeCollectorsActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body; oldMobile and userID come
                // from the same shared profile map that filled the screen.
                Map<String, String> params = new HashMap<>();
                params.put("oldMobile", TempData.userProfile.get("mobile"));
                params.put("newMobile", mobile);
                params.put("userID", TempData.userProfile.get("userID"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The token comes from the default shared preferences, and an absent key yields an
                // empty header value.
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries means the change is posted once. A slow server leads
        // to onErrorResponse after 30 seconds rather than a second request.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
