package com.zalvovia.project.banglapayapp.dashboard;

import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.operator.OperatorLineUserAddActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorUserActivity;

/** The operator's dashboard. */
public class OparatorActivity extends Dashboard {

    @Override
    protected void addScreens() {
        add("Customers", OpratorUserActivity.class);
        if (hasRole("CUSTOMER_ADD")) add("Add customer", OperatorLineUserAddActivity.class);
        add("Profile", Profile.class);
        add("About", About.class);
        add("Help", Help.class);
    }
}
