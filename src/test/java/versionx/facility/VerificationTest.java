/*
 * Tests sign-in on VerificationActivity against business b1, which has code 1001, one group g1,
 * and a FirebaseAuth account whose e-mail is the code followed by a fixed domain. Each test types
 * a code and password, taps login and lets the looper run. It then checks the login preferences,
 * the device record under device/b1/facility, the group dialog, the toasts, or the version alert
 * driven by admin/app/facility.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import versionx.facility.Activity.RoomsListActivity;
import versionx.facility.Activity.VerificationActivity;
import versionx.facility.Utills.Global;

public class VerificationTest extends AppTestBase {
    private VerificationActivity screen;

    @Before
    public void aBusinessWithAnAccount() {
        // The account e-mail is built from the business code, so signing in with code 1001 and
        // password 2468 matches it.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("1001@app.example", "2468");
        // expDt is stored as text and is expected back unchanged in the biz_expire_date
        // preference.
        primary("biz/b1").setValue(map("code", "1001", "nm", "Acme", "typ", "office", "expDt", "31/12/2030",
                "person", map("nm", "Dana"), "grp", map("g1", map("nm", "Head office"))));
        screen = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        idle();
    }

    private void signIn(String code, String password) {
        ((EditText) screen.findViewById(R.id.et_login_code)).setText(code);
        ((EditText) screen.findViewById(R.id.et_login_password)).setText(password);
        // idle delivers the auth and database callbacks that the click starts.
        screen.findViewById(R.id.btn_login).performClick();
        idle();
    }

    @Test
    public void oneGroupSavesTheLoginWritesTheDeviceAndOpensTheRoomList() {
        // With a single group, no dialog appears and the room list opens directly.
        signIn("1001", "2468");
        next(screen, RoomsListActivity.class);
        SharedPreferences sp = loginSp();
        assertTrue(sp.getBoolean("is_login_true", false));
        assertEquals("b1", sp.getString("biz_id", null));
        assertEquals("g1", sp.getString("grp_id", null));
        assertEquals(DEVICE, sp.getString("device_id", null));
        assertEquals("31/12/2030", sp.getString("biz_expire_date", null));
        Map<?, ?> device = (Map<?, ?>) read(primary("device/b1/facility/" + DEVICE));
        // Only these five fields are compared; any other fields of the device record are left out.
        assertEquals(map("status", true, "del", false, "ver", "1.0", "app", "autoEntry", "gId", "g1"),
                map("status", device.get("status"), "del", device.get("del"), "ver", device.get("ver"),
                        "app", device.get("app"), "gId", device.get("gId")));
    }

    @Test
    public void severalGroupsAskWhichOneFirst() {
        // A second group makes the activity ask which one to use; item 1 is g2, after g1.
        primary("biz/b1/grp/g2/nm").setValue("Branch");
        signIn("1001", "2468");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Group", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        shadowOf(dialog).clickOnItem(1);
        idle();
        next(screen, RoomsListActivity.class);
        assertEquals("g2", loginSp().getString("grp_id", null));
        assertEquals("Branch", loginSp().getString("grp_name", null));
        assertEquals("Dana", loginSp().getString("biz_person_name", null));
        // The chosen group also reaches the device record's gId.
        assertEquals("g2", read(primary("device/b1/facility/" + DEVICE + "/gId")));
    }

    @Test
    public void aTenDigitPasswordSignsInOnceAndEndsTheWait() {
        // Ten digits must still sign in, and only once.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("2002@app.example", "0123456789");
        primary("biz/b2").setValue(map("code", "2002", "nm", "Beta", "grp", map("g1", map("nm", "Desk"))));
        signIn("2002", "0123456789");
        next(screen, RoomsListActivity.class);
        // A null here means no second start followed the first.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Every dialog shown during sign-in, the wait included, must be closed.
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void aBusinessWithoutGroupsEndsTheWaitWithoutALogin() {
        // Removing every group leaves a valid account and code that yield no group.
        primary("biz/b1/grp").setValue(null);
        signIn("1001", "2468");
        assertEquals("No group found!", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(loginSp().getBoolean("is_login_true", false));
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        // A password of a single space counts as empty, just like the blank code.
        signIn("", " ");
        assertTrue(texts(screen).contains("Enter code.."));
        assertTrue(texts(screen).contains("Enter password.."));
        // Filling in the code clears its error while the password error stays.
        signIn("1001", "");
        assertFalse(texts(screen).contains("Enter code.."));
        assertTrue(texts(screen).contains("Enter password.."));
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    @Test
    public void aWrongAccountAnUnknownCodeAndNoNetworkAreRefused() {
        // A wrong password fails auth. Then an account with no business behind its code gives
        // "Invalid code!". Then, with the network off, even valid details are refused.
        signIn("1001", "1357");
        assertEquals("Authentication failed..", ShadowToast.getTextOfLatestToast());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("9999@app.example", "2468");
        signIn("9999", "2468");
        assertEquals("Invalid code!", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marking the default network inactive is what the no-internet check detects.
        shadowOf(cm).setDefaultNetworkActive(false);
        signIn("1001", "2468");
        assertEquals(Global.NO_INTERNET_MSG, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(loginSp().getBoolean("is_login_true", false));
    }

    @Test
    public void aDifferentAdminVersionShowsAnAlertWhoseOkOpensTheStore() {
        // Version 2.0 differs from the app's 1.0, so the alert appears; it cannot be cancelled,
        // and its negative button opens the store.
        primary("admin/app/facility").setValue(map("ver", "2.0", "msg", "Please update", "dt", 0L));
        idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please update", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=versionx.facility", store.getDataString());

        // Setting the admin version equal to the app's closes the alert.
        primary("admin/app/facility/ver").setValue("1.0");
        idle();
        assertFalse(alert.isShowing());
    }
}
