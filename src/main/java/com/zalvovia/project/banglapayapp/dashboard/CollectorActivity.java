package com.zalvovia.project.banglapayapp.dashboard;

import android.content.Intent;

import com.zalvovia.project.banglapayapp.collector_report.CollectorReportActivity;
import com.zalvovia.project.banglapayapp.deposit.CollectorBillSubmitActivity;
import com.zalvovia.project.banglapayapp.location.LocationUpdatesService;
import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.Printer;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserCollectorActivity;
import com.zalvovia.project.banglapayapp.users.AdvancePaidUser.AdvancedPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.FreeUser.FreeUserActivity;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;

/** The collector's dashboard. */
public class CollectorActivity extends Dashboard {

    @Override
    protected void addScreens() {
        startService(new Intent(this, LocationUpdatesService.class));
        add("Customers", UserActivity.class);
        add("Due customers", DueUserActivity.class);
        add("Paid customers", PaidUserActivity.class);
        add("Partly paid customers", PartialPaidUserActivity.class);
        add("Advance paid customers", AdvancedPaidUserActivity.class);
        add("Free customers", FreeUserActivity.class);
        add("Closed customers", BondhoUserCollectorActivity.class);
        add("Deposit", CollectorBillSubmitActivity.class);
        add("Reports", CollectorReportActivity.class);
        add("Profile", Profile.class);
        add("Printer", Printer.class);
        add("About", About.class);
        add("Help", Help.class);
    }
}
