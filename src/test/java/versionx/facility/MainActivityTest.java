/*
 * Drives MainActivity, the room sign, for room 5 of business b1, group g1. Each test writes room
 * details and bookings to the secondary database, or admin and device records to the primary. It
 * then opens the sign with roomKey 5 and lets the main looper run, in one test together with the
 * wall clock. Finally it checks the shown texts, the background colours, the preference changes
 * and the next started activity.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import versionx.facility.Activity.MainActivity;
import versionx.facility.Activity.RoomsListActivity;
import versionx.facility.Activity.VerificationActivity;

public class MainActivityTest extends AppTestBase {
    private static final long MINUTE = 60_000;
    /**
     * The room key 5 here must match the roomKey extra that open passes.
     */
    private static final String ROOM = "confRoom/room/b1/g1/5";
    private static final String DEVICE_NODE = "device/b1/facility/" + DEVICE;
    private ActivityController<MainActivity> controller;
    private MainActivity sign;

    @Before
    public void aRoom() {
        loggedIn();
        // nm and fac become the sign's title and its details line.
        secondary(ROOM + "/dtl").setValue(map("nm", "Board Room", "fac", "Projector"));
    }

    private static Object booking(String who, long from, long to) {
        // fr and to are epoch milliseconds; dur is free text, shown as-is in the from-to field.
        return map("for", who, "dur", "for " + who, "fr", from, "to", to);
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("roomKey", 5);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        sign = controller.get();
        idle();
    }

    private String text(int id) {
        return ((TextView) sign.findViewById(id)).getText().toString();
    }

    private List<String> upcoming() {
        return Start.visibleTexts(sign.findViewById(R.id.rv_UpcomingConfRoom));
    }

    private int colour(int id) {
        return ((ColorDrawable) sign.findViewById(id).getBackground()).getColor();
    }

    /** Lets both the wall clock that the sign reads and the looper's clock move on. */
    private static void pass(long millis) throws InterruptedException {
        // Sleeping first means that when advance fires the due timers, the wall clock already
        // reads the later time.
        Thread.sleep(millis);
        advance(millis);
    }

    @Test
    public void theSignShowsTheRoomAndFollowsItsBookings() {
        long now = System.currentTimeMillis();
        // There are three bookings: one two hours ahead, one running from ten minutes ago to 90.5
        // minutes ahead, and one that ended two hours ago. The running one should make the room
        // occupied.
        secondary(ROOM + "/booking").setValue(map("a", booking("Lee", now + 120 * MINUTE, now + 180 * MINUTE),
                "b", booking("Dana", now - 10 * MINUTE, now + 90 * MINUTE + 30_000),
                "c", booking("Old", now - 180 * MINUTE, now - 120 * MINUTE)));
        open();
        assertEquals("Board Room", text(R.id.tv_Conf_Room_No));
        assertEquals("Projector", text(R.id.tv_ConfDetails));
        assertEquals("OCCUPIED", text(R.id.tv_VacantText));
        assertEquals("Dana", text(R.id.tv_BookedBy));
        assertEquals("for Dana", text(R.id.tv_Fr_To));
        // The running booking has 90 min 30 s left, 5,430,000 ms; the expected text reads that as
        // 91 minutes, 1 hr 31 min.
        assertEquals("1 hrs 31 Min", text(R.id.tv_Time_Left_for_Booking));
        assertEquals(sign.getColor(R.color.red), colour(R.id.ll_Vacant));
        // The running booking comes first, then the later one; the ended booking is absent.
        assertEquals(Arrays.asList("Dana", "for Dana", "Lee", "for Lee"), upcoming());

        // Replacing the whole booking node leaves only a booking 30 minutes ahead, so the sign
        // turns vacant and counts down to its start.
        secondary(ROOM + "/booking").setValue(map("k", booking("Kim", now + 30 * MINUTE, now + 60 * MINUTE)));
        idle();
        assertEquals("VACANT", text(R.id.tv_VacantText));
        assertEquals(View.GONE, sign.findViewById(R.id.ll_BookedBy).getVisibility());
        assertEquals("30 Min", text(R.id.tv_Time_Left_for_Booking));
        assertEquals(sign.getColor(R.color.green), colour(R.id.ll_Vacant));
        assertEquals(Arrays.asList("Kim", "for Kim"), upcoming());
    }

    @Test
    public void theCountdownsFlipTheSignAndDropTheBookingThatIsOver() throws InterruptedException {
        long now = System.currentTimeMillis();
        // The booking starts in 1.5 s and ends at 3 s. Each pass of 1.6 s crosses one boundary: at
        // 1.6 s the room is occupied, and at 3.2 s it is vacant with the booking gone.
        secondary(ROOM + "/booking/k").setValue(booking("Kim", now + 1500, now + 3000));
        open();
        assertEquals("VACANT", text(R.id.tv_VacantText));
        pass(1600);
        assertEquals("OCCUPIED", text(R.id.tv_VacantText));
        assertEquals("Kim", text(R.id.tv_BookedBy));
        pass(1600);
        assertEquals("VACANT", text(R.id.tv_VacantText));
        assertEquals(Arrays.asList(), upcoming());
    }

    @Test
    public void anExpiredVersionReplacesTheSignOnceItsDateHasPassed() {
        // Version 2.0 differs from the app's 1.0, but its date is an hour ahead, so the sign stays
        // up.
        primary("admin/app/facility").setValue(map("ver", "2.0", "msg", "Update", "dt", System.currentTimeMillis() + 60 * MINUTE));
        open();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.ll_Root).getVisibility());
        assertEquals(View.GONE, sign.findViewById(R.id.layout_app_expired).getVisibility());
        // Moving dt just into the past swaps the sign for the expired layout.
        primary("admin/app/facility/dt").setValue(System.currentTimeMillis() - 1);
        idle();
        assertEquals(View.GONE, sign.findViewById(R.id.ll_Root).getVisibility());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.layout_app_expired).getVisibility());
        sign.findViewById(R.id.tv_ver_update).performClick();
        assertEquals("market://details?id=versionx.facility", shadowOf(sign).getNextStartedActivity().getDataString());
    }

    @Test
    public void theDeviceRecordNamesTheDeviceAndAnswersItsLogRequestsUntilTheSignCloses() {
        // The record starts with status true and a stale ver of 0.9.
        primary(DEVICE_NODE).setValue(map("status", true, "ver", "0.9"));
        open();
        // On open the sign writes a nm shaped like "hh:mm a", so only the pattern is checked.
        assertTrue(((String) read(primary(DEVICE_NODE + "/nm"))).matches("\\d\\d:\\d\\d \\S+"));
        // A rename in the database is copied into the device_nm preference.
        primary(DEVICE_NODE + "/nm").setValue("Lobby");
        idle();
        assertEquals("Lobby", loginSp().getString("device_nm", null));
        // Writing "ver" to l makes the sign write its version, 1.0, and reset l to "", leaving nm
        // alone.
        primary(DEVICE_NODE + "/l").setValue("ver");
        idle();
        assertEquals("1.0", read(primary(DEVICE_NODE + "/ver")));
        assertEquals("", read(primary(DEVICE_NODE + "/l")));
        assertEquals("Lobby", read(primary(DEVICE_NODE + "/nm")));
        assertEquals("Lobby", loginSp().getString("device_nm", null));
        long before = System.currentTimeMillis();
        // Writing "now" makes the sign write a dt no earlier than this moment, and again reset l.
        primary(DEVICE_NODE + "/l").setValue("now");
        idle();
        assertTrue((Long) read(primary(DEVICE_NODE + "/dt")) >= before);
        assertEquals("", read(primary(DEVICE_NODE + "/l")));
        // Once the sign is destroyed, a new request stays unanswered, so the listener no longer
        // acts.
        controller.pause().stop().destroy();
        primary(DEVICE_NODE + "/l").setValue("ver");
        idle();
        assertEquals("ver", read(primary(DEVICE_NODE + "/l")));
    }

    @Test
    public void statusFalseLogsTheDeviceOut() {
        primary(DEVICE_NODE).setValue(map("status", true));
        open();
        // Turning status to false should mark del, clear the login, finish the sign and open
        // verification.
        primary(DEVICE_NODE + "/status").setValue(false);
        idle();
        assertEquals(true, read(primary(DEVICE_NODE + "/del")));
        assertFalse(loginSp().contains("biz_id"));
        assertTrue(sign.isFinishing());
        next(sign, VerificationActivity.class);
    }

    @Test
    public void twoTapsOnTheTitleChangeTheRoom() {
        // A room is already chosen, so the test can watch the second tap clear it.
        loginSp().edit().putBoolean("isRoomSelected", true).putInt("roomId", 5).apply();
        open();
        sign.findViewById(R.id.tv_Conf_Room_No).performClick();
        // A single tap starts nothing.
        assertNull(shadowOf(sign).peekNextStartedActivity());
        sign.findViewById(R.id.tv_Conf_Room_No).performClick();
        // The second tap clears the choice and resets roomId to 0.
        assertFalse(loginSp().getBoolean("isRoomSelected", true));
        assertEquals(0, loginSp().getInt("roomId", -1));
        next(sign, RoomsListActivity.class);
    }

    @Test
    public void backGoesHomeInsteadOfClosing() {
        open();
        // Back starts the home screen and leaves the sign running.
        sign.onBackPressed();
        Intent home = shadowOf(sign).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(sign.isFinishing());
    }
}
