package com.zalvovia.project.banglapayapp.deposit;

import android.app.Activity;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.collector.CollectorListtivity;
import com.zalvovia.project.banglapayapp.collector.StaffTest;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Scanner;
import java.util.TimeZone;

/** Steps the money-flow and report tests share, beside StaffTest's ways to the screens: records set up on the server. */
public abstract class MoneyTest extends StaffTest {

    public static final String COLLECTOR_USER_ID = "100000000000000000000005", MANAGER_ID = "300000000000000000000001";

    private final TimeZone zone = TimeZone.getDefault();

    /** The phone is in Bangladesh: the app shows the server's UTC times in Asia/Dhaka and matches them with its date. */
    @Before
    public void phoneInDhaka() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Dhaka"));
    }

    @After
    public void phoneBack() {
        TimeZone.setDefault(zone);
    }

    /** Calls the server stand-in as this account, as the app does (form body, token header); returns the answer. */
    public static JSONObject call(String[] account, String method, String name, String form) throws Exception {
        String token = account == null ? "" : call(null, "POST", "login", "mobile=" + account[0] + "&password=" + account[1]).getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + HOST + ":5500/api/" + name).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", token);
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner answer = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(answer.useDelimiter("\\A").next());
        }
    }

    /** Opens the collector list and the chosen row action (collector_action_menu) for its first collector. */
    public static <T extends Activity> T collectorAction(Dashboard home, int item, Class<T> screen) {
        CollectorListtivity list = open(home, "Collectors", CollectorListtivity.class);
        waitFor(() -> rows(list, R.id.listView1) > 0);
        return action(list, 0, item, screen);
    }

    /** Pays this month's bill of a customer (its _id) as the app's payBill does, today. */
    public static void payBill(String[] account, int amount, String customer) throws Exception {
        Calendar now = Calendar.getInstance();
        call(account, "POST", (account == COLLECTOR ? "collectors" : "managers") + "/payBill", "amount=" + amount
                + "&lineUserID=" + customer + "&billType=current&year=" + now.get(Calendar.YEAR) + "&month=" + now.get(Calendar.MONTH));
    }

    /**
     * The manager takes 500 taka from a customer and accepts the collector's 1800: it holds 1800 + 400 + 500
     * less this month's expenses (2450), 250 taka.
     */
    public static void managerHolds250() throws Exception {
        payBill(MANAGER, 500, "700000000000000000000001");
        String id = call(COLLECTOR, "POST", "payDeposit", "amount=1800").getJSONObject("data").getJSONArray("deposits").getJSONObject(0).getString("_id");
        call(MANAGER, "POST", "mConfirmDeposit", "collectorID=" + COLLECTOR_USER_ID + "&depositID=" + id + "&status=ACCEPTED");
    }
}
