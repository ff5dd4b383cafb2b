/*
 * Tests the room list over three rooms keyed 10, 2 and 1 in group g1. It checks their order,
 * search filtering, the tap that saves a room and opens its sign, and the refill after a room is
 * deleted.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import versionx.facility.Activity.MainActivity;
import versionx.facility.Activity.RoomsListActivity;

public class RoomsListTest extends AppTestBase {
    private RoomsListActivity screen;

    @Before
    public void threeRooms() {
        loggedIn();
        // Firebase returns children in key order, with integer-like keys compared as numbers. So
        // 1, 2, 10 gives Board, Huddle, Zen; sorted as strings it would be 1, 10, 2.
        secondary("confRoom/room/b1/g1").setValue(map("10", map("dtl", map("nm", "Zen Room")),
                "2", map("dtl", map("nm", "Huddle Room")), "1", map("dtl", map("nm", "Board Room"))));
        screen = Robolectric.buildActivity(RoomsListActivity.class).setup().get();
        idle();
    }

    private List<String> rooms() {
        return Start.visibleTexts(screen.findViewById(R.id.rv_RoomsList));
    }

    private void search(String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_SearchRoom)).setText(text);
        // Filtering can finish after setText returns, hence the wait. Every query used here
        // matches exactly one room, and the empty query shows all three.
        idleUntil(() -> rooms().size() == (text.isEmpty() ? 3 : 1));
    }

    @Test
    public void typingFiltersAndATapOpensThatRoomsSign() throws InterruptedException {
        assertEquals(Arrays.asList("Board Room", "Huddle Room", "Zen Room"), rooms());
        // Lower-case "hud" still finds "Huddle Room".
        search("hud");
        assertEquals(Arrays.asList("Huddle Room"), rooms());
        // With one row left, findViewById reaches that row's clickable layout.
        screen.findViewById(R.id.ll_RoomList).performClick();
        assertTrue(loginSp().getBoolean("isRoomSelected", false));
        // The saved id is the room key "2" parsed to an int.
        assertEquals(2, loginSp().getInt("roomId", 0));
        MainActivity sign = next(screen, MainActivity.class);
        assertTrue(texts(sign).contains("Huddle Room"));
    }

    @Test
    public void anEmptyQueryShowsAllAgainAndAChangeRefillsTheList() throws InterruptedException {
        search("zen");
        search("");
        assertEquals(Arrays.asList("Board Room", "Huddle Room", "Zen Room"), rooms());
        // Deleting key 2 fires the value listener, which rebuilds the list without it.
        secondary("confRoom/room/b1/g1/2").setValue(null);
        idle();
        assertEquals(Arrays.asList("Board Room", "Zen Room"), rooms());
    }
}
