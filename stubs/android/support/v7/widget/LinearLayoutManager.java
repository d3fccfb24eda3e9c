// Stand-in for the support library's LinearLayoutManager (android.support.v7.widget): it tells the
// RecyclerView to stack its rows vertically.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager {
    final int orientation;

    public LinearLayoutManager(Context context) {
        orientation = LinearLayout.VERTICAL;
    }
}
