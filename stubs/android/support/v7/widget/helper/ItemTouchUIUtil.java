// Stand-in for the support library's ItemTouchUIUtil: what ItemTouchUIUtilImpl implements to draw
// or offset a row during a drag.
package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemTouchUIUtil {
    void clearView(View view);

    void onSelected(View view);

    void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active);

    void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active);
}
