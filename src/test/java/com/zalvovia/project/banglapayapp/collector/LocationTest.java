package com.zalvovia.project.banglapayapp.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.deposit.MoneyTest;
import com.zalvovia.project.banglapayapp.location.CollectorLocationActivity;
import com.zalvovia.project.banglapayapp.location.LocationUpdatesService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The collector's locations, sent while it works, shown on the map for the day chosen. */
public class LocationTest extends StaffTest {

    /** What the screen asked of the map: every call as {method name, arguments}. */
    private final List<Object[]> calls = new ArrayList<>();

    /** Google Maps draws nothing here: the map's delegates record the calls instead. */
    @SuppressWarnings("unchecked")
    private <T> T recording(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            Class<?> answer = method.getReturnType();
            if (answer.isInterface()) return recording(answer);
            if (answer == int.class) return 0;
            return answer == boolean.class ? false : null;
        });
    }

    private GoogleMap map() {
        BitmapDescriptorFactory.zza(recording(zze.class));
        CameraUpdateFactory.zza(recording(ICameraUpdateFactoryDelegate.class));
        return new GoogleMap(recording(IGoogleMapDelegate.class));
    }

    /** The markers drawn since the map was last cleared. */
    private List<LatLng> markers() {
        List<LatLng> markers = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals("clear")) markers.clear();
            if (call[0].equals("addMarker")) markers.add(((MarkerOptions) ((Object[]) call[1])[0]).getPosition());
        }
        return markers;
    }

    private static Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** How many fixes the stand-in keeps for the first collector (asked as the feeder). */
    private static int storedFixes() {
        try {
            return MoneyTest.call(FEEDER, "GET", "collectorPullLocation/500000000000000000000001", null)
                    .getJSONObject("data").getJSONArray("locations").length();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A fix from yesterday and two from today; today's two show, also in Bengali, then the day
     * picked shows its one.
     */
    @Test
    public void collectorsFixesShowForTheDayChosen() throws Exception {
        dashboard(COLLECTOR, CollectorActivity.class);
        Robolectric.buildService(LocationUpdatesService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        long now = System.currentTimeMillis();
        double[][] fixes = {{23.85, 90.26, now - 86400000L}, {23.86, 90.27, now - 120000L}, {23.87, 90.28, now}};
        for (int i = 0; i < fixes.length; i++) {
            shadowOf(gps).simulateLocation(fix(fixes[i][0], fixes[i][1], (long) fixes[i][2]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            int sent = i + 1;
            waitFor(() -> storedFixes() == sent); // each fix is sent on its own: the next waits, so they keep their order
        }

        CollectorListtivity list = collectors();
        CollectorLocationActivity screen = action(list, 0, R.id.location, CollectorLocationActivity.class);
        screen.onMapReady(map());
        waitFor(() -> markers().size() == 2);
        assertEquals(Arrays.asList(new LatLng(23.86, 90.27), new LatLng(23.87, 90.28)), markers());
        bengali(); // a phone in Bengali: today's two still show
        calls.clear();
        action(list, 0, R.id.location, CollectorLocationActivity.class).onMapReady(map());
        waitFor(() -> markers().size() == 2);

        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now - 86400000L));
        Spinner days = screen.findViewById(R.id.menu_spinner);
        int day = ((ArrayAdapter<String>) days.getAdapter()).getPosition(yesterday);
        assumeTrue(day > 0); // the 1st of the month has no earlier day
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        days.getOnItemSelectedListener().onItemSelected(days, null, day, day);
        assertEquals(Arrays.asList(new LatLng(23.85, 90.26)), markers());
    }
}
