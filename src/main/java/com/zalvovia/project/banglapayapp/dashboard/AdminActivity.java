package com.zalvovia.project.banglapayapp.dashboard;

import com.zalvovia.project.banglapayapp.admin.AdminBillCollectionActivity;
import com.zalvovia.project.banglapayapp.admin.AdminSummary;
import com.zalvovia.project.banglapayapp.admin.BillCollectionReport;
import com.zalvovia.project.banglapayapp.area.Areactivity;
import com.zalvovia.project.banglapayapp.collector.CollectorListtivity;
import com.zalvovia.project.banglapayapp.expense.ExpenseListActivity;
import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Account;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.Manager;
import com.zalvovia.project.banglapayapp.menu.MessageBoard;
import com.zalvovia.project.banglapayapp.menu.Printer;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.operator.OpratorAddActivity;
import com.zalvovia.project.banglapayapp.operator.OpratorListActivity;
import com.zalvovia.project.banglapayapp.report.ReportActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserActivity;

/** The feeder's dashboard. */
public class AdminActivity extends Dashboard {

    @Override
    protected void addScreens() {
        add("Summary", ChartActivity.class);
        addCustomerLists();
        add("Closed customers", BondhoUserActivity.class);
        add("Areas", Areactivity.class);
        add("Collectors", CollectorListtivity.class);
        add("Manager", Manager.class);
        add("Add operator", OpratorAddActivity.class);
        add("Operators", OpratorListActivity.class);
        add("Manager deposits", AdminBillCollectionActivity.class);
        add("Monthly summary", AdminSummary.class);
        add("Bill collection report", BillCollectionReport.class);
        add("Collection report", ReportActivity.class);
        add("Expenses", ExpenseListActivity.class);
        add("Messages", MessageBoard.class);
        add("Account", Account.class);
        add("Profile", Profile.class);
        add("Printer", Printer.class);
        add("About", About.class);
        add("Help", Help.class);
    }
}
