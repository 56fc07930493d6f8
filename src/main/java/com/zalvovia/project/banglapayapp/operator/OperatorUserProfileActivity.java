/*
 * Shows one customer's profile from the shared TempData.userProfile map, and an action panel
 * picked by TempData.userStatus. ViewSetup fills the text fields and runs again on every resume.
 * viewAction inflates one layout per known status, hides rows whose role name is missing from the
 * saved "roles" preference, and wires clicks to other screens, a phone call or server requests.
 * The Volley requests for activation, deactivation and deletion send the saved Token as the
 * Authorization header. On success they edit the cached TempData.UserList and store it as JSON in
 * default SharedPreferences, under a key chosen by the saved "Type".
 */
package com.zalvovia.project.banglapayapp.operator;

import android.Manifest;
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
import com.zalvovia.project.banglapayapp.menu.Message;
import com.zalvovia.project.banglapayapp.profile.UserDeactiveActivity;
import com.zalvovia.project.banglapayapp.update.UpdateBillActivity;
import com.zalvovia.project.banglapayapp.update.UpdateLineRateActivity;
import com.zalvovia.project.banglapayapp.users.BillReport.LineUserBillReport;
import com.zalvovia.project.banglapayapp.users.user.UpdateUserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state lives in two places: the static TempData fields, which hold the selected customer
 * and the cached customer list, and the default SharedPreferences, which hold the roles, Token,
 * Feeder, Type and the saved lists.
 */
public class OperatorUserProfileActivity extends AppCompatActivity {

    /**
     * Read-only profile fields. ViewSetup binds them to the root layout and fills them from
     * TempData.
     */
    TextView txtUsername, txtHouseOwner, txtCustomerID, txtAddress, txtConnectionDate, txtMobile, txtStatus, txtBill;
    /**
     * Option rows taken from whichever panel viewAction inflated, so after it runs they point into
     * that panel. A row the chosen layout does not look up keeps its earlier value, which is null
     * on a fresh activity.
     */
    LinearLayout llActive, llSMS, llCall, llUpdate, llDelete, llUpdateBill, llCurrentBill, llDeActiveHistory,
            llBillReport, llDeactive, llAdvanceBill, llOptions;
    /**
     * Spinner inside the inflated panel. It is assigned only in the panels that look it up, which
     * include the one whose activate row calls ActiveUser.
     */
    CircularProgressView progressView;
    /**
     * Separator views that are hidden together with their option rows whenever a role check fails.
     */
    View vActive, vUpdate, vDelete, vUpdateBill, vDeactive, vUpdateLineRate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewSetup, because every findViewById there searches this
        // content view.
        setContentView(R.layout.user_profile);
        // Shows the up arrow; pressing it reaches onSupportNavigateUp, which maps it to a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        ViewSetup();
        // Runs after ViewSetup because it uses llOptions, which ViewSetup binds.
        viewAction();
        // Logs the raw saved role string; getPreference returns "" when it was never saved.
        Log.e("roles",getPreference("roles"));


    }

    @Override
    protected void onResume() {
        // Re-reads TempData so that changes made on screens opened from here show up on return. On
        // first launch ViewSetup therefore runs twice, once from onCreate and once here. The
        // option panel is not rebuilt here; it stays as viewAction built it in onCreate.
        ViewSetup();
        super.onResume();
    }

    /**
     * Binds the profile text views and fills them from TempData.userProfile, a map of string
     * fields such as name, customerID and mobile, plus address, which holds a JSON object string.
     */
    private void ViewSetup() {

        txtUsername = findViewById(R.id.txtUsername);
        txtHouseOwner = findViewById(R.id.txtHouseOwner);
        txtCustomerID = findViewById(R.id.txtCustomerID);
        txtAddress = findViewById(R.id.txtAddress);
        txtConnectionDate = findViewById(R.id.txtConnectionDate);
        txtMobile = findViewById(R.id.txtMobile);
        txtStatus = findViewById(R.id.txtStatus);
        llOptions = findViewById(R.id.llOptions);
        txtBill = findViewById(R.id.txtBill);
        // The status text is the same string viewAction compares to choose the panel, so the label
        // and the panel agree.
        txtStatus.setText(TempData.userStatus);
        txtUsername.setText(TempData.userProfile.get("name"));
        txtHouseOwner.setText(TempData.userProfile.get("houseOwnerName"));
        txtCustomerID.setText(TempData.userProfile.get("customerID"));
        txtConnectionDate.setText("সংযোগঃ " + TempData.userProfile.get("joinedDate"));
        txtBill.setText("বিলঃ " + TempData.userProfile.get("nextBill"));
        // The address is built from the optional JSON keys flat, house, road, area, thana and
        // district, in that order, each followed by a comma except district. For example
        // {"flat":"5A","road":"12","district":"Sylhet"} gives "5A,12,Sylhet", and
        // {"flat":"5A","house":"7"} gives "5A,7,".
        String Address = "";
        try {
            // An empty address string skips parsing and leaves Address empty, which hides the
            // address line below.
            if (!TempData.userProfile.get("address").equalsIgnoreCase("")) {
                JSONObject Addressob = new JSONObject(TempData.userProfile.get("address"));
                if (Addressob.has("flat")) {
                    // Plain assignment is enough here because flat is the first part appended.
                    Address = Addressob.getString("flat");
                    Address += ",";
                }
                if (Addressob.has("house"))
                {
                    Address += Addressob.getString("house");
                    Address += ",";
                }
                if (Addressob.has("road"))
                {
                    Address += Addressob.getString("road");

                    Address += ",";
                }
                if (Addressob.has("area"))
                {
                    Address += Addressob.getString("area");

                    Address += ",";
                }
                if (Addressob.has("thana"))
                {
                    Address += Addressob.getString("thana");

                    Address += ",";
                }
                if (Addressob.has("district")) {
                    Address += Addressob.getString("district");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Hides the address row rather than showing a blank line. setText still runs, so the view
        // holds "" while hidden.
        if (Address.isEmpty()) {
            txtAddress.setVisibility(View.GONE);
        }
        txtAddress.setText(Address);
        // This fixed number marks a customer with no mobile. The same comparison guards the call
        // and SMS actions in viewAction.
        if (TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
            txtMobile.setText("মোবাইলঃ  নাই");
        } else {
            txtMobile.setText("মোবাইলঃ " + TempData.userProfile.get("mobile"));
        }
    }

    /**
     * Builds the action panel for the current TempData.userStatus. Each if compares against a
     * different literal, so at most one panel is inflated, and an unmatched status leaves
     * llOptions empty. Inside a panel, each row needs its own role name found in the saved "roles"
     * string with contains(); an empty preference hides every guarded row.
     */
    private void viewAction() {
        // Clears any earlier panel so that only the one inflated below is shown.
        llOptions.removeAllViews();
        if (TempData.userStatus.equalsIgnoreCase("পরিশোধ")) {
            // Inflated with attachToRoot false so that the layout parameters of llOptions apply,
            // then added explicitly with addView at the end of the branch.
            View view = getLayoutInflater().inflate(R.layout.paid_admin, llOptions, false);
            llCall = view.findViewById(R.id.llCall);
            llSMS = view.findViewById(R.id.llSMS);
            llUpdate = view.findViewById(R.id.llUpdate);
            llDeactive = view.findViewById(R.id.llDeactive);
            llBillReport = view.findViewById(R.id.llBillReport);
            progressView = view.findViewById(R.id.progressView);
            vUpdate = view.findViewById(R.id.vUpdate);
            vDeactive = view.findViewById(R.id.vDeactive);

            // Checking the role string with contains() means a matching substring anywhere in the
            // saved value is enough to show the row.
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("CUSTOMER_DEACTIVATE"))
            {
                llDeactive.setVisibility(View.GONE);
                vDeactive.setVisibility(View.GONE);

            }

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });

            // Opening the deactivation screen also finishes this one, so going back from there
            // skips this profile.
            llDeactive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UserDeactiveActivity.class));
                    finish();
                }
            });


            llOptions.addView(view);

        }

        if (TempData.userStatus.equalsIgnoreCase("বকেয়া")) {
            View view = getLayoutInflater().inflate(R.layout.due_admin, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llUpdate = view.findViewById(R.id.llUpdate);
            llBillReport = view.findViewById(R.id.llBillReport);
            progressView = view.findViewById(R.id.progressView);
            llDeactive = view.findViewById(R.id.llDeactive);
            vUpdate=view.findViewById(R.id.vUpdate);
            vDeactive=view.findViewById(R.id.vDeactive);
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("CUSTOMER_DEACTIVATE"))
            {
                llDeactive.setVisibility(View.GONE);
                vDeactive.setVisibility(View.GONE);

            }

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });

            llDeactive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UserDeactiveActivity.class));
                    finish();
                }
            });
            llOptions.addView(view);
        }

        // This panel looks up neither llDeactive nor progressView, so only the edit row is
        // role-checked and wired here.
        if (TempData.userStatus.equalsIgnoreCase("আংশিক পরিশোধ")) {
            View view = getLayoutInflater().inflate(R.layout.paid_partial_admin, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llUpdate = view.findViewById(R.id.llUpdate);
            llBillReport = view.findViewById(R.id.llBillReport);
            vUpdate=view.findViewById(R.id.vUpdate);
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });
            llOptions.addView(view);
        }

        // This panel gets no role checks and no click listeners in this method.
        if (TempData.userStatus.equalsIgnoreCase("অগ্রীম পরিশোধ")) {
            View view = getLayoutInflater().inflate(R.layout.advance_paid, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llBillReport = view.findViewById(R.id.llBillReport);
            llOptions.addView(view);
        }

        // This panel has activate and delete rows. Activation posts directly through ActiveUser,
        // and deletion first asks for confirmation in DeleteDialog.
        if (TempData.userStatus.equalsIgnoreCase("বন্ধ গ্রাহক")) {
            View view = getLayoutInflater().inflate(R.layout.bondho_user_admin, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llUpdate = view.findViewById(R.id.llUpdate);
            llDelete = view.findViewById(R.id.llDelete);
            llDeActiveHistory = view.findViewById(R.id.llDeActiveHistory);
            llBillReport = view.findViewById(R.id.llBillReport);
            progressView = view.findViewById(R.id.progressView);
            llActive = view.findViewById(R.id.llActive);
            vUpdate=view.findViewById(R.id.vUpdate);
            vActive=view.findViewById(R.id.vActive);
            vDelete=view.findViewById(R.id.vDelete);
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("CUSTOMER_ACTIVATE"))
            {
                llActive.setVisibility(View.GONE);
                vActive.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("CUSTOMER_DELETE"))
            {
                llDelete.setVisibility(View.GONE);
                vDelete.setVisibility(View.GONE);

            }
            llDeActiveHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });

            llActive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the id from the shared profile map. ActiveUser uses it both in the
                    // request and to find the cached list entry.
                    ActiveUser(TempData.userProfile.get("id"));
                }
            });

            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog();
                }
            });
            llOptions.addView(view);
        }

        // This panel adds bill editing under BILL_EDIT and deletion under CUSTOMER_DELETE next to
        // the usual edit row.
        if (TempData.userStatus.equalsIgnoreCase("ফ্রী গ্রাহক")) {
            View view = getLayoutInflater().inflate(R.layout.user_free, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llUpdate = view.findViewById(R.id.llUpdate);
            llUpdateBill = view.findViewById(R.id.llUpdateBill);
            llBillReport = view.findViewById(R.id.llBillReport);
            llDelete = view.findViewById(R.id.llDelete);
            vUpdate=view.findViewById(R.id.vUpdate);
            vUpdateBill=view.findViewById(R.id.vUpdateBill);
            vDelete=view.findViewById(R.id.vDelete);
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("BILL_EDIT"))
            {
                vUpdateBill.setVisibility(View.GONE);
                llUpdateBill.setVisibility(View.GONE);
            }
            if (!getPreference("roles").contains("CUSTOMER_DELETE"))
            {
                llDelete.setVisibility(View.GONE);
                vDelete.setVisibility(View.GONE);

            }

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });
            llUpdateBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateBillActivity.class));
                }
            });
            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteDialog();
                }
            });
            llOptions.addView(view);
        }

        // In this panel the bill and line-rate rows are method locals, not fields, so they only
        // exist inside this branch. Call, SMS and bill report are wired here as well.
        if (TempData.userStatus.equalsIgnoreCase("গ্রাহক")) {
            View view = getLayoutInflater().inflate(R.layout.user_alluser, llOptions, false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llUpdate = view.findViewById(R.id.llUpdate);
            llBillReport = view.findViewById(R.id.llBillReport);
            vUpdate=view.findViewById(R.id.vUpdate);
            vUpdateLineRate=view.findViewById(R.id.vUpdateLineRate);
            vUpdateBill=view.findViewById(R.id.vUpdateBill);
            LinearLayout llUpdateBill = view.findViewById(R.id.llUpdateBill);
            LinearLayout llUpdateLineRate = view.findViewById(R.id.llUpdateLineRate);
            if (!getPreference("roles").contains("CUSTOMER_EDIT"))
            {
                llUpdate.setVisibility(View.GONE);
                vUpdate.setVisibility(View.GONE);

            }
            if (!getPreference("roles").contains("BILL_EDIT"))
            {
                vUpdateBill.setVisibility(View.GONE);
                llUpdateBill.setVisibility(View.GONE);
            }
            if (!getPreference("roles").contains("LINE_RATE_EDIT"))
            {
                llUpdateLineRate.setVisibility(View.GONE);
                vUpdateLineRate.setVisibility(View.GONE);

            }

            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });
            llUpdateBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateBillActivity.class));
                }
            });
            llUpdateLineRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateLineRateActivity.class));
                }
            });

            // Calling setOnClickListener again replaces the listeners set just above with the same
            // behavior, because a view keeps only one click listener.
            llUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateUserActivity.class));
                }
            });
            llUpdateBill.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateBillActivity.class));
                }
            });
            llUpdateLineRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, UpdateLineRateActivity.class));
                }
            });

            llCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the no-mobile marker the call is refused with a toast. Otherwise
                    // onCallBtnClick handles the permission check.
                    if (!TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
                        onCallBtnClick();
                    } else {
                        Toast.makeText(getApplicationContext(), "গ্রাহকের মোবাইল নাম্বার নেই", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            llSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SMS uses the same marker test before opening the Message screen.
                    if (!TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
                        startActivity(new Intent(OperatorUserProfileActivity.this, Message.class));
                    } else {
                        Toast.makeText(getApplicationContext(), "গ্রাহকের মোবাইল নাম্বার নেই", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            llBillReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(OperatorUserProfileActivity.this, LineUserBillReport.class));
                }
            });
            llOptions.addView(view);


        }


    }

    /**
     * Posts feederID, lineUserID and the given status to Url.updateStatus. When the JSON reply has
     * status true, it writes the same status into the cached list and sets the label text. A reply
     * with status false changes nothing, and a network error hides the spinner and shows a toast.
     */
    public void deActiveUser(final String userID, final String status) {
        // progressView must already be bound by viewAction, because it is set only when a panel
        // that contains it is inflated.
        progressView.setVisibility(View.VISIBLE);
        // Logs only whether TempData.Token is empty, never its value.
        Log.e("TOKEN", TempData.Token.isEmpty() ? "none" : "present");
        // A new request queue is created for each call instead of sharing one across the activity.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws if the key is missing, so a reply without status is caught
                    // below as a JSONException.
                    if (jsonObject.getBoolean("status")) {
                        UpdateUserTypeDeactive(userID, status);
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
                Toast.makeText(OperatorUserProfileActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feederID", getPreference("Feeder"));
                params.put("lineUserID", userID);
                params.put("status", status);
                Log.e("DecativeUser", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Same request as deActiveUser, but the status sent is fixed to "2". On success it shows the
     * server's msg, sets the cached entry's status to that same "2" and switches the label to the
     * literal that selects the plain customer panel. The panel itself is not rebuilt.
     */
    public void ActiveUser(final String userID) {
        progressView.setVisibility(View.VISIBLE);
        Log.e("TOKEN", TempData.Token.isEmpty() ? "none" : "present");
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("response", response);
                    // Toast and cache update happen only on a true status, so a rejected request
                    // leaves the screen and the cache as they were.
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(OperatorUserProfileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(OperatorUserProfileActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        queue.add(request);
    }

    /**
     * Confirmation before deleting. It cannot be dismissed by tapping outside because cancelable
     * is false, so the only ways out are the two buttons, and only the positive one calls
     * deleteUser.
     */
    public void DeleteDialog() {
        // ContextThemeWrapper applies the myDialog style to this dialog only, without changing the
        // activity theme.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(OperatorUserProfileActivity.this, R.style.myDialog));
        alertDialog.setMessage("আপনি এই গ্রাহক ডিলিট করতে চান?")
                .setCancelable(false)
                .setPositiveButton("হ্যাঁ", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteUser();
                    }
                })
                .setNegativeButton("না", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Sends an HTTP DELETE to Url.deleteLineUser with the profile id appended, for example id "42"
     * gives the base URL followed by "42". On a true status it shows msg and removes the customer
     * from the cached list, which also closes this screen. Errors are only logged.
     */
    public void deleteUser() {
        // Logs only whether the saved Token is empty.
        Log.e("TOKEN", getPreference("Token").isEmpty() ? "none" : "present");
        RequestQueue queue = Volley.newRequestQueue(OperatorUserProfileActivity.this);
        StringRequest request = new StringRequest(Request.Method.DELETE, Url.deleteLineUser + TempData.userProfile.get("id"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("status")) {
                        Toast.makeText(OperatorUserProfileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        removeFromTemp(TempData.userProfile.get("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error.Response", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };
        // 30 000 ms timeout with 0 retries, so the DELETE is sent once; the backoff multiplier of
        // 1.0 does not matter when there are no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0f));
        queue.add(request);
    }

    /**
     * Finds cached entries whose id equals userId, ignoring case. A match is removed from
     * TempData.UserList, the whole list is saved under FeederUserList when Type is "Feeder"
     * (ignoring case) or under ManagerUserList otherwise, and the activity finishes.
     */
    public void removeFromTemp(String userId) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            // Logs each compared id pair, using the target id as the log tag.
            Log.e(userId, " ," + TempData.UserList.get(i).get("id"));
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(userId)) {
                TempData.UserList.remove(i);
                if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                    saveArrayList(TempData.UserList, "FeederUserList");
                } else {
                    saveArrayList(TempData.UserList, "ManagerUserList");
                }
                // finish() only schedules the close; the loop keeps running over the now shorter
                // list.
                finish();
            }
        }
    }

    /**
     * Writes the new status into every cached entry whose id matches, then saves the full list
     * under the key chosen by the saved Type, so the list screens read the change from the cache.
     */
    private void UpdateUserTypeDeactive(String userId, String status) {
        for (int i = 0; i < TempData.UserList.size(); i++) {
            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(userId)) {
                TempData.UserList.get(i).put("status", status);
                if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                    saveArrayList(TempData.UserList, "FeederUserList");
                } else {
                    saveArrayList(TempData.UserList, "ManagerUserList");
                }
            }
        }
    }

    /**
     * Same as UpdateUserTypeDeactive with the status fixed to "2", matching the value ActiveUser
     * sends to the server.
     */
    private void UpdateUserTypeActive(String userId) {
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

    // ===========================================Call Start===================================================//
    private void onCallBtnClick() {
        // Before API 23 (M) permissions are granted at install, so the call is placed directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            phoneCall();
        } else {
            // The call goes ahead only when CALL_PHONE is already granted; otherwise the request
            // below prompts the user and the result arrives in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                phoneCall();
            } else {
                final String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE};
                //Asking request Permissions
                ActivityCompat.requestPermissions(this, PERMISSIONS_CALL, 9);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean _permissionGranted = false;
        switch (requestCode) {
            case 9:
                _permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
        if (_permissionGranted) {
            phoneCall();
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a tel: URI with the country code +88 in front of the stored number, for example
     * "01812345678" gives "tel:+8801812345678". ACTION_CALL dials straight away without showing
     * the dialer, which is why the permission is checked again here.
     */
    private void phoneCall() {
        String Call = "tel:+88" + TempData.userProfile.get("mobile");
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(Call));
            startActivity(callIntent);
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    //===================== SharedPreferences==============================//
    public void savePreference(String key, String value) {
        // commit() writes synchronously, unlike the apply() used in saveArrayList.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = myPrefs.edit();
        // Save in a preferences
        editor.putString(key, value);
        // Commit editor
        editor.commit();
    }

    /**
     * Returns "" for a missing key. Callers rely on this for contains() and equalsIgnoreCase(),
     * which would throw on null.
     */
    public String getPreference(String key) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return myPrefs.getString(key, "");
    }

    //====================== Array Save========================//
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    //    ===================Upper Left side Back Start=========================
    @Override
    public boolean onSupportNavigateUp() {
        // Lets the up arrow enabled in onCreate behave exactly like the back button; returning
        // true marks the event as handled.
        onBackPressed();
        return true;
    }
}
