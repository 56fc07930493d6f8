/*
 * Lets a signed-in user load, edit and send back their profile. onCreate binds the views through
 * ViewInitialization, which also fills the slogan, government registration and payment fields from
 * default SharedPreferences. GetProfile then fetches the current record, using the stored "Token"
 * as the Authorization header, and fills the other fields. Submitting checks the required fields
 * in order and passes them to editFeader, which sends them with the photo string in a PUT. On a
 * true "status" it stores the response data and the three optional values, then opens Profile. The
 * photo string comes from the picker flow: selectImage, the permission and activity result
 * callbacks, and convert.
 */
package com.zalvovia.project.banglapayapp.menu;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileUpdateAdmin extends AppCompatActivity {

    /**
     * Form inputs bound in ViewInitialization. GetProfile fills most of them from the server, and
     * the submit handler and getParams read them back.
     */
    private EditText etFeederName, etCompany, etMobileNo, etEmail, etSlogan;
    private EditText etBariNo, etBariRoad, etPost, etThana, etDistrict, etNidNo;
    private EditText etRefName, etReferMobile, etSignature, etGovRegi, etPaymentInfo;
    CircleImageView profile_image;

    /**
     * Base64 JPEG text of the last image picked in onActivityResult. It is empty until a pick
     * succeeds, and editFeader sends it as "photo" even when empty.
     */
    String photo = "";
    /**
     * slogan, govInfo and paymentInfo hold the values last put into an update request. getParams
     * replaces each one only when its field is non-empty, and onResponse saves them to
     * preferences.
     */
    String slogan = "";
    String govInfo = "";
    String paymentInfo = "";

    Button btnSubmit;

    /**
     * Shown while either network request is running.
     */
    CircularProgressView progress_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewInitialization must run before GetProfile and before the listeners are attached,
        // because all of them use the bound fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile);
        getSupportActionBar().setTitle("প্রোফাইল এডিট");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        ViewInitialization();


        // The mobile number comes from the server and cannot be edited here; the submit handler
        // disables it again each time.
        etMobileNo.setEnabled(false);
        etMobileNo.setFocusable(false);
        GetProfile();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty in the checks
                // below.
                String userName = etFeederName.getText().toString().trim();
                String company = etCompany.getText().toString().trim();
                String phone = etMobileNo.getText().toString().trim();
                String bariNo = etBariNo.getText().toString().trim();
                String roadNo = etBariRoad.getText().toString().trim();
                String post = etPost.getText().toString().trim();
                String thana = etThana.getText().toString().trim();
                String district = etDistrict.getText().toString().trim();
                String nidNo = etNidNo.getText().toString().trim();
                String refName = etRefName.getText().toString().trim();
                String referMobile = etReferMobile.getText().toString().trim();

                etMobileNo.setEnabled(false);
                etMobileNo.setFocusable(false);


                // Checks run in form order and stop at the first failing field: its error is set
                // and it gets focus, so only one error shows at a time.
                if (userName.isEmpty()) {
                    etFeederName.setError("নাম লিখুন");
                    etFeederName.requestFocus();
                    return;
                }

                if (company.isEmpty()) {
                    etCompany.setError("কোম্পানির নাম লিখুন");
                    etCompany.requestFocus();
                    return;
                }

                // Exactly 11 characters are required, so "01712345678" passes and "0171234567" (10
                // characters) fails. Digits are not checked beyond the "01" prefix kept by the
                // watcher below.
                if (phone.isEmpty() || phone.length() != 11) {
                    etMobileNo.setError("সঠিক মোবাইল নাম্বার লিখুন");
                    etMobileNo.requestFocus();
                    return;
                }
                if (bariNo.isEmpty()) {
                    etBariNo.setError("\u09ac\u09be\u09dc\u09c0 \u09a8\u0982/\u09ae\u09b9\u09b2\u09cd\u09b2\u09be \u09b2\u09bf\u0996\u09c1\u09a8");
                    etBariNo.requestFocus();
                    return;
                }
                if (roadNo.isEmpty()) {
                    etBariRoad.setError("রোড নং/গ্রাম লিখুন");
                    etBariRoad.requestFocus();
                    return;
                }
                if (post.isEmpty()) {
                    etPost.setError("পোস্ট অফিস লিখুন");
                    etPost.requestFocus();
                    return;
                }
                if (thana.isEmpty()) {
                    etThana.setError("থানা/উপজেলা লিখুন");
                    etThana.requestFocus();
                    return;
                }
                if (district.isEmpty()) {
                    etDistrict.setError("জেলা লিখুন");
                    etDistrict.requestFocus();
                    return;
                }
                if (nidNo.isEmpty()) {
                    etNidNo.setError("\u099c\u09be\u09a4\u09c0\u09df \u09aa\u09b0\u09bf\u099a\u09df\u09aa\u09a4\u09cd\u09b0 \u09a8\u0982 \u09b2\u09bf\u0996\u09c1\u09a8");
                    etNidNo.requestFocus();
                    return;
                }

                if (refName.isEmpty()) {
                    etRefName.setError("রেফারেন্সের নাম লিখুন");
                    etRefName.requestFocus();
                    return;
                }

                if (referMobile.isEmpty()) {
                    etReferMobile.setError("রেফারেন্সের মোবাইল নং লিখুন");
                    etReferMobile.requestFocus();
                    return;
                }

                // Email, signature, slogan, government registration and payment info are not
                // validated here; getParams reads them straight from their fields.
                editFeader(userName, company, phone, bariNo, roadNo, post, thana, district, nidNo, refName, referMobile);
            }
        });

        // The field starts as "01" with the cursor placed after it. GetProfile's response arrives
        // after onCreate returns and replaces this text with the server's mobile value.
        etMobileNo.setText("01");
        Selection.setSelection(etMobileNo.getText(), etMobileNo.getText().length());


        // keep the mobile number prefixed with "01"
        etMobileNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text that does not start with "01" is reset to "01"; deleting down to "0",
                // for example, gives "01" again. The setText inside the watcher fires the watcher
                // once more, but "01" passes the check, so the recursion ends there. The check
                // also applies to the mobile value set by GetProfile.
                if (!s.toString().startsWith("01")) {
                    etMobileNo.setText("01");
                    Selection.setSelection(etMobileNo.getText(), etMobileNo.getText().length());

                }
            }
        });
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The action bar Up arrow behaves like the back button.
        onBackPressed();
        return true;
    }


    /**
     * Sends the edited profile as a form-encoded PUT to Url.updateProfileAdmin. The submit button
     * is hidden while the request runs, so it cannot be sent twice, and both listeners show it
     * again.
     */
    public void editFeader(String name, String company, String mobile, String housNo,
                           String area, String post, String thana, String district,
                           String nidNo, String refName, String refMobile) {

        progress_view.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.GONE);

        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateAdmin.this);

        String URL = Url.updateProfileAdmin;

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", response);
                        progress_view.setVisibility(View.GONE);
                        btnSubmit.setVisibility(View.VISIBLE);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A missing "status", "data" or "msg" key throws JSONException, which
                            // is only logged and leaves the user on the form. A missing "data"
                            // throws after the three optional values are already saved.
                            if (object.getBoolean("status")) {
                                // These are the values getParams stored when it built the body, so
                                // ViewInitialization shows them on the next visit.
                                savePreference("slogan",slogan);
                                savePreference("govtRegNo",govInfo);
                                savePreference("paymentInfo",paymentInfo);
                                savePreference("Profile", object.getJSONObject("data").toString());
                                Toast.makeText(ProfileUpdateAdmin.this, object.getString("msg"), Toast.LENGTH_SHORT).show();

                                // Profile is opened and this activity finished, so pressing back
                                // does not return to the filled form.
                                Intent intent = new Intent(ProfileUpdateAdmin.this, Profile.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(ProfileUpdateAdmin.this, "Something wrong!!", Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.GONE);
                btnSubmit.setVisibility(View.VISIBLE);
                // With no network response (for example a timeout or no connection), only the
                // button is restored and nothing is shown to the user. Otherwise the status code
                // is logged, and the body too when it is present.
                if (error.networkResponse == null) {
                    return;
                }
                Log.e("statusCode", String.valueOf(error.networkResponse.statusCode).toString());
                if (error.networkResponse.data != null) {

                    try {
                        // The error body is decoded as UTF-8 for the log only.
                        String body = new String(error.networkResponse.data, "UTF-8");
                        Log.e("body", body);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("mobile", mobile);
                params.put("email", etEmail.getText().toString());
                params.put("name", name);
                params.put("company", company);
                params.put("house", housNo);
                params.put("area", area);
                params.put("thana", thana);
                params.put("postalCode", post);
                params.put("district", district);
                params.put("referenceName", refName);
                params.put("referenceMobile", refMobile);
                params.put("nidNumber", nidNo);
                params.put("profilePic", "");
                params.put("photo", photo);
                params.put("signature", etSignature.getText().toString());

                // If etSlogan holds "abc", slogan becomes "abc" and is sent. If the field is
                // empty, slogan keeps its earlier value, which is "" unless an earlier request
                // from this activity set it. The two checks below work the same way.
                if (!etSlogan.getText().toString().isEmpty()) {
                    slogan = etSlogan.getText().toString();
                }

                if (!etPaymentInfo.getText().toString().isEmpty()) {
                    paymentInfo = etPaymentInfo.getText().toString();
                }

                if (!etGovRegi.getText().toString().isEmpty()) {
                    govInfo = etGovRegi.getText().toString();
                }

                params.put("slogan", slogan);
                params.put("govtRegNo", govInfo);
                params.put("paymentInfo", paymentInfo);

                Log.e("POST OFFICE", params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }


        };

        // A 30-second timeout with zero retries, so a timed-out PUT is not sent again; the error
        // listener then runs with no network response.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }


    /**
     * Fetches the current record and fills the form. It expects "data" to contain "address",
     * "reference" and "nid" objects. Fields are set in order, so a missing key stops filling at
     * that point, leaves later fields as they were, and only logs the exception. "postalCode" is
     * the only key checked before it is read.
     */
    private void GetProfile() {
        progress_view.setVisibility(View.VISIBLE);
        RequestQueue requestQueue = Volley.newRequestQueue(ProfileUpdateAdmin.this);

        String URL = Url.getCurrentFeeder;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // INVISIBLE keeps the view's layout space, whereas editFeader hides the
                        // view with GONE.
                        progress_view.setVisibility(View.INVISIBLE);
                        Log.e("Response", response);

                        try {
                            savePreference("photo", photo);
                            JSONObject jsonObject = new JSONObject(response);

                            Log.e("GEt Feeder response", response);

                            JSONObject data = jsonObject.getJSONObject("data");
                            etFeederName.setText(data.getString("name"));
                            etCompany.setText(data.getString("company"));
                            // Setting the mobile text runs the "01" prefix watcher installed in
                            // onCreate.
                            etMobileNo.setText(data.getString("mobile"));
                            etEmail.setText(data.getString("email"));

                            JSONObject address = data.getJSONObject("address");
                            etBariNo.setText(address.getString("house"));
                            etBariRoad.setText(address.getString("area"));
                            etThana.setText(address.getString("thana"));
                            etDistrict.setText(address.getString("district"));

                            if (address.has("postalCode")){
                                etPost.setText(address.getString("postalCode"));
                            }else {
                                etPost.setText("");
                            }

                            JSONObject reference = data.getJSONObject("reference");
                            etRefName.setText(reference.getString("name"));
                            etReferMobile.setText(reference.getString("mobile"));

                            etSignature.setText(data.getString("signature"));

                            JSONObject nid = data.getJSONObject("nid");
                            etNidNo.setText(nid.getString("number"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the form keeps its starting contents and no message is shown.
                progress_view.setVisibility(View.INVISIBLE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                final Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Binds every view and wires the profile image tap. It also fills the optional fields from
     * preferences saved by an earlier successful update. getPreference returns "" for a missing
     * key, so the length checks skip absent values; the slogan is set even when it is "".
     */
    private void ViewInitialization() {
        progress_view = findViewById(R.id.progress_view);
        btnSubmit = findViewById(R.id.btnSubmit);

        etFeederName = findViewById(R.id.etFeederName);
        etCompany = findViewById(R.id.etCompany);
        etMobileNo = findViewById(R.id.etMobileNo);
        etEmail = findViewById(R.id.etEmail);
        etSlogan = findViewById(R.id.etSlogan);
        etGovRegi = findViewById(R.id.etGovRegi);
        etPaymentInfo = findViewById(R.id.etPaymentInfo);
        etSignature = findViewById(R.id.etSignature);
        etBariNo = findViewById(R.id.etBariNo);
        etBariRoad = findViewById(R.id.etBariRoad);
        etPost = findViewById(R.id.etPost);
        etThana = findViewById(R.id.etThana);
        etDistrict = findViewById(R.id.etDistrict);
        etNidNo = findViewById(R.id.etNidNo);
        etRefName = findViewById(R.id.etRefName);
        etRefName = findViewById(R.id.etRefName);
        etReferMobile = findViewById(R.id.etReferMobile);
        profile_image = findViewById(R.id.profile_image);

        // Tapping the profile image opens the camera/gallery chooser.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        etSlogan.setText(getPreference("slogan"));

        if (getPreference("govtRegNo").length() > 0) {
            etGovRegi.setText(getPreference("govtRegNo"));
        }

        if (getPreference("paymentInfo").length() > 0) {
            etPaymentInfo.setText(getPreference("paymentInfo"));
        }

    }


    /**
     * The choice is matched by comparing label text, so the labels in the checks must stay
     * identical to the entries in options. The third option only closes the dialog.
     */
    private void selectImage() {
        final CharSequence[] options = {"ক্যামেরা", "গ্যালারী", "বন্ধ"};

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("সিলেক্ট করুন");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("ক্যামেরা")) {
                    dialog.dismiss();
                    openCamera();

                } else if (options[which].equals("গ্যালারী")) {
                    dialog.dismiss();
                    openGallery();

                } else if (options[which].equals("বন্ধ")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openCamera() {
        // Permission request codes are 999 for camera and 888 for gallery. Activity request codes
        // are 0 for camera and 1 for gallery.
        // onRequestPermissionsResult and onActivityResult depend on these pairs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // ACTION_IMAGE_CAPTURE without an output uri returns a small bitmap in the "data"
            // extra, which onActivityResult reads.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);

        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, 999);
        }
    }

    private void openGallery() {
        // Same pattern as openCamera: launch at once if permission is held, otherwise ask, and let
        // onRequestPermissionsResult launch the picker once permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);


        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 888);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 888:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Gallery  permission denied", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                    return;
                }
            case 999:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Camera  permission denied", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks leave photo unchanged.
        if (resultCode != RESULT_CANCELED) {
            Bitmap bm;
            switch (requestCode) {
                // Camera result: the bitmap from the "data" extra is shown and encoded. With no
                // data intent, photo is left unchanged.
                case 0:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            bm = (Bitmap) data.getExtras().get("data");

                            profile_image.setImageBitmap(bm);
                            photo = convert(bm);

                        }
                        return;
                    }
                    return;
                case 1:
                    // Gallery result: the picked uri is queried for its file path column and
                    // decoded from that file, falling back to the uri stream as noted below.
                    if (resultCode == RESULT_OK && data != null) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                        if (selectedImage != null) {
                            Cursor cursor = getContentResolver().query(selectedImage,
                                    filePathColumn, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();

                                // The path is read from the first row; moveToFirst's result is not
                                // checked before this read.
                                String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                                bm = BitmapFactory.decodeFile(picturePath);
                                try {
                                    // Without a readable file path (recent Android versions, other
                                    // galleries) the image is read through its uri.
                                    if (bm == null) bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImage));
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                profile_image.setImageBitmap(bm);
                                cursor.close();
                                // The path was read before cursor.close(), so closing first does not
                                // affect it. An image that cannot be read leaves photo unchanged.
                                if (bm != null) photo = convert(bm);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Compresses to JPEG at quality 70 and Base64-encodes the bytes. With DEFAULT flags, Android's
     * encoder inserts a line break every 76 characters and one at the end, so the string sent as
     * "photo" contains newlines.
     */
    public String convert(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Writes to the default SharedPreferences with commit, which stores the value synchronously
     * before returning, so saved values are in place before Profile starts.
     */
    public void savePreference(String key, String value){
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(ProfileUpdateAdmin.this);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString(key,value);
        editor.commit();
    }


    /**
     * Reads a string from the default SharedPreferences, giving "" when the key is absent.
     */
    public String getPreference(String key){
        SharedPreferences preferences= PreferenceManager.getDefaultSharedPreferences(ProfileUpdateAdmin.this);
        return preferences.getString(key,"");
    }

}
