package com.zalvovia.project.banglapayapp.dashboard;

import com.zalvovia.project.banglapayapp.area.Areactivity;
import com.zalvovia.project.banglapayapp.collector.CollectorListtivity;
import com.zalvovia.project.banglapayapp.expense.ExpenseAddActivity;
import com.zalvovia.project.banglapayapp.expense.ExpenseListActivity;
import com.zalvovia.project.banglapayapp.manager.ManagerDeposit;
import com.zalvovia.project.banglapayapp.menu.About;
import com.zalvovia.project.banglapayapp.menu.Account;
import com.zalvovia.project.banglapayapp.menu.Help;
import com.zalvovia.project.banglapayapp.menu.MessageBoard;
import com.zalvovia.project.banglapayapp.menu.Printer;
import com.zalvovia.project.banglapayapp.menu.Profile;
import com.zalvovia.project.banglapayapp.report.ReportActivity;
import com.zalvovia.project.banglapayapp.users.BondhoUser.BondhoUserActivity;

/** The manager's dashboard. */
public class ManagerActivity extends Dashboard {

    @Override
    protected void addScreens() {
        addCustomerLists();
        add("Closed customers", BondhoUserActivity.class);
        add("Areas", Areactivity.class);
        add("Collectors", CollectorListtivity.class);
        add("Deposits", ManagerDeposit.class);
        add("Collection report", ReportActivity.class);
        add("Expenses", ExpenseListActivity.class);
        add("Add expense", ExpenseAddActivity.class);
        if (hasRole("SEND_SMS")) add("Messages", MessageBoard.class);
        add("Account", Account.class);
        add("Profile", Profile.class);
        add("Printer", Printer.class);
        add("About", About.class);
        add("Help", Help.class);
    }
}
