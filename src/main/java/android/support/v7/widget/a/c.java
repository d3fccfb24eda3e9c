package android.support.v7.widget.a;

import android.graphics.Canvas;
import android.support.v4.view.ah;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class c {
    /**
     * Draws the view itself on a translated canvas. When i is 2 the view is drawn in the b pass,
     * otherwise in the a pass, so each pair of calls draws it once.
     */
    static class a implements android.support.v7.widget.a.b {

        public void a(View view) {
            view.setVisibility(0);
        }

        public void b(View view) {
            // 4 is View.INVISIBLE: the view keeps its layout space while hidden.
            view.setVisibility(4);
        }

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            if (i != 2) {
                a(canvas, recyclerView, view, f, f2);
            }
        }

        public void b(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            if (i == 2) {
                a(canvas, recyclerView, view, f, f2);
            }
        }

        private void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2) {
            // Save and restore bracket the translate so the offset does not carry over to later
            // drawing on this canvas.
            canvas.save();
            canvas.translate(f, f2);
            recyclerView.drawChild(canvas, view, 0);
            canvas.restore();
        }
    }

    /**
     * Offsets the view through ah calls instead of drawing it. b(View) and the b pass do nothing
     * here.
     */
    static class b implements android.support.v7.widget.a.b {

        public void a(View view) {
            // Zeroes the two values that the a pass sets from f and f2.
            ah.a(view, 0.0f);
            ah.b(view, 0.0f);
        }

        public void b(View view) {
        }

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            ah.a(view, f);
            ah.b(view, f2);
        }

        public void b(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
        }
    }

    static class c_2 extends b {

        public void a(Canvas canvas, RecyclerView recyclerView, View view, float f, float f2, int i, boolean z) {
            // The tag check saves the prior value only on the first call while z is true, so later
            // calls never store the raised value over it.
            if (z && view.getTag(android.support.v7.e.a.b.item_touch_helper_previous_elevation) == null) {
                Float valueOf = Float.valueOf(ah.r(view));
                // One above the highest value among the other children: if they peak at 4, this
                // view gets 5.
                ah.d(view, a(recyclerView, view) + 1.0f);
                view.setTag(android.support.v7.e.a.b.item_touch_helper_previous_elevation, valueOf);
            }
            super.a(canvas, recyclerView, view, f, f2, i, z);
        }

        public void a(View view) {
            Object tag = view.getTag(android.support.v7.e.a.b.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ah.d(view, ((Float) tag).floatValue());
            }
            // Cleared even when no Float was stored, so the next a(...) with z saves a fresh
            // value.
            view.setTag(android.support.v7.e.a.b.item_touch_helper_previous_elevation, null);
            super.a(view);
        }

        // Highest elevation among the other children of the list
        private float a(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            // Starting at 0 means a list with no other children yields 0, and the view gets 1.
            float f = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                if (childAt != view) {
                    float elevation = ah.r(childAt);
                    if (elevation > f) {
                        f = elevation;
                    }
                }
            }
            return f;
        }
    }
}
