// Stand-in for AndroidX AppCompat's AppCompatActivity (not served by the registries here): a plain
// platform Activity whose support action bar is the activity's own action bar.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.app.Activity;

public class AppCompatActivity extends Activity {

    /**
     * Returns the platform ActionBar; AppCompat's returns its own ActionBar class.
     */
    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
