/*
 * Shows the details of one line user taken from the shared TempData.userProfile map and builds a
 * panel of actions for that user. The panel layout and its buttons are picked from two inputs: the
 * status label in TempData.userStatus and the account Type stored in default shared preferences.
 * For Manager accounts, buttons are further hidden by role names in the "roles" preference.
 * Buttons either open other screens, which are started with no intent extras, or send Volley
 * requests that change the user's status or delete the user. On a successful reply, the matching
 * entry in TempData.UserList is changed or removed, and the whole list is saved back to
 * preferences as JSON under a key chosen by the account Type.
 */
package com.zalvovia.project.banglapayapp.profile;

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
import com.zalvovia.project.banglapayapp.menu.Message;
import com.zalvovia.project.banglapayapp.update.UpdateBillActivity;
import com.zalvovia.project.banglapayapp.update.UpdateLineRateActivity;
import com.zalvovia.project.banglapayapp.users.BillReport.LineUserBillReport;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhHistory.BondhoUserHistoryActivity;
import com.zalvovia.project.banglapayapp.users.user.UpdateUserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ViewSetup must run before viewAction, because viewAction empties and fills llOptions and only
 * ViewSetup looks it up. The button fields are assigned by whichever branch of viewAction inflated
 * the current panel.
 */
public class UserProfileActivity extends AppCompatActivity {

    /**
     * Header text views. ViewSetup looks them up again on every call and refills them from
     * TempData.
     */
    TextView txtUsername,txtHouseOwner,txtCustomerID,txtMobile,txtAddress,txtConnectionDate,txtMontlyFee,txtStatus,txtBill;
    /**
     * Buttons of the action panel. Each status and Type branch of viewAction assigns only the ones
     * its layout contains and leaves the rest untouched. llCall, llSMS and llBillReport are
     * assigned in every branch, because the listeners at the end of viewAction are attached to
     * them in all cases.
     */
    LinearLayout llCall,llSMS,llUpdate,llDeactive,llActive,llBillReport,llCurrentBill,llAdvanceBill,
                llDelete,llOptions,llUpdateBill,llDeActiveHistory;
    /**
     * Spinner shown while a status request is in flight. Only the panels that contain
     * R.id.progressView assign it, and deActiveUser and ActiveUser show and hide it, so those
     * calls need a panel that assigned it.
     */
    CircularProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        // Enables the up arrow. onSupportNavigateUp turns a press on it into a normal back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Order matters: ViewSetup finds llOptions, which viewAction then clears and fills.
        ViewSetup();
        viewAction();
    }
    @Override
    protected void onResume() {
        // Refreshes only the header text from TempData, so values written to TempData while
        // another screen was on top appear on return. The action panel built in onCreate is not
        // rebuilt here.
        ViewSetup();
        super.onResume();

    }


    /**
     * Looks up the header views and fills them from TempData.userProfile and TempData.userStatus,
     * building the address line from a JSON object stored as a string. It is called from onCreate
     * and again from every onResume.
     */
    private void ViewSetup()
    {
        txtUsername = findViewById(R.id.txtUsername);
        txtHouseOwner = findViewById(R.id.txtHouseOwner);
        txtCustomerID = findViewById(R.id.txtCustomerID);
        txtAddress = findViewById(R.id.txtAddress);
        txtMontlyFee = findViewById(R.id.txtMontlyFee);
        txtConnectionDate = findViewById(R.id.txtConnectionDate);
        txtMobile = findViewById(R.id.txtMobile);
        txtStatus = findViewById(R.id.txtStatus);
        llOptions = findViewById(R.id.llOptions);
        txtBill = findViewById(R.id.txtBill);


        txtStatus.setText(TempData.userStatus);
        txtUsername.setText(TempData.userProfile.get("name"));
        txtHouseOwner.setText(TempData.userProfile.get("houseOwnerName"));
        txtCustomerID.setText(TempData.userProfile.get("customerID"));
        // The prefixes are fixed labels. The value after each one is shown exactly as it is stored
        // in the profile map, with no formatting.
        txtConnectionDate.setText("সংযোগঃ "+ TempData.userProfile.get("joinedDate"));
        txtMontlyFee.setText("মাসিক ফিঃ " + TempData.userProfile.get("monthlyBill"));
        txtBill.setText("বিলঃ " + TempData.userProfile.get("nextBill"));
        Log.e("TempProfile", TempData.userProfile.toString());


        // Address parts are appended in a fixed order: flat, house, road, area, thana, district.
        // Each part that is present is followed by a comma, except district. Example:
        // {"house":"12","road":"5","district":"D"} gives "12,5,D", while {"flat":"A","area":"B"}
        // gives "A,B," with a trailing comma because district is absent.
        String StringAddress = "";
        try {
            // An empty stored address skips parsing and leaves StringAddress empty. A malformed
            // value throws in the JSONObject constructor, lands in the catch that only prints the
            // stack trace, and the address stays empty.
            if(!TempData.userProfile.get("address").equalsIgnoreCase("")) {
                JSONObject address = new JSONObject(TempData.userProfile.get("address"));

                if (address.has("flat")) {
                    StringAddress = StringAddress + address.getString("flat") + ","; //.flat
                }
                if (address.has("house")) {
                    StringAddress = StringAddress + address.getString("house") + ","; //.house
                }
                if (address.has("road")) {
                    StringAddress = StringAddress + address.getString("road") + ","; //.road
                }
                if (address.has("area")) {
                    StringAddress = StringAddress + address.getString("area") + ","; //.area
                }
                if (address.has("thana")) {
                    StringAddress = StringAddress + address.getString("thana") + ","; //.thana
                }
                if (address.has("district")) {
                    StringAddress = StringAddress + address.getString("district"); //.district
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty address hides the address row instead of showing a blank line. setText below
        // still runs, but the view stays hidden.
        if (StringAddress.isEmpty())
        txtAddress.setVisibility(View.GONE);
        txtAddress.setText(StringAddress);

        // A stored mobile equal to 01700000000 is shown as a fixed label instead of the number.
        // The call and SMS buttons in viewAction test the same value and show a toast instead of
        // acting.
        if (TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000"))
            txtMobile.setText("মোবাইলঃ  নাই");
        else
            txtMobile.setText("মোবাইলঃ " + TempData.userProfile.get("mobile"));
    }

    /**
     * Builds the action panel inside llOptions. The status label chooses the group of layouts, and
     * the account Type chooses the layout within that group. Manager layouts then hide buttons,
     * together with their paired v-prefixed views, for role names not found in the "roles"
     * preference. Each branch wires its own buttons, while the call, SMS and bill report listeners
     * at the end are shared by every panel.
     */
    private void viewAction()
    {
        // Clears any earlier panel so that only one set of options is shown.
        llOptions.removeAllViews();
        // Holds whichever layout the matching branch inflates, until it is added to llOptions.
        View view = null;

        // Status labels are compared with equalsIgnoreCase against fixed texts, and each status
        // block is its own if statement.
        if (TempData.userStatus.equalsIgnoreCase("পরিশোধ"))
        {
            // Type comes from the default shared preferences. getPreference returns an empty
            // string when Type was never saved, and an empty Type matches none of Feeder, Manager
            // or Collector.
            if(getPreference("Type").equalsIgnoreCase("Feeder"))
            {
                // Inflated with attachToRoot set to false, so the buttons can be looked up and
                // wired before the single addView at the end of this status block.
                view = getLayoutInflater().inflate(R.layout.paid_admin,llOptions,false);

                llCall = view.findViewById(R.id.llCall);
                llSMS = view.findViewById(R.id.llSMS);
                llUpdate = view.findViewById(R.id.llUpdate);
                llDeactive = view.findViewById(R.id.llDeactive);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this,UserDeactiveActivity.class));
                        // finish() closes this profile when moving to the deactivate screen, so
                        // pressing back from there does not return here.
                        finish();
                    }
                });

            }
            // The Type checks are independent ifs, not else-if. Type holds a single string, so at
            // most one of them inflates a layout.
            if (getPreference("Type").equalsIgnoreCase("Manager")) {
                 view = getLayoutInflater().inflate(R.layout.paid_manager, llOptions, false);

                llCall = view.findViewById(R.id.llCall);
                llSMS = view.findViewById(R.id.llSMS);
                llUpdate = view.findViewById(R.id.llUpdate);
                llDeactive = view.findViewById(R.id.llDeactive);
                llBillReport = view.findViewById(R.id.llBillReport);
                llAdvanceBill = view.findViewById(R.id.llAdvanceBill);
                progressView = view.findViewById(R.id.progressView);


                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });


                // Advance billing also closes this profile, as the deactivate and current bill
                // buttons do.
                llAdvanceBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, AdvanceBillGenerateActivity.class));
                        finish();
                    }
                });

                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this,UserDeactiveActivity.class));
                        finish();
                    }
                });
            }
            // Collector panels have no update or deactivate button, and this branch does not
            // assign progressView.
            if (getPreference("Type").equalsIgnoreCase("Collector"))
            {
                view = getLayoutInflater().inflate(R.layout.paid_collector, llOptions, false);

                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llAdvanceBill = view.findViewById(R.id.llAdvanceBill);

                llAdvanceBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, AdvanceBillGenerateActivity.class));
                        finish();
                    }
                });
            }

            // Adds the panel once for the whole status block, after whichever Type branch ran.
            llOptions.addView(view);

        }
        // This status label is written as Unicode escapes and is matched the same way as the other
        // labels.
        if (TempData.userStatus.equalsIgnoreCase("\u09ac\u0995\u09c7\u09af\u09bc\u09be"))
        {
            if(getPreference("Type").equalsIgnoreCase("Feeder"))
            {

                view = getLayoutInflater().inflate(R.layout.due_admin,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);
                llDeactive = view.findViewById(R.id.llDeactive);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this,UserDeactiveActivity.class));
                        finish();
                    }
                });

            }
            // The due Manager panel adds a current bill button and gates update and deactivate on
            // separate roles.
            if (getPreference("Type").equalsIgnoreCase("Manager"))
            {
                view = getLayoutInflater().inflate(R.layout.due_manager,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                llDeactive = view.findViewById(R.id.llDeactive);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);
                progressView = view.findViewById(R.id.progressView);

                View vDeactive = view.findViewById(R.id.vDeactive);
                View vUpdate = view.findViewById(R.id.vUpdate);

                // Role checks are plain substring tests on the stored roles text, so a button
                // stays visible whenever the role name appears anywhere in it. Example: roles
                // "CUSTOMER_EDIT,BILL_EDIT" keeps Update visible and hides Deactivate. The paired
                // v-prefixed view is hidden along with its button.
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

                // Listeners are still attached to hidden buttons. A GONE view cannot be tapped, so
                // hiding the button is what keeps the action out of reach.
                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving to bill generation closes this profile, so back from there does
                        // not return here.
                        startActivity(new Intent(UserProfileActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });


                llDeactive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this,UserDeactiveActivity.class));
                        finish();
                    }
                });

            }

            // The due Collector panel only offers the current bill button on top of the shared
            // ones.
            if (getPreference("Type").equalsIgnoreCase("Collector"))
            {
                view = getLayoutInflater().inflate(R.layout.due_collector,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });
            }

            // One addView for the due status block, after the Type branch chose the layout.
            llOptions.addView(view);

        }
        if (TempData.userStatus.equalsIgnoreCase("আংশিক পরিশোধ"))
        {
            if (getPreference("Type").equalsIgnoreCase("Feeder"))
            {
                // The partial-paid Feeder panel has no deactivate or current bill button and does
                // not assign progressView.
                view = getLayoutInflater().inflate(R.layout.paid_partial_admin,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

            }
            if (getPreference("Type").equalsIgnoreCase("Manager"))
            {
                view = getLayoutInflater().inflate(R.layout.paid_partial_manager,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                // Only the edit role is checked in this panel. The current bill button is shown
                // for every Manager.
                View vUpdate = view.findViewById(R.id.vUpdate);

                if (!getPreference("roles").contains("CUSTOMER_EDIT"))
                {
                    llUpdate.setVisibility(View.GONE);
                    vUpdate.setVisibility(View.GONE);
                }

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });

            }

            if (getPreference("Type").equalsIgnoreCase("Collector"))
            {
                view = getLayoutInflater().inflate(R.layout.paid_partial_collector,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                llCurrentBill = view.findViewById(R.id.llCurrentBill);

                llCurrentBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, BillGenerateActivity.class));
                        finish();
                    }
                });
            }

            llOptions.addView(view);
        }

        // Advance-paid users get the same layout whatever the account Type, with only the shared
        // call, SMS and bill report buttons.
        if (TempData.userStatus.equalsIgnoreCase("অগ্রীম পরিশোধ"))
        {
            view = getLayoutInflater().inflate(R.layout.advance_paid,llOptions,false);
            llSMS = view.findViewById(R.id.llSMS);
            llCall = view.findViewById(R.id.llCall);
            llBillReport = view.findViewById(R.id.llBillReport);

            llOptions.addView(view);
        }

        // For this status, each Type branch adds its own view to llOptions instead of one add at
        // the end of the block.
        if (TempData.userStatus.equalsIgnoreCase("বন্ধ গ্রাহক"))
        {


            if (getPreference("Type").equalsIgnoreCase("Feeder"))
            {
                view = getLayoutInflater().inflate(R.layout.bondho_user_admin, llOptions, false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llDelete = view.findViewById(R.id.llDelete);
                llDeActiveHistory = view.findViewById(R.id.llDeActiveHistory);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);
                llActive = view.findViewById(R.id.llActive);

                llDeActiveHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, BondhoUserHistoryActivity.class));
                    }
                });

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                // Activation runs directly, without the confirmation dialog that delete uses, for
                // the id held in the cached profile.
                llActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ActiveUser(TempData.userProfile.get("id"));
                    }
                });

                // Delete first asks for confirmation. deleteUser runs only from the dialog's
                // positive button.
                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DeleteDialog();
                    }
                });

                llOptions.addView(view);
            }
            // Lowercase "manager" still matches a stored "Manager", because the comparison ignores
            // case.
            if (getPreference("Type").equalsIgnoreCase("manager"))
            {
                view = getLayoutInflater().inflate(R.layout.bondho_user_manager,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                View vUpdate = view.findViewById(R.id.vUpdate);
                llUpdate = view.findViewById(R.id.llUpdate);
                View vDelete = view.findViewById(R.id.vDelete);
                llDelete = view.findViewById(R.id.llDelete);
                llDeActiveHistory = view.findViewById(R.id.llDeActiveHistory);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);
                View vActive = view.findViewById(R.id.vActive);
                llActive = view.findViewById(R.id.llActive);

                // Three independent role checks: CUSTOMER_DELETE, CUSTOMER_ACTIVATE and
                // CUSTOMER_EDIT each control one button and its paired view.
                if (!getPreference("roles").contains("CUSTOMER_DELETE"))
                {
                    llDelete.setVisibility(View.GONE);
                    vDelete.setVisibility(View.GONE);
                }

                if (!getPreference("roles").contains("CUSTOMER_ACTIVATE"))
                {
                    llActive.setVisibility(View.GONE);
                    vActive.setVisibility(View.GONE);
                }

                if (!getPreference("roles").contains("CUSTOMER_EDIT"))
                {
                    llUpdate.setVisibility(View.GONE);
                    vUpdate.setVisibility(View.GONE);
                }

                llDeActiveHistory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("DeActiveHistory",TempData.userProfile.toString());
                        startActivity(new Intent(UserProfileActivity.this,BondhoUserHistoryActivity.class));
                    }
                });

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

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
            // The Collector panel for this status has only the shared buttons, but it does assign
            // progressView.
            if (getPreference("Type").equalsIgnoreCase("collector"))
            {
                view = getLayoutInflater().inflate(R.layout.bondho_user_collector,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
                progressView = view.findViewById(R.id.progressView);
                llOptions.addView(view);
            }
        }

        if (TempData.userStatus.equalsIgnoreCase("ফ্রী গ্রাহক"))
        {
            if (getPreference("Type").equalsIgnoreCase("Feeder")) {
                // Feeder and Manager share the user_free layout. Only the Manager branch hides
                // buttons by role.
                view = getLayoutInflater().inflate(R.layout.user_free, llOptions, false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llUpdateBill = view.findViewById(R.id.llUpdateBill);
                llBillReport = view.findViewById(R.id.llBillReport);
                llDelete = view.findViewById(R.id.llDelete);
                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llUpdateBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the bill editor for the current profile. Nothing is passed in the
                        // intent.
                        startActivity(new Intent(UserProfileActivity.this, UpdateBillActivity.class));
                    }
                });

                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DeleteDialog();

                    }
                });
            }
            if (getPreference("Type").equalsIgnoreCase("Manager"))
            {
                view = getLayoutInflater().inflate(R.layout.user_free,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llUpdate = view.findViewById(R.id.llUpdate);
                llUpdateBill = view.findViewById(R.id.llUpdateBill);
                llBillReport = view.findViewById(R.id.llBillReport);
                llDelete = view.findViewById(R.id.llDelete);
                View vUpdateBill = view.findViewById(R.id.vUpdateBill);
                View vUpdate = view.findViewById(R.id.vUpdate);

                if (!getPreference("roles").contains("CUSTOMER_EDIT"))
                {
                    llUpdate.setVisibility(View.GONE);
                    vUpdate.setVisibility(View.GONE);
                }

                // BILL_EDIT controls the update-bill button, separately from CUSTOMER_EDIT, which
                // controls the profile update button.
                if (!getPreference("roles").contains("BILL_EDIT"))
                {
                    llUpdateBill.setVisibility(View.GONE);
                    vUpdateBill.setVisibility(View.GONE);
                }

                llUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                    }
                });

                llUpdateBill.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        startActivity(new Intent(UserProfileActivity.this, UpdateBillActivity.class));
                    }
                });

                llDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DeleteDialog();

                    }
                });
            }
            if (getPreference("Type").equalsIgnoreCase("Collector"))
            {
                // Collectors reuse the bondho_user_collector layout, which holds only the shared
                // buttons.
                view = getLayoutInflater().inflate(R.layout.bondho_user_collector,llOptions,false);
                llSMS = view.findViewById(R.id.llSMS);
                llCall = view.findViewById(R.id.llCall);
                llBillReport = view.findViewById(R.id.llBillReport);
            }
            // One addView for the whole free-user block, after the Type branch chose the layout.
            llOptions.addView(view);
        }

        // For this status the Type test is an if / else-if / else chain. Every Type other than
        // Feeder or Manager, including an empty one, gets the collector layout.
        if (TempData.userStatus.equalsIgnoreCase("গ্রাহক"))
        {
          if(getPreference("Type").equalsIgnoreCase("Feeder"))
          {
              view = getLayoutInflater().inflate(R.layout.user_alluser,llOptions,false);
              llSMS = view.findViewById(R.id.llSMS);
              llCall = view.findViewById(R.id.llCall);
              llUpdate = view.findViewById(R.id.llUpdate);
              llBillReport = view.findViewById(R.id.llBillReport);
              // llUpdateBill here is a local variable with the same name as the field, so the
              // field is not assigned for this status.
              LinearLayout llUpdateBill = view.findViewById(R.id.llUpdateBill);
              LinearLayout llUpdateLineRate = view.findViewById(R.id.llUpdateLineRate);

              llUpdate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                  }
              });

              llUpdateBill.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      startActivity(new Intent(UserProfileActivity.this, UpdateBillActivity.class));
                  }
              });

              llUpdateLineRate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Opens the line-rate editor. The Feeder panel shows it without any role
                      // check.
                      startActivity(new Intent(UserProfileActivity.this, UpdateLineRateActivity.class));
                  }
              });

              llOptions.addView(view);
          }
          else if(getPreference("Type").equalsIgnoreCase("Manager")){
              view = getLayoutInflater().inflate(R.layout.user_alluser,llOptions,false);
              llSMS = view.findViewById(R.id.llSMS);
              llCall = view.findViewById(R.id.llCall);
              llUpdate = view.findViewById(R.id.llUpdate);
              llBillReport = view.findViewById(R.id.llBillReport);
              LinearLayout llUpdateBill = view.findViewById(R.id.llUpdateBill);
              LinearLayout llUpdateLineRate = view.findViewById(R.id.llUpdateLineRate);
              // MONTHLY_FEE_EDIT controls the line-rate button and its paired view.
              View vLineRate = view.findViewById(R.id.vUpdateLineRate);
              View vUpdateBill = view.findViewById(R.id.vUpdateBill);
              View vUpdate = view.findViewById(R.id.vUpdate);
              if (!getPreference("roles").contains("CUSTOMER_EDIT"))
              {
                  llUpdate.setVisibility(View.GONE);
                  vUpdate.setVisibility(View.GONE);
              }

              if (!getPreference("roles").contains("MONTHLY_FEE_EDIT"))
              {
                  llUpdateLineRate.setVisibility(View.GONE);
                  vLineRate.setVisibility(View.GONE);
              }

              if (!getPreference("roles").contains("BILL_EDIT"))
              {
                  llUpdateBill.setVisibility(View.GONE);
                  vUpdateBill.setVisibility(View.GONE);
              }

              llUpdate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      startActivity(new Intent(UserProfileActivity.this, UpdateUserActivity.class));
                  }
              });

              llUpdateBill.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                      startActivity(new Intent(UserProfileActivity.this, UpdateBillActivity.class));
                  }
              });

              llUpdateLineRate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      startActivity(new Intent(UserProfileActivity.this, UpdateLineRateActivity.class));
                  }
              });

              llOptions.addView(view);
          }
          else
          {
              // Reached for Collector and for any other or empty Type, showing only the shared
              // buttons.
              view = getLayoutInflater().inflate(R.layout.bondho_user_collector,llOptions,false);
              llSMS = view.findViewById(R.id.llSMS);
              llCall = view.findViewById(R.id.llCall);
              llBillReport = view.findViewById(R.id.llBillReport);
              llOptions.addView(view);
          }
        }

        // Attached after the status blocks, so it uses llCall from whichever panel was inflated
        // above.
        llCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A call starts only for a stored number other than 01700000000. That value
                // produces a toast instead, matching the header text set in ViewSetup.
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
                if (!TempData.userProfile.get("mobile").equalsIgnoreCase("01700000000")) {
                    // Opens the Message screen with no extras on the intent.
                    startActivity(new Intent(UserProfileActivity.this, Message.class));
                } else {
                    Toast.makeText(getApplicationContext(), "গ্রাহকের মোবাইল নাম্বার নেই", Toast.LENGTH_SHORT).show();

                }
            }
        });

        llBillReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bill report screen. It is wired here once for every panel type.
                startActivity(new Intent(UserProfileActivity.this, LineUserBillReport.class));
            }
        });
    }

    /**
     * Sends a PUT to Url.updateStatus with feederID, lineUserID and the given status as form
     * parameters, and the stored Token as the Authorization header. The spinner is shown first and
     * hidden on both reply and error, so progressView must already be assigned by the current
     * panel. A new request queue is created on each call.
     */
    public void deActiveUser(String userID, String Status) {
        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.PUT, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);

                try {
                    JSONObject res = new JSONObject(response);
                    // Only a true "status" in the reply updates the cached list and the label. A
                    // false status changes nothing; a failed request hides the spinner and says so.
                    if (res.getBoolean("status"))
                    {
                        // Writes the same status value into the cached list and saves it, then
                        // sets the header to the closed-user label whatever Status was sent.
                        UpdateUserTypeDeactive(userID,Status);
                        txtStatus.setText("বন্ধ গ্রাহক");
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON, or that lacks a boolean status, ends here. The
                    // spinner is already hidden and nothing else changes.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressView.setVisibility(View.GONE);
                Toast.makeText(UserProfileActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // feederID is read from the Feeder preference, not from the profile. getPreference
                // gives an empty string if it was never saved.
                map.put("feederID", getPreference("Feeder"));
                map.put("lineUserID", userID);
                map.put("status", Status);

                Log.e("DecativeUser",map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token is sent exactly as stored, with nothing added in front of it here.
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        queue.add(request);
    }

    /**
     * Same request shape as deActiveUser, but with status fixed at "2". On a true reply status it
     * toasts the server's msg, writes "2" into the cached entry through UpdateUserTypeActive, and
     * sets the header to the plain customer label.
     */
    public void ActiveUser(String userID)
    {
        progressView.setVisibility(View.VISIBLE);
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.PUT, Url.updateStatus, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);

                try {

                    JSONObject res = new JSONObject(response);
                    Log.e("response",response);
                    // A false reply status shows nothing to the user. Only a true one toasts msg
                    // and updates the cache and the label.
                    if (res.getBoolean("status"))
                    {
                        Toast.makeText(UserProfileActivity.this, res.getString("msg"), Toast.LENGTH_SHORT).show();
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
                Toast.makeText(UserProfileActivity.this, "Something wrong!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("feederID", getPreference("Feeder"));
                map.put("lineUserID", userID);
                map.put("status", "2");

                Log.e("DecativeUser",map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", getPreference("Token"));
                return headers;
            }
        };

        queue.add(request);
    }

    /**
     * Builds a confirmation dialog themed with R.style.myDialog. setCancelable(false) means back
     * and outside taps do not close it, so one of the two buttons must be pressed.
     */
    public void DeleteDialog()
    {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(UserProfileActivity.this, R.style.myDialog));
        builder1.setMessage("আপনি এই গ্রাহক ডিলিট করতে চান?");
        builder1.setCancelable(false);
        builder1.setPositiveButton("হ্যাঁ",
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The dialog is dismissed before the request starts. The delete request shows
                    // no spinner.
                    deleteUser();
                }
            });

        builder1.setNegativeButton("না",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel only closes the dialog, and nothing is sent.
                        dialog.cancel();

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Sends a DELETE to Url.deleteLineUser with the profile id appended, authorized by the stored
     * Token. On a true reply status it toasts the server's msg, and removeFromTemp drops the user
     * from the cached list and closes this screen. Errors are only logged.
     */
    public void deleteUser() {

        RequestQueue requestQueue = Volley.newRequestQueue(UserProfileActivity.this);
        // The URL is the base string followed directly by the id. No separator is added here.
        StringRequest stringRequest = new StringRequest(Request.Method.DELETE, Url.deleteLineUser + TempData.userProfile.get("id"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Response", response);
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("status")) {

                                Toast.makeText(UserProfileActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
                Map<String, String> map = new HashMap<>();
                map.put("Authorization", getPreference("Token"));
                return map;
            }
        };

        // A 30000 ms timeout with zero retries and a backoff multiplier of 1, so Volley sends the
        // DELETE at most once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,0,1f));
        requestQueue.add(stringRequest);

    }

    /**
     * Finds the entry whose id matches, ignoring case, and removes it. It then saves the whole
     * list under FeederUserList for a Feeder account, or under ManagerUserList for any other Type,
     * and finishes this activity.
     */
    public void removeFromTemp(String LineUSerID)
    {
         for (int i = 0; i < TempData.UserList.size();i++)
         {
             Log.e(LineUSerID," ,"+TempData.UserList.get(i).get("id"));
             if (TempData.UserList.get(i).get("id").equalsIgnoreCase(LineUSerID))
             {
                 TempData.UserList.remove(i);
                 // Any Type other than Feeder, including Collector or an empty value, is saved
                 // under ManagerUserList.
                 if (getPreference("Type").equalsIgnoreCase("Feeder"))
                 saveArrayList(TempData.UserList,"FeederUserList");
                 else saveArrayList(TempData.UserList,"ManagerUserList");
                 // finish() leaves this profile, since its user has been removed from the cached
                 // list.
                 finish();
             }
         }
    }


    /**
     * Sets the status field of each entry whose id matches, ignoring case, and saves the whole
     * list after each match, using the same Feeder-or-other key choice as removeFromTemp.
     */
    private void UpdateUserTypeDeactive(String lineUserID,String status)
    {

        for (int i = 0; i < TempData.UserList.size(); i++) {


            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(lineUserID)) {

                    TempData.UserList.get(i).put("status",status);
                    if (getPreference("Type").equalsIgnoreCase("Feeder"))
                    saveArrayList(TempData.UserList,"FeederUserList");
                    else saveArrayList(TempData.UserList,"ManagerUserList");
                }


        }
    }

    /**
     * Same as UpdateUserTypeDeactive, with status fixed at "2", the value ActiveUser sends, so the
     * cache matches what was requested.
     */
    private void UpdateUserTypeActive(String lineUserID)
    {

        for (int i = 0; i < TempData.UserList.size(); i++) {


            if (TempData.UserList.get(i).get("id").equalsIgnoreCase(lineUserID)) {

                TempData.UserList.get(i).put("status","2");
                if (getPreference("Type").equalsIgnoreCase("Feeder"))
                    saveArrayList(TempData.UserList,"FeederUserList");
                else saveArrayList(TempData.UserList,"ManagerUserList");
            }


        }
    }


    /**
     * Below Android M the call goes straight to phoneCall. From M on, a missing CALL_PHONE grant
     * triggers a runtime request with code 9, and the call then continues from
     * onRequestPermissionsResult.
     */
    private void onCallBtnClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            phoneCall();
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                phoneCall();
            } else {
                final String[] PERMISSIONS_CALL = {Manifest.permission.CALL_PHONE};
                // The request code 9 must match the value tested in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(UserProfileActivity.this, PERMISSIONS_CALL, 9);
            }
        }

    }

    /**
     * MissingSuperCall is suppressed because super is not called. Only code 9 with the first
     * result granted places the call. A denial, an empty result array or any other request code
     * shows the toast.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        if (requestCode == 9 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            phoneCall();
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a tel: URI by putting +88 before the stored number, so a stored 0123 gives
     * tel:+880123. It then starts ACTION_CALL, which places the call directly instead of opening
     * the dialer.
     */
    private void phoneCall() {
        String mobileNumber = "tel:+88" + TempData.userProfile.get("mobile");
        // Checked again here because ACTION_CALL needs CALL_PHONE granted at the moment it is
        // started, whichever path led here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse(mobileNumber));
            startActivity(callIntent);
        } else {
            Toast.makeText(this, "You don't assign permission.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * commit writes synchronously and blocks until the value is stored, unlike saveArrayList,
     * which uses apply.
     */
    public void savePreference(String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Reads from the default shared preferences with an empty-string default, which is why callers
     * use equalsIgnoreCase and contains on the result directly.
     */
    public String getPreference(String key) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Serializes the whole list of maps into one JSON array string with Gson and stores it under
     * the given key. apply updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public void saveArrayList(ArrayList<HashMap<String, String>> list, String key) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    /**
     * The up arrow behaves like back. Returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
