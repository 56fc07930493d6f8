/*
 * Shows one line user's profile and a panel of actions that depends on that user's status and on
 * the signed-in account's role, then sends status changes and deletion to the server. All user
 * data comes from static fields in TempData: ViewSetup fills the text views from
 * TempData.userProfile, and viewAction picks an option layout from TempData.userStatus and the
 * "Type" preference, then wires its buttons. Deactivate and activate send a PUT to
 * Url.updateStatus, and delete sends a DELETE after a confirmation dialog. On success, each of
 * these updates or removes the matching entry in TempData.UserList and writes the whole list back
 * to SharedPreferences as JSON. The call button goes through a runtime CALL_PHONE check whose
 * request code 9 must match onRequestPermissionsResult.
 */
package com.zalvovia.project.banglapayapp.users.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.bill_generate.AdvanceBillGenerateActivity;
import com.zalvovia.project.banglapayapp.bill_generate.BillGenerateActivity;
import com.zalvovia.project.banglapayapp.users.BillReport.LineUserBillReport;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives nothing through the Intent; the caller must fill TempData.userProfile,
 * TempData.userStatus and TempData.UserList before starting this activity, because every method
 * here reads those shared static fields.
 */
public class UpdateUserBillActivity extends AppCompatActivity {

    /**
     * Bound again by ViewSetup on every onCreate and onResume; their text comes only from
     * TempData.userProfile and TempData.userStatus.
     */
    TextView txtUsername, txtHouseOwner, txtMobile, txtAddress, txtBill, txtConnectionDate, txtStatus;
    LinearLayout llOptions;
    /**
     * Reassigned each time viewAction inflates an option layout, so which of these are set depends
     * on the layout chosen; for example, llDelete and llActive are bound only in the
     * closed-customer admin layout.
     */
    LinearLayout llCall, llUpdate, llDelete, llDeactive, llActive, llCurrentBill, llBillReport, llAdvanceBill;
    /**
     * Spinner that lives inside the inflated option layout; it is bound only in layouts that offer
     * deactivate or activate, and deActiveUser and ActiveUser show and hide it.
     */
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user_profile layout must hold every id that ViewSetup looks up, including the
        // llOptions container that viewAction fills.
        setContentView(R.layout.user_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // ViewSetup must run first because it binds llOptions, which viewAction clears and fills.
        ViewSetup();
        viewAction();

    }

    @Override
    protected void onResume() {
        // Rebinds the text from TempData so that edits made in UpdateUserActivity show up on
        // return; the option panel is not rebuilt here, so its buttons still match the status read
        // in onCreate.
        ViewSetup();
        super.onResume();
    }

    private void ViewSetup() {
        txtUsername = findViewById(R.id.txtUsername);
        txtHouseOwner = findViewById(R.id.txtHouseOwner);
        txtAddress = findViewById(R.id.txtAddress);
        txtConnectionDate = findViewById(R.id.txtConnectionDate);
        txtMobile = findViewById(R.id.txtMobile);
        txtStatus = findViewById(R.id.txtStatus);
        llOptions = findViewById(R.id.llOptions);
        txtBill = findViewById(R.id.txtBill);

        // Sets the status label straight from TempData.userStatus, so the label shows the shared
        // value again on each resume.
        txtStatus.setText(TempData.userStatus);

        txtUsername.setText(TempData.userProfile.get("name"));
        txtHouseOwner.setText(TempData.userProfile.get("houseOwnerName"));
        // The connection date and next bill values are shown with fixed Bengali prefixes; a
        // missing key shows the prefix followed by "null" through string concatenation.
        txtConnectionDate.setText("সংযোগঃ " + TempData.userProfile.get("joinedDate"));
        txtBill.setText("বিলঃ " + TempData.userProfile.get("nextBill"));

        // The address is stored as a JSON string. Each present key among flat, house, road, area,
        // thana and district is appended in that fixed order, and every key except district is
        // followed by a comma. For example, {"house":"12","road":"5","district":"D"} gives
        // "12,5,D", while without district the result ends in a trailing comma.
        String fullAddress = "";
        // Input that is not valid JSON fails in the JSONObject constructor before anything is
        // appended; the error is only logged and the address line is left empty.
        try {
            // An empty address string skips parsing, so the address line is set to an empty
            // string.
            if (!TempData.userProfile.get("address").equalsIgnoreCase("")) {
                JSONObject address = new JSONObject(TempData.userProfile.get("address"));
                if (address.has("flat")) {
                    fullAddress = fullAddress + address.getString("flat") + ",";
                }
                if (address.has("house")) {
                    fullAddress = fullAddress + address.getString("house") + ",";
                }
                if (address.has("road")) {
                    fullAddress = fullAddress + address.getString("road") + ",";
                }
                if (address.has("area")) {
                    fullAddress = fullAddress + address.getString("area") + ",";
                }
                if (address.has("thana")) {
                    fullAddress = fullAddress + address.getString("thana") + ",";
                }
                if (address.has("district")) {
                    fullAddress = fullAddress + address.getString("district");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        txtAddress.setText(fullAddress);

        // This code treats the fixed number 01700000000 as meaning the user has no mobile; the
        // label then shows a no-mobile text, and the llCall handler refuses to dial it.
        if (TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
            txtMobile.setText("মোবাইলঃ  নাই");
        } else {
            txtMobile.setText("মোবাইলঃ " + TempData.userProfile.get("mobile"));
        }

    }

    /**
     * Chooses one option layout from two keys: TempData.userStatus, compared case-insensitively
     * with fixed Bengali status strings, and the Type preference (Feeder, Manager or Collector).
     * Each status block inflates its layout, binds that layout's buttons into the fields and adds
     * it to llOptions. After all the blocks, llCall and llBillReport are wired to whichever views
     * were bound last.
     */
    private void viewAction() {

        // Clears earlier children so the container holds only the single layout chosen below.
        llOptions.removeAllViews();

        // Paid status: Feeder gets update, Manager gets update and advance bill, and Collector
        // gets advance bill only; every role also gets call and bill report.
        if (TempData.userStatus.equalsIgnoreCase("পরিশোধ")) {

            View view = null;
            if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                // Inflates with attachToRoot false so the layout takes llOptions' layout params
                // but is attached only by the explicit addView at the end of the block.
                view = getLayoutInflater().inflate(R.layout.paid_admin, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This screen stays open here, so coming back from UpdateUserActivity goes
                        // through onResume, which refreshes the profile text.
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Manager")) {
                view = getLayoutInflater().inflate(R.layout.paid_manager, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                llAdvanceBill = view.findViewById(R.id.llAdvanceBill);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });

                llAdvanceBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The finish() that follows removes this profile from the back stack, so
                        // leaving the bill screen skips it.
                        startActivity(new Intent(UpdateUserBillActivity.this, AdvanceBillGenerateActivity.class));
                        finish();
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Collector")) {
                view = getLayoutInflater().inflate(R.layout.paid_collector, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llAdvanceBill = view.findViewById(R.id.llAdvanceBill);

                llAdvanceBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, AdvanceBillGenerateActivity.class));
                        finish();
                    }
                });
            }

            llOptions.addView(view);
        }

        // Due status: Feeder gets update and deactivate, Manager also gets current bill, and
        // Collector gets current bill only.
        if (TempData.userStatus.equalsIgnoreCase("বকেয়া")) {

            View view = null;
            if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                view = getLayoutInflater().inflate(R.layout.due_admin, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                // progressView is bound here because deActiveUser shows this spinner while its
                // request is running.
                progressView = view.findViewById(R.id.progressView);
                llDeactive = view.findViewById(R.id.llDeactive);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });

                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the profile id, which keys both the server request and the update
                        // to the local list.
                        deActiveUser(TempData.userProfile.get("id"));
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Manager")) {
                view = getLayoutInflater().inflate(R.layout.due_manager, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                llDeactive = view.findViewById(R.id.llDeactive);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                // Binds the Manager layout's own spinner, since this layout also offers
                // deactivate.
                progressView = view.findViewById(R.id.progressView);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, BillGenerateActivity.class));
                        // Closes this profile after starting bill generation, the same way the
                        // other bill buttons do.
                        finish();
                    }
                });

                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deActiveUser(TempData.userProfile.get("id"));
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Collector")) {
                view = getLayoutInflater().inflate(R.layout.due_collector, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });
            }

            llOptions.addView(view);
        }

        // Partly paid status: the same role split as the due status, but without deactivate, so no
        // spinner is bound.
        if (TempData.userStatus.equalsIgnoreCase("আংশিক পরিশোধ")) {

            View view = null;
            if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                view = getLayoutInflater().inflate(R.layout.paid_partial_admin, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Manager")) {
                view = getLayoutInflater().inflate(R.layout.paid_partial_manager, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Collector")) {
                view = getLayoutInflater().inflate(R.layout.paid_partial_collector, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });
            }

            llOptions.addView(view);
        }

        // Advance-paid status uses one layout for every role, with only the call and bill report
        // buttons.
        if (TempData.userStatus.equalsIgnoreCase("অগ্রীম পরিশোধ")) {
            View view = getLayoutInflater().inflate(R.layout.advance_paid, llOptions, false);
            llCall = view.findViewById(R.id.llCall);
            llBillReport = view.findViewById(R.id.llBillReport);
            llOptions.addView(view);
        }

        // Closed-customer status: Feeder and Manager share the admin layout, which offers update,
        // activate and delete, while Collector gets call and bill report only.
        if (TempData.userStatus.equalsIgnoreCase("বন্ধ গ্রাহক")) {
            View view = null;
            if (getPreference("Type").equalsIgnoreCase("Feeder") || getPreference("Type").equalsIgnoreCase("Manager")) {
                view = getLayoutInflater().inflate(R.layout.bondho_user_admin, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llDelete = view.findViewById(R.id.llDelete);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);
                llActive = view.findViewById(R.id.llActive);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });

                llActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reactivation sends status "2" for this profile id; see ActiveUser.
                        ActiveUser(TempData.userProfile.get("id"));
                    }
                });

                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion is not sent right away; it first goes through the confirmation
                        // in DeleteDialog.
                        DeleteDialog();
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Collector")) {
                view = getLayoutInflater().inflate(R.layout.bondho_user_collector, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
            }

            llOptions.addView(view);
        }

        // Free-customer and plain-customer statuses; the Collector branch reuses the
        // closed-customer collector layout, which holds just call and bill report.
        if (TempData.userStatus.equalsIgnoreCase("ফ্রী গ্রাহক") || TempData.userStatus.equalsIgnoreCase("গ্রাহক")) {
            View view = null;
            if (getPreference("Type").equalsIgnoreCase("Feeder") || getPreference("Type").equalsIgnoreCase("Manager")) {
                view = getLayoutInflater().inflate(R.layout.user_free, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(UpdateUserBillActivity.this, UpdateUserActivity.class));
                    }
                });
            }

            if (getPreference("Type").equalsIgnoreCase("Collector")) {
                view = getLayoutInflater().inflate(R.layout.bondho_user_collector, llOptions, false);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
            }

            llOptions.addView(view);
        }

        // Wired after the status blocks because each of them binds llCall from its own layout; the
        // no-mobile number is checked again here, so it is never dialed.
        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
                    onCallBtnClick();
                } else {
                    Toast.makeText(getApplicationContext(), "গ্রাহকের মোবাইল নাম্বার নেই", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Opens the bill report with no Intent extras.
        llBillReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UpdateUserBillActivity.this, LineUserBillReport.class));
            }
        });

    }

    //======================== Deactivate user ===========================================//
    public void deActiveUser(final String userID) {
        // Sends a PUT to Url.updateStatus with the form fields feederID (from the Feeder
        // preference), lineUserID and status "3", and shows the spinner until one of the two
        // listeners runs. If the reply is JSON with status true, the cached list entry gets status
        // "3" and the label switches to the closed-customer text. A false status or a body that
        // cannot be parsed only hides the spinner.
        progressView.setVisibility(View.VISIBLE);
        // A new RequestQueue is built on each call from the application context.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.PUT, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject res = new JSONObject(response);
                    // getBoolean throws a JSONException when the key is missing or not a boolean,
                    // and that lands in the catch below, which only logs it.
                    if (res.getBoolean("status")) {
                        UpdateUserTypeDeactive(userID);
                        txtStatus.setText("বন্ধ গ্রাহক");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                // Any network or HTTP error gives the same generic toast, with no detail from the
                // error.
                Toast.makeText(UpdateUserBillActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feederID", getPreference("Feeder"));
                params.put("lineUserID", userID);
                // The same code is written into TempData.UserList by UpdateUserTypeDeactive, so
                // the cached list agrees with what was sent.
                params.put("status", "3");
                Log.e("DecativeUser", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                // The saved token is sent unchanged as the Authorization header, with no scheme
                // prefix added.
                head.put("Authorization", getPreference("Token"));
                return head;
            }
        };
        queue.add(request);
    }
    //======================== Deactivate user ===========================================//

    //===================================== Make active deactive user =======================================//
    public void ActiveUser(final String userID) {

        // Works like deActiveUser, but sends status "2", writes "2" into the cached list through
        // UpdateUserTypeActive and sets the label to the plain customer text.
        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.PUT, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {

                    JSONObject res = new JSONObject(response);
                    // Logs the raw server reply before checking its status flag.
                    Log.e("response", response);
                    if (res.getBoolean("status")) {
                        UpdateUserTypeActive(userID);
                        txtStatus.setText("গ্রাহক");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(UpdateUserBillActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feederID", getPreference("Feeder"));
                params.put("lineUserID", userID);
                params.put("status", "2");
                Log.e("DecativeUser", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                head.put("Authorization", getPreference("Token"));
                return head;
            }
        };
        queue.add(request);
    }
    //===================================== Make active deactive user =======================================//

    //=====================Alart before deleting the user ========================================//
    public void DeleteDialog() {

        // Builds the confirmation dialog with the myDialog theme. setCancelable(false) means only
        // the two buttons can close it, and only the positive button goes on to deleteUser, after
        // dismissing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(UpdateUserBillActivity.this, R.style.myDialog));
        builder.setMessage("আপনি এই গ্রাহক ডিলিট করতে চান?")
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteUser();
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }
    //=====================Alart before deleting the user ========================================//

    //================================= Delete user method ========================================//
    public void deleteUser() {
        // Sends a DELETE to Url.deleteLineUser with the profile id appended directly to the URL;
        // no spinner is shown. On status true it toasts the server's msg, and removeFromTemp then
        // drops the user and closes this screen.
        RequestQueue queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.DELETE, Url.deleteLineUser + TempData.userProfile.get("id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                try {
                    JSONObject res = new JSONObject(response);
                    if (res.getBoolean("status")) {
                        Toast.makeText(UpdateUserBillActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
                        removeFromTemp(TempData.userProfile.get("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the user gets no message and the screen stays open.
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> head = new HashMap<>();
                head.put("Authorization", getPreference("Token"));
                return head;
            }
        };
        // Sets a 30-second timeout with zero retries, so a slow DELETE is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0, // maxNumRetries = 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
    //================================= Delete user method ========================================//

    //======================= Remove user from user view list ===================================//
    public void removeFromTemp(String userId) {
        // Scans the cached list for an entry whose id matches case-insensitively, removes it and
        // saves the list under FeederUserList for a Feeder or ManagerUserList for any other Type,
        // then finishes the activity.
        for (int l = 0; l < TempData.UserList.size(); l++) {
            Log.e(userId, " ," + TempData.UserList.get(l).get("id"));
            if (TempData.UserList.get(l).get("id").equalsIgnoreCase(userId)) {
                TempData.UserList.remove(l);
                if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                    saveArrayList(TempData.UserList, "FeederUserList");
                } else {
                    saveArrayList(TempData.UserList, "ManagerUserList");
                }
                // Closes the profile, since the user it shows is no longer in the list.
                finish();
            }
        }
    }
    //======================= Remove user from user view list ===================================//

    //======================= Update user status when deactive ===================================//
    private void UpdateUserTypeDeactive(String userId) {
        // Writes status "3" into every entry whose id matches. After each match the whole list is
        // saved again under the key for the current role, Feeder or any other Type.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(userId)) {
                TempData.UserList.get(i).put("status", "3");
                if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                    saveArrayList(TempData.UserList, "FeederUserList");
                } else {
                    saveArrayList(TempData.UserList, "ManagerUserList");
                }
            }
        }
    }
    //======================= Update user status when deactive ===================================//
    //======================= Update user status when active ===================================//
    private void UpdateUserTypeActive(String userId) {
        // Same as UpdateUserTypeDeactive, but writes status "2" after a successful activation.
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(userId)) {
                TempData.UserList.get(i).put("status", "2");
                if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                    saveArrayList(TempData.UserList, "FeederUserList");
                } else {
                    saveArrayList(TempData.UserList, "ManagerUserList");
                }
            }
        }
    }
    //======================= Update user status when active ===================================//

    //======================== Call directly ==========================================//
    private void onCallBtnClick() {
        // Request code 9 must equal the value checked in onRequestPermissionsResult, or a granted
        // permission will not lead to a call.
        int code = 9;
        // Below Android M, permissions are granted at install time, so the call goes straight
        // through; from M onward the runtime grant is checked first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            phoneCall();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                phoneCall();
            } else {
                final String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE};
                //Asking request Permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_CALL, code);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A call is placed only for request code 9 with a granted first result; an empty result
        // array, which happens when the request is interrupted, falls through to the toast.
        boolean permissionGranted = requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (permissionGranted) {
            phoneCall();
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("MissingPermission")
    private void phoneCall() {

        // Prefixes "+88" to the stored number, so a mobile 01XXXXXXXXX becomes tel:+8801XXXXXXXXX.
        String iNum = "+88" + TempData.userProfile.get("mobile");
        String telUri = "tel:" + iNum;
        // The permission is checked again because phoneCall is reached both directly and from the
        // permission callback; ACTION_CALL dials without showing the dialer and needs CALL_PHONE.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse(telUri));
            startActivity(intent);
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();

        }
    }
    //======================== Call directly ==========================================//

    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }

    // ======================== Store and retrive data from sharedpreferance ===============//
    public void savePreference(String spName, String value) {
        // Uses commit(), so the write finishes before the method returns, unlike apply() in
        // saveArrayList.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spedit = sp.edit();
        spedit.putString(spName, value);
        spedit.commit();
    }

    public String getPreference(String spName) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns "" when the key is absent, so every Type comparison in this class simply fails
        // to match rather than failing on null.
        return sp.getString(spName, "");
    }

    /**
     * Gson turns the list of maps into one JSON array string stored under Key, replacing the whole
     * saved list each time; apply() writes to disk in the background.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String Key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(Key, json);
        editor.apply();
    }

// ======================== Store and retrive data from sharedpreferance ===============//

}
