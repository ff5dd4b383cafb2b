/*
 * Gives every Robolectric test a fresh device. Before each test it empties Firebase's database
 * instances and the two handles held by PersistentDatabase, then installs an ANDROID_ID and the
 * Play services package. Subclasses seed data through primary and secondary references and mark a
 * login through the shared login preferences. They then drive the main looper with idle, advance
 * or idleUntil, and read results back with read, texts or next.
 */
package versionx.facility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import versionx.facility.Firebase.PersistentDatabase;

/** A new device with Play services, an ANDROID_ID and empty databases, as at a first start. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * This ANDROID_ID is also what loggedIn saves as device_id, so device records in the tests sit
     * under device/b1/facility/tablet-1.
     */
    static final String DEVICE = "tablet-1";

    @Before
    public void newDevice() throws Exception {
        // The databases live for the process; the sandbox outlives one test, so they are dropped.
        Field instances = FirebaseDatabase.class.getDeclaredField("INSTANCES");
        // INSTANCES is a private static map, so reflection is the only way to empty it between
        // tests.
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
        for (String name : new String[] {"mDatabase", "mSecondaryDatabase"}) {
            Field database = PersistentDatabase.class.getDeclaredField(name);
            database.setAccessible(true);
            // Nulling both static fields drops the handles PersistentDatabase kept, alongside the
            // cleared instances.
            database.set(null, null);
        }
        Start.giveDevice(DEVICE);
    }

    static DatabaseReference primary(String path) {
        return PersistentDatabase.getDatabase().getReference(path);
    }

    static DatabaseReference secondary(String path) {
        return PersistentDatabase.getSecondaryDatabase().getReference(path);
    }

    /** What the server holds at ref now. */
    static Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener store a value that the enclosing method
        // can return.
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The single-value event is delivered on the main looper, so idle must run first. If no
        // data event arrives, the result is null.
        idle();
        return value[0];
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments pair up as key, value, so map("nm", "Board Room", "fac", "Projector") gives
        // two entries. An odd count fails on the last key, a non-String key throws
        // ClassCastException, and a repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static SharedPreferences loginSp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_sp", 0);
    }

    static void loggedIn() {
        // apply updates the in-memory preferences at once, so the activity built next sees the
        // login.
        loginSp().edit().putBoolean("is_login_true", true).putString("biz_id", "b1")
                .putString("grp_id", "g1").putString("device_id", DEVICE).apply();
    }

    static void idle() {
        // Runs only tasks that are due now; delayed tasks wait for advance.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (work handed to other threads included). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds. If the condition never
        // holds it returns quietly and leaves the failure to the caller's assertions.
        for (long tries = 0; !condition.getAsBoolean() && tries < 500; tries++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Opens the activity that from started last, as the system would, and runs its first events. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only
        // activities started afterwards.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume; idle then runs whatever those
        // posted.
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    static List<String> texts(Activity activity) {
        return Start.visibleTexts(activity.getWindow().getDecorView());
    }
}
