// Stand-in for AndroidX RecyclerView's LinearLayoutManager (not served by the registries here): it
// only carries the orientation that the RecyclerView stand-in lays its rows out in.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Unchecked here; the real one throws on an invalid value.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
