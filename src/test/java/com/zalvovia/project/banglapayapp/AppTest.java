/*
 * Base for the app's Robolectric tests. Before each test it grants permissions, sets up a fake SIM
 * and device id, and makes HTTPS trust the Python test server's certificate. It starts that server
 * once per JVM if nothing listens on port 5500, then resets it and empties TempData. The static
 * helpers build activities from intents, act on views, and pump the main looper until asynchronous
 * server answers land. login, dashboard and open chain these into the usual path from the login
 * screen through setup to a dashboard row.
 */
package com.zalvovia.project.banglapayapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.ChartActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;
import com.zalvovia.project.banglapayapp.login.LoginActivity;
import com.zalvovia.project.banglapayapp.utits.TempData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs the app in Robolectric against the server stand-in (stubs/server), which it starts once
 * and resets to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * This is read from the same property as Url.SERVER, so the app's requests and the harness's
     * probe and reset reach the same host.
     */
    public static final String HOST = System.getProperty("banglapay.server", "127.0.0.1");
    /**
     * Because this is static, one server process serves every test in the JVM. The check and the
     * start happen under the class lock, so two setups in the same JVM cannot both start one.
     */
    private static Process server;

    // seeded accounts: mobile, password
    public static final String[] ADMIN = {"01700000001", "admin123"};
    public static final String[] FEEDER = {"01711111111", "feeder123"};
    public static final String[] MANAGER = {"01722222222", "manager123"};
    public static final String[] COLLECTOR = {"01733333333", "collector123"};
    public static final String[] OPERATOR = {"01744444444", "operator123"};
    public static final String[] FEEDER_WITHOUT_MANAGER = {"01755555555", "feeder123"};
    public static final String[] CLOSED_OPERATOR = {"01766666666", "operator123"};
    public static final String[] COLLECTOR_DAY_CLOSED = {"01777777777", "collector123"};

    protected Application app;
    /**
     * JUnit creates a new instance for each test, so this is the locale in force before the test
     * began; settleAndLanguageBack puts it back.
     */
    private final Locale language = Locale.getDefault();

    @Before
    public void startServerAndReset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowChoreographer.setPaused(true);
        // the phone: a SIM with an operator and a device id, as LoginActivity reads them
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimOperatorName("Test Telecom");
        phone.setDeviceId("356938035643809");
        // The certificate is looked up beside the server script, so a script moved through the
        // stub.server property needs tls-cert.pem next to it.
        String script = System.getProperty("stub.server", "stubs/server/server.py");
        // Trust must be installed before the reset request below, which uses HTTPS and would fail
        // its handshake without it.
        trustServer(new File(new File(script).getAbsoluteFile().getParentFile(), "tls-cert.pem"));
        synchronized (AppTest.class) {
            // A server already listening on the port, even one not started here, is used as it is
            // and is never stopped by this class.
            if (server == null || !server.isAlive()) {
                if (!listening()) {
                    server = new ProcessBuilder("python3", new File(script).getAbsolutePath(), "--host", HOST)
                            .inheritIO().start();
                    Process started = server;
                    // The hook captures this process rather than the field, so at JVM exit it
                    // stops the process this call started.
                    Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
                    // Polls every 50 ms for up to 10 s; if the port never opens, the loop just
                    // ends and the reset request below fails instead.
                    long end = System.currentTimeMillis() + 10000;
                    while (!listening() && System.currentTimeMillis() < end) Thread.sleep(50);
                }
            }
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + HOST + ":5500/__reset").openConnection();
        c.setRequestMethod("POST");
        // The reset must answer 200, or the test fails here before any of its own steps run.
        assertTrue(c.getResponseCode() == 200);
        c.disconnect();
        clearTempData();
    }

    /** The stand-in speaks HTTPS with its own test certificate: the app's calls (and the tests') trust that one. */
    private static void trustServer(File certificate) throws Exception {
        // The key store holds only this one certificate. The factory built from it replaces the
        // default for every HttpsURLConnection in the JVM, so those connections accept that
        // certificate and none of the system CAs.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (InputStream pem = new FileInputStream(certificate)) {
            trusted.setCertificateEntry("server", CertificateFactory.getInstance("X.509").generateCertificate(pem));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Lets calls still in flight answer within this test, so that none reaches the next test's fresh state. */
    @After
    public void settleAndLanguageBack() throws InterruptedException {
        // Runs the looper in 20 ms steps with short real sleeps for 300 ms of wall time, so
        // callbacks posted by background threads in that window still run.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        Locale.setDefault(language);
    }

    /** The phone's language is Bengali until the test ends: formats that follow it write Bengali digits. */
    public static void bengali() {
        // Locale.setDefault changes the whole JVM, which is why settleAndLanguageBack restores the
        // earlier locale.
        Locale.setDefault(new Locale("bn", "BD"));
    }

    private static boolean listening() {
        // This is a plain TCP connect: any exception, a refused connection or an unknown host
        // alike, counts as not listening.
        try (Socket s = new Socket(HOST, 5500)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** TempData is static and outlives a test: each test starts from empty lists. */
    private static void clearTempData() throws IllegalAccessException {
        // getFields returns only public fields. Lists and maps are emptied in place, so anything
        // still holding them sees them empty. Strings, booleans and ints become empty, false and
        // zero, and fields of any other type are left as they are.
        for (Field f : TempData.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) continue;
            Object v = f.get(null);
            if (v instanceof ArrayList) ((ArrayList<?>) v).clear();
            else if (v instanceof HashMap) ((HashMap<?, ?>) v).clear();
            else if (f.getType() == String.class) f.set(null, "");
            else if (f.getType() == boolean.class) f.setBoolean(null, false);
            else if (f.getType() == int.class) f.setInt(null, 0);
        }
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The test fails after 30 s of wall time. Each pass advances the main looper 20 ms and
        // sleeps 10 ms so background threads get time to post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more step after the condition holds lets callbacks queued along with the result run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits until the activity starts another one, then launches that one and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // peek leaves the intent in place and getNextStartedActivity then removes it, so a later
        // next on the same activity waits for the one after.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent.getComponent().getClassName(),
                intent.getComponent().getClassName().equals(expected.getName()));
        return launch(expected, intent);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // A null intent builds the activity with Robolectric's default intent for that class.
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Sets the text directly, without key events. TextWatchers on the field still run, which is
     * how one value can fill in another field.
     */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the login screen and logs in with the given account; returns the login screen. */
    public LoginActivity login(String[] account) {
        // This only starts the login request; the caller waits for its result, usually with next.
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.editTextMobile, account[0]);
        type(login, R.id.etPassword, account[1]);
        click(login, R.id.buttonContinue);
        return login;
    }

    /** Logs in (after clearing the last user's preferences) and opens the type's dashboard (the feeder's through its summary's menu). */
    public <T extends Dashboard> T dashboard(String[] account, Class<T> type) {
        // commit writes synchronously, so the preferences are already empty when the login screen
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        AppSetupActivity setup = next(login(account), AppSetupActivity.class);
        // The branch follows the requested class, not the account: any account asked for with
        // AdminActivity goes through ChartActivity first.
        if (type != AdminActivity.class) return next(setup, type);
        ChartActivity chart = next(setup, ChartActivity.class);
        shadowOf(chart).clickMenuItem(R.id.dashboard);
        return next(chart, type);
    }

    /** Clicks the dashboard row with this title. */
    public static void pick(Dashboard home, String title) {
        ListView rows = home.findViewById(R.id.listView);
        for (int row = 0; row < rows.getCount(); row++) {
            // Matches against the adapter's item itself, so the rows' items must be title strings.
            // Every row equal to the title is clicked. No match clicks nothing, which open then
            // reports only as a 30 s timeout.
            if (title.equals(rows.getItemAtPosition(row))) rows.performItemClick(null, row, 0);
        }
    }

    /** Clicks the dashboard row with this title and returns the screen it opens. */
    public static <T extends Activity> T open(Dashboard home, String title, Class<T> screen) {
        pick(home, title);
        return next(home, screen);
    }

    public static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    public String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app).getString(key, "");
    }
}
