// Stand-in for the support library's ItemTouchUIUtil (android.support.v7.widget.a.b): what the
// first-commit c.java implements to draw or offset a row during a drag.
package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface b {
    void a(View view);

    void b(View view);

    void a(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active);

    void b(Canvas canvas, RecyclerView recyclerView, View view, float dx, float dy, int state, boolean active);
}
