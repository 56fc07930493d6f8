package com.zalvovia.project.banglapayapp.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.location.LocationUpdatesService;
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.users.AdvancePaidUser.AdvancedPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.DueUser.DueUserActivity;
import com.zalvovia.project.banglapayapp.users.FreeUser.FreeUserActivity;
import com.zalvovia.project.banglapayapp.users.PaidUser.PaidUserActivity;
import com.zalvovia.project.banglapayapp.users.PartialPaidUser.PartialPaidUserActivity;
import com.zalvovia.project.banglapayapp.users.user.UserActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * A user type's home screen: the screens that type reaches, as a list, and Logout. Before a screen
 * opens it sets up what the screens read and no other screen sets.
 */
public abstract class Dashboard extends AppCompatActivity {

    private final ArrayList<String> titles = new ArrayList<>();
    private final ArrayList<Class<?>> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);
        addScreens();
        titles.add("Logout");
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == screens.size()) {
                Logout();
            } else {
                prepare();
                startActivity(new Intent(this, screens.get(position)));
            }
        });
        if (getPreference("Type").equalsIgnoreCase("feeder") || getPreference("Type").equalsIgnoreCase("manager")) {
            collectorNames();
        }
    }

    /** Adds this type's screens with add(title, screen). */
    protected abstract void addScreens();

    protected void add(String title, Class<?> screen) {
        titles.add(title);
        screens.add(screen);
    }

    /** The customer lists, which every type but the operator reaches. */
    protected void addCustomerLists() {
        add("Customers", UserActivity.class);
        add("Due customers", DueUserActivity.class);
        add("Paid customers", PaidUserActivity.class);
        add("Partly paid customers", PartialPaidUserActivity.class);
        add("Advance paid customers", AdvancedPaidUserActivity.class);
        add("Free customers", FreeUserActivity.class);
    }

    /** The screens read these, and nothing before them fills them. */
    private void prepare() {
        ChartActivity.CollectorBillReport();
        TempData.dueUserAreaPos = 0;
        TempData.searchText = "";
        // The monthly reports' months, as the "yyyy-MM" their dates contain: this month first, then the eleven before.
        TempData.monthList.clear();
        Calendar month = Calendar.getInstance();
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (int i = 0; i < 12; i++, month.add(Calendar.MONTH, -1)) {
            TempData.monthList.add(yearMonth.format(month.getTime()));
        }
        // A collector adds and edits customers in its own area.
        if (getPreference("Type").equalsIgnoreCase("collector")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("AreaID", getPreference("assignedArea")).commit();
        }
    }

    /**
     * The report spinners' entries: everyone, the manager, then the collectors in the order
     * Url.getCollectors lists them (the order the reports read collectorListMap in).
     */
    private void collectorNames() {
        StringRequest request = new StringRequest(Request.Method.GET, Url.getCollectors, response -> {
            try {
                JSONArray collectors = new JSONObject(response).getJSONArray("data");
                TempData.CollectorName.clear();
                TempData.CollectorName.add("সকল");
                TempData.CollectorName.add("ম্যানেজার");
                for (int i = 0; i < collectors.length(); i++) {
                    TempData.CollectorName.add(collectors.getJSONObject(i).getString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", getPreference("Token"));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    public boolean hasRole(String role) {
        return getPreference("roles").contains(role);
    }

    /** As OpratorUserActivity logs out: the server is told, the flag is cleared, location updates stop and the login form opens. */
    public void Logout() {
        StringRequest request = new StringRequest(Request.Method.GET, Url.logout, response -> { }, error -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", getPreference("Token"));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Logged", "No").commit();
        stopService(new Intent(this, LocationUpdatesService.class));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
