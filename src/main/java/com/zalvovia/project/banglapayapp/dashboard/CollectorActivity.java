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

/** The collector's dashboard. */
public class CollectorActivity extends Dashboard {

    @Override
    protected void addScreens() {
        startService(new Intent(this, LocationUpdatesService.class));
        addCustomerLists();
        add("Closed customers", BondhoUserCollectorActivity.class);
        add("Deposit", CollectorBillSubmitActivity.class);
        add("Reports", CollectorReportActivity.class);
        add("Profile", Profile.class);
        add("Printer", Printer.class);
        add("About", About.class);
        add("Help", Help.class);
    }
}
