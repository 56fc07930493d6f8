/*
 * Exercises each account type's profile screens against the seeded server: viewing the profile,
 * editing it through the feeder's, collector's and manager's forms, picking a photo and changing
 * the password. Each test reaches its screen through the dashboard's Profile entry, fills fields
 * and submits. It checks the result on the Profile screen it returns to, in shared preferences, or
 * on a later login. Form errors appear on fields and server refusals as toasts.
 */
package com.zalvovia.project.banglapayapp.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.zalvovia.project.banglapayapp.AppTest;
import com.zalvovia.project.banglapayapp.R;
import com.zalvovia.project.banglapayapp.dashboard.AdminActivity;
import com.zalvovia.project.banglapayapp.dashboard.CollectorActivity;
import com.zalvovia.project.banglapayapp.dashboard.Dashboard;
import com.zalvovia.project.banglapayapp.dashboard.ManagerActivity;
import com.zalvovia.project.banglapayapp.dashboard.OparatorActivity;
import com.zalvovia.project.banglapayapp.login.AppSetupActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** One's own profile, its edit by the feeder, a collector and a manager, and the password. */
public class ProfileTest extends AppTest {

    /** Opens Profile from the dashboard and taps the button that leads to this screen. */
    private <T extends Activity> T fromProfile(String[] account, Class<? extends Dashboard> home, int button, Class<T> screen) {
        // Opens the account's dashboard and then Profile, and follows the button to the expected
        // next screen.
        Profile profile = open(dashboard(account, home), "Profile", Profile.class);
        click(profile, button);
        return next(profile, screen);
    }

    /** A collector sees its name, address and mobile, and its feeder's company. */
    @Test
    public void collectorViewsItsProfile() {
        Profile profile = open(dashboard(COLLECTOR, CollectorActivity.class), "Profile", Profile.class);
        assertEquals("Babul Mia", text(profile, R.id.txtShopName));
        assertEquals("5, Kalibari Road, Savar, Dhaka", text(profile, R.id.txtAddress));
        // The phone text has something in front of the number, so only its end is compared.
        assertTrue(text(profile, R.id.txtPhone).endsWith(COLLECTOR[0]));
        assertEquals("Shapla Cable Network", text(profile, R.id.txtOwnerName));
    }

    /** The feeder's edit is shown on its profile, and the receipts' slogan is the new one, also after a new login. */
    @Test
    public void feederEditsItsProfileAndTheSloganFollows() {
        ProfileUpdateAdmin edit = fromProfile(FEEDER, AdminActivity.class, R.id.btnEditProfile, ProfileUpdateAdmin.class);
        // Waits until the form holds the server's NID before typing, so the loaded values are in
        // place first and the typed edits are the ones submitted.
        waitFor(() -> text(edit, R.id.etNidNo).equals("1990123456789"));
        type(edit, R.id.etCompany, "Shapla Net");
        type(edit, R.id.etSlogan, "Fast and fair");
        click(edit, R.id.btnSubmit);
        Profile profile = next(edit, Profile.class);
        assertEquals("Shapla Net", text(profile, R.id.txtOwnerName));
        // The new slogan is stored in default shared preferences.
        assertEquals("Fast and fair", preference("slogan"));

        // Clearing preferences removes the stored slogan, so finding it again after login and
        // setup shows it came back from the server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        next(login(FEEDER), AppSetupActivity.class);
        assertEquals("Fast and fair", preference("slogan"));
    }

    /** A photo picked from a gallery that gives no file path is read through its address. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feederPicksAPhotoWithoutAFilePath() {
        ProfileUpdateAdmin edit = fromProfile(FEEDER, AdminActivity.class, R.id.btnEditProfile, ProfileUpdateAdmin.class);
        // The content URI has no file behind it. The cursor below answers every column lookup with
        // index 0 and a null string, so no path can be read and the picture has to come from the
        // URI's stream.
        Uri picked = Uri.parse("content://gallery.example/images/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // NATIVE graphics mode makes this a real 4x4 PNG that can be decoded again.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(edit.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        // Calls the result handler directly with request code 1, as though the gallery had
        // returned the picked URI.
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertFalse(edit.photo.isEmpty());
    }

    /** A collector must give an email; then its new name is on its profile. */
    @Test
    public void collectorEditsItsProfileWithAnEmail() {
        ProfileUpdateCollector edit = fromProfile(COLLECTOR, CollectorActivity.class, R.id.btnEditProfile, ProfileUpdateCollector.class);
        // Waits for the loaded mobile before editing, for the same reason as the feeder's NID
        // wait.
        waitFor(() -> text(edit, R.id.etMobileNo).equals(COLLECTOR[0]));
        type(edit, R.id.etCollectorName, "Babul Miah");
        // The first submit has no email, and the email field's error must be exactly the form's
        // text.
        click(edit, R.id.btnSubmit);
        assertEquals("ইমেইল লিখুন", ((EditText) edit.findViewById(R.id.etEmail)).getError().toString());

        type(edit, R.id.etEmail, "babul@example.com");
        click(edit, R.id.btnSubmit);
        assertEquals("Babul Miah", text(next(edit, Profile.class), R.id.txtShopName));
    }

    /** A manager's edit is on its profile. */
    @Test
    public void managerEditsItsProfile() {
        ProfileUpdateManager edit = fromProfile(MANAGER, ManagerActivity.class, R.id.btnEditProfile, ProfileUpdateManager.class);
        // Waits for the loaded post code 1340 before editing.
        waitFor(() -> text(edit, R.id.etPost).equals("1340"));
        type(edit, R.id.etManagerName, "Kamal Hossain");
        // An empty house number must raise a field error. With 9 the saved address starts with the
        // new number.
        type(edit, R.id.etBariNo, "");
        click(edit, R.id.btnSubmit);
        assertNotNull(((EditText) edit.findViewById(R.id.etBariNo)).getError());

        type(edit, R.id.etBariNo, "9");
        click(edit, R.id.btnSubmit);
        Profile profile = next(edit, Profile.class);
        assertEquals("Kamal Hossain", text(profile, R.id.txtShopName));
        assertEquals("9, College Road, Savar, Dhaka", text(profile, R.id.txtAddress));
    }

    /** The password is changed, and the next login takes the new one, not the old. */
    @Test
    public void changedPasswordIsTheNextLogins() {
        ProfilePasswordUpdate change = fromProfile(OPERATOR, OparatorActivity.class, R.id.btnChangePassword, ProfilePasswordUpdate.class);
        // Old password, then the new one twice and matching, so the form lets the change through.
        type(change, R.id.etOldPassword, OPERATOR[1]);
        type(change, R.id.etNewPassword, "secret42");
        type(change, R.id.etConfirmPassword, "secret42");
        click(change, R.id.btnSubmit);
        waitFor(change::isFinishing);

        // With preferences cleared the login runs in full. The old password gets the server's
        // Wrong password toast, and the new one goes through setup to the operator dashboard.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        login(OPERATOR);
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        next(next(login(new String[]{OPERATOR[0], "secret42"}), AppSetupActivity.class), OparatorActivity.class);
    }

    /** Password refusals: a mistyped repeat is caught on the form, a wrong current password by the server. */
    @Test
    public void passwordIsNotChangedOnAMismatchOrAWrongCurrentOne() {
        ProfilePasswordUpdate change = fromProfile(MANAGER, ManagerActivity.class, R.id.btnChangePassword, ProfilePasswordUpdate.class);
        // The current password is wrong and the repeat differs. The repeat's field error is what
        // shows.
        type(change, R.id.etOldPassword, "wrong");
        type(change, R.id.etNewPassword, "secret42");
        type(change, R.id.etConfirmPassword, "secret24");
        click(change, R.id.btnSubmit);
        assertNotNull(((EditText) change.findViewById(R.id.etConfirmPassword)).getError());

        // Once the repeat matches, the server rejects the current password with its toast and the
        // screen stays open.
        type(change, R.id.etConfirmPassword, "secret42");
        click(change, R.id.btnSubmit);
        waitFor(() -> "The current password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
    }
}
