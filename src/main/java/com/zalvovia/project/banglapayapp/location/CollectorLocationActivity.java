/*
 * Draws one collector's recorded positions for a single day on a map. onCreate builds the list of
 * selectable days, fixes today's date key and asks for the map. onMapReady stores the map and
 * calls LocationList, which fetches all of the collector's locations into LocationData and draws
 * today's trail through showMarker. The day spinner sits in the action bar and, once its delayed
 * listener is attached, redraws the trail for the picked day. showMarker keeps points whose raw
 * createdAt contains the day key, places markers, joins consecutive points with lines and moves
 * the camera to the last point.
 */
package com.zalvovia.project.banglapayapp.location;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.utits.TempData;
import com.zalvovia.project.banglapayapp.utits.Url;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectorLocationActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * All locations from the last response, each holding createdAt, time, lat and long strings;
     * filled by LocationList and read by every showMarker call.
     */
    ArrayList<HashMap<String, String>> LocationData = new ArrayList<>();
    /**
     * The chosen day's subset, rebuilt from scratch on each showMarker call; its order follows the
     * server's list, which sets the order of the lines.
     */
    ArrayList<HashMap<String, String>> FilterLocation = new ArrayList<>();
    private GoogleMap mMap;
    Spinner spinner;
    /**
     * Spinner labels; position 0 is a label, not a date, which is why the listener swaps it for
     * currentDate.
     */
    ArrayList<String> dayList = new ArrayList<>();
    String currentDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(TempData.collectorName);
        setContentView(R.layout.activity_collector_location);

        DaySpinnerData();

        // Compared by substring against the raw createdAt strings from the server, so its digits
        // are ASCII like theirs in any device language.
        currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync hands the map to this activity's onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void DaySpinnerData() {
        dayList.clear();
        dayList.add("আজ");
        // Day of month from the device clock; the list gets one entry per earlier day of the
        // current month. On the 5th it holds today's label, then yyyy-MM-04, -03, -02 and -01; on
        // the 1st it holds only today's label. Earlier months are never offered.
        int day = Calendar.getInstance().get(Calendar.DATE);
        day = day - 1;
        Log.e("Day", "" + day);

        for (int i = day; i > 0; i--) {
            Date date = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String monthVisited = dateFormat.format(date);
            // Days below 10 get a leading zero so each key keeps the yyyy-MM-dd shape of
            // currentDate.
            if (i < 10) {
                String dd = monthVisited + "-0" + i;
                dayList.add(dd);
            } else {
                String dd = monthVisited + "-" + i;
                dayList.add(dd);
            }


        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.location_menu, menu);
        menu.findItem(R.id.menu_spinner);
        spinner = (Spinner) menu.findItem(R.id.menu_spinner).getActionView();
        // 300 is in pixels, not dp, so the spinner's physical width varies with screen density.
        spinner.setLayoutParams(new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_text_actionbar, dayList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

        spinner.setAdapter(adapter);
        // The starting item comes from the shared TempData.dueUserAreaPos, used as an index into
        // dayList.
        spinner.setSelection(TempData.dueUserAreaPos);

        // The listener is attached 1000 ms later, so the selection made during setup is not
        // delivered to it. The initial trail comes from LocationList instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 maps to currentDate, and every other position to its own
                        // label, which is already a yyyy-MM-dd key.
                        if (position == 0) {
                            showMarker(currentDate);
                        } else {
                            showMarker(dayList.get(position));
                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }, 1000);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // the trail is drawn on the map, so it is loaded once the map is there
        LocationList();
    }

    public void LocationList() {
        // Cleared before the request so a repeat call does not duplicate points.
        LocationData.clear();

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Url.collectorPullLocation + "/" +
                TempData.collectorID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("CollectorResponse", response);

                        try {
                            JSONObject jb = new JSONObject(response);
                            // Expects {"data":{"locations":[...]}}; a missing key or field raises
                            // JSONException, which keeps the points read so far in LocationData
                            // and draws nothing.
                            JSONObject jsonObject = jb.getJSONObject("data");
                            JSONArray jsonArray1 = jsonObject.getJSONArray("locations");
                            Log.e("Locations", jsonArray1.toString());
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<String, String>();
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
                                hashMap.put("createdAt", jsonObject1.getString("createdAt"));
                                hashMap.put("time", jsonObject1.getString("time"));
                                hashMap.put("lat", jsonObject1.getString("lat"));
                                hashMap.put("long", jsonObject1.getString("long"));
                                LocationData.add(hashMap);
                            }

                            // The first draw after loading uses today's key, whatever item the
                            // spinner shows.
                            showMarker(currentDate);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request only logs, so the map stays blank and no day has points
                        // to show.
                        Log.d("Error.Response", "error");
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", getPreference("Token"));
                return params;
            }
        };
        // A single 30000 ms attempt with no retries; a slow server leaves the map empty until the
        // screen is created again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * The parameter hides the field of the same name, so each call filters by whatever key it is
     * given. Matching is by substring, so the key yyyy-MM-04 matches a createdAt that starts with
     * yyyy-MM-04T. mMap.clear removes the earlier day's markers and lines first, so days never
     * overlap.
     */
    private void showMarker(String currentDate) {
        mMap.clear();
        FilterLocation.clear();
        for (int i = 0; i < LocationData.size(); i++) {
            if (LocationData.get(i).get("createdAt").contains(currentDate)) {
                FilterLocation.add(LocationData.get(i));
            }
        }

        for (int i = 0; i < FilterLocation.size(); i++) {
            // The final point in list order gets the default marker and earlier points green ones,
            // so it stands out. Each marker opens an info window with its time, but the map shows
            // one at a time, so the last marker's window stays open.
            if (i == FilterLocation.size() - 1) {
                // lat and long must parse as doubles; non-numeric strings throw
                // NumberFormatException.
                mMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(FilterLocation.get(i).get("lat")),
                        Double.parseDouble(FilterLocation.get(i).get("long")))).title(
                        FilterLocation.get(i).get("time"))).showInfoWindow();
            } else {
                mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)).position(
                        new LatLng(Double.parseDouble(FilterLocation.get(i).get("lat")),
                                Double.parseDouble(FilterLocation.get(i).get("long"))))
                        .title(FilterLocation.get(i).get("time"))).showInfoWindow();
            }

            if (i < FilterLocation.size() - 1) {
                mMap.addPolyline(new PolylineOptions().add(new LatLng(Double.parseDouble(FilterLocation.get(i).get("lat")),
                                Double.parseDouble(FilterLocation.get(i).get("long"))),
                        new LatLng(Double.parseDouble(FilterLocation.get(i + 1).get("lat")),
                                Double.parseDouble(FilterLocation.get(i + 1).get("long")))).width(2f)
                        .color(Color.MAGENTA));
            }


        }


        // With no points for the day, the map stays cleared and the camera does not move;
        // otherwise it zooms to level 18 on the last point over 5000 ms.
        if (FilterLocation.size() > 0) {
            LatLng latLng = new LatLng(Double.parseDouble(FilterLocation.get(FilterLocation.size() - 1).get("lat")), Double.parseDouble(FilterLocation.get(FilterLocation.size() - 1).get("long")));

            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18), 5000, null);
        }


    }

    public String getPreference(String key) {
        // Returns "" for a missing key, so a missing Token sends an empty Authorization header.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "");
    }
}
