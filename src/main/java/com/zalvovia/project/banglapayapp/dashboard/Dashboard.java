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
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.util.ArrayList;
import java.util.Collections;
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
    }

    /** Adds this type's screens with add(title, screen). */
    protected abstract void addScreens();

    protected void add(String title, Class<?> screen) {
        titles.add(title);
        screens.add(screen);
    }

    /** The screens read these, and nothing before them fills them. */
    private void prepare() {
        ChartActivity.CollectorBillReport();
        TempData.dueUserAreaPos = 0;
        TempData.searchText = "";
    }

    public boolean hasRole(String role) {
        return getPreference("roles").contains(role);
    }

    /** As OpratorUserActivity logs out: the server is told, the flag is cleared and the login form opens. */
    public void Logout() {
        StringRequest request = new StringRequest(Request.Method.GET, Url.logout, response -> { }, error -> { }) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", getPreference("Token"));
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        Volley.newRequestQueue(this).add(request);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("Logged", "No").commit();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public String getPreference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
