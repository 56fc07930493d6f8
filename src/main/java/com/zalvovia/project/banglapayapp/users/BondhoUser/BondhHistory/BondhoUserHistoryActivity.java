/*
 * Lists the status-change history of the customer held in TempData.userProfile. BondhoUserHistory
 * parses that profile's "statusChange" value as a JSON object whose keys are millisecond
 * timestamps and whose values are comma-separated status strings. ParseString turns each status
 * into a map of cause, actor and formatted date. The collected maps back a
 * BondhoUsersHistoryAdapter on the list view, and onCreate sets the action-bar title to the
 * profile's name before loading.
 */
package com.zalvovia.project.banglapayapp.users.BondhoUser.BondhHistory;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BondhoUserHistoryActivity extends AppCompatActivity {
    BondhoUsersHistoryAdapter adapter;
    ArrayList<HashMap<String, String>> bondhoHistory = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bondho_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(TempData.userProfile.get("name"));
        BondhoUserHistory();


    }

    private void BondhoUserHistory() {
        // Cleared so that a repeat call rebuilds the list instead of appending to it.
        bondhoHistory.clear();
        try {
            Iterator<String> keys = new JSONObject(TempData.userProfile.get("statusChange")).keys();
            JSONObject jsonObject = new JSONObject(TempData.userProfile.get("statusChange"));
            while (keys.hasNext()) {
                String key = keys.next();
                // The regex also drops spaces around commas, so "x_1 , y_2" gives "x_1" and "y_2".
                // The key is passed as the date for every status under it.
                String[] values = jsonObject.getString(key).split("\\s*,\\s*");

                for (int i = 0; i < values.length; i++) {
                    ParseString(values[i], key);
                }

            }


            Log.e("bondhoHistory", bondhoHistory.toString());
            adapter = new BondhoUsersHistoryAdapter(bondhoHistory);
            ListView listView = findViewById(R.id.listView);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void ParseString(String status, String date) {
        Log.e("Status...", status);

        // positions of the '_' separators; actor sits between the 2nd and 3rd, cause follows the 4th
        ArrayList<Integer> indx = new ArrayList<Integer>();
        int i = 0;
        for (i = 0; i < status.length(); i++) {
            char ch = status.charAt(i);

            if (ch == '_') {
                indx.add(i);
            }

        }


        String convertedDate = convertDate(date, "dd-MM-yyyy hh:mm");
        HashMap<String, String> map = new HashMap<String, String>();
        // Statuses with fewer than four underscores are dropped. For "a_b_c_d_e" the underscores
        // sit at 1, 3, 5 and 7, so actor is substring(4, 5) = "c" and cause is substring(8) = "e".
        if (indx.size() > 3) {
            map.put("cause", status.substring(indx.get(3) + 1, status.length()));
            map.put("actor", status.substring(indx.get(1) + 1, indx.get(2)));
            map.put("date", convertedDate);

            bondhoHistory.add(map);
        }


    }

    /**
     * dateInMilliseconds must be a decimal epoch-millisecond string. Otherwise Long.parseLong
     * throws NumberFormatException, which BondhoUserHistory's JSONException handler does not
     * catch. "hh" gives a 12-hour clock with no AM/PM marker.
     */
    public static String convertDate(String dateInMilliseconds, String dateFormat) {
        return DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Writes to the app's default SharedPreferences; commit writes synchronously.
     */
    public void savePreference(String key, String value) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public String getPreference(String key) {
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return mSharedPreferences.getString(key, "");
    }

}
