/*
 * Tests where SplashScreenActivity leads after its delay. It opens verification on a first start,
 * the room list after a login, and the chosen room's sign once a room is selected. Without Play
 * services it shows a dialog instead, and dismissing that dialog finishes the app.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import versionx.facility.Activity.MainActivity;
import versionx.facility.Activity.RoomsListActivity;
import versionx.facility.Activity.SplashScreenActivity;
import versionx.facility.Activity.VerificationActivity;

public class SplashScreenTest extends AppTestBase {

    private static SplashScreenActivity launch() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    @Test
    public void aFirstStartOpensVerificationAfterThreeSeconds() {
        SplashScreenActivity splash = launch();
        // At 2.9 s nothing has started yet; another 0.2 s passes the three-second mark.
        advance(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        advance(200);
        assertTrue(splash.isFinishing());
        next(splash, VerificationActivity.class);
    }

    @Test
    public void aLoginOpensTheRoomListAndAChosenRoomItsSign() {
        loggedIn();
        SplashScreenActivity splash = launch();
        // Logged in but with no room chosen, the splash goes to the room list.
        advance(3100);
        next(splash, RoomsListActivity.class);

        // With a room chosen, its id is passed to the sign as the roomKey extra.
        loginSp().edit().putBoolean("isRoomSelected", true).putInt("roomId", 7).apply();
        splash = launch();
        advance(3100);
        assertEquals(7, next(splash, MainActivity.class).getIntent().getIntExtra("roomKey", 0));
    }

    @Test
    public void missingPlayServicesShowTheirDialogAndClosingItClosesTheApp() {
        // Removing the package that giveDevice installed makes Play services appear missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.google.android.gms");
        SplashScreenActivity splash = launch();
        advance(3100);
        // No screen opens; only the dialog shows until it is dismissed.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());
        dialog.dismiss();
        idle();
        assertTrue(splash.isFinishing());
    }
}
