package versionx.facility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import versionx.facility.Activity.SplashScreenActivity;
import versionx.facility.Firebase.PersistentDatabase;

/**
 * The host's part, and no more: it puts the sample server data of stubs/sample-data.json into the
 * database stand-in, registers the sample account, gives the device an ANDROID_ID and the Play
 * services package, launches SplashScreenActivity under Robolectric, runs the main looper past its
 * 3 s delay and prints the screen that is showing with its visible texts. Run by the README's start
 * command, not by the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The path is relative, so this must run from the module directory.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample-data.json")), "UTF-8"));
        // The root reference is used, so the whole database is replaced by the sample.
        PersistentDatabase.getDatabase().getReference("").setValue(toMap(data.getJSONObject("primary")));
        PersistentDatabase.getSecondaryDatabase().getReference("").setValue(toMap(data.getJSONObject("secondary")));
        JSONObject account = data.getJSONObject("account");
        // The result is not awaited; the account is ready only once the looper runs.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(account.getString("email"), account.getString("password"));
        giveDevice("tablet-1");

        Activity screen = Robolectric.setupActivity(SplashScreenActivity.class);
        // 3100 ms passes the splash's 3 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null when the splash started nothing, such as when the Play services dialog is showing;
        // the splash itself is then printed.
        if (next != null) {
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Showing: " + screen.getClass().getSimpleName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /** Gives the device its ANDROID_ID and the Play services package. */
    static void giveDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** The texts and hints of the shown text views under view, in layout order. */
    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown is false if any ancestor is hidden, so texts in hidden parts are skipped.
        if (view.isShown() && view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty text prints its hint in brackets, or "[null]" when there is no hint.
            texts.add(textView.getText().length() > 0 ? textView.getText().toString() : "[" + textView.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static Object toMap(Object json) throws Exception {
        // Only objects are converted, because setValue takes Maps, not JSONObject; other values
        // pass through as they are.
        if (!(json instanceof JSONObject)) {
            return json;
        }
        // A TreeMap gives the keys a fixed, sorted order.
        Map<String, Object> map = new TreeMap<>();
        for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toMap(((JSONObject) json).get(key)));
        }
        return map;
    }
}
