package android.support.v7.widget.helper;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import xyz.obmedor.R;

class ItemTouchUIUtilImpl {
    /**
     * Draws the view itself on a translated canvas. When actionState is 2 the view is drawn in
     * onDrawOver, otherwise in onDraw, so each pair of calls draws it once.
     */
    static class Gingerbread implements ItemTouchUIUtil {

        public void clearView(View view) {
            view.setVisibility(View.VISIBLE);
        }

        public void onSelected(View view) {
            // The view keeps its layout space while hidden.
            view.setVisibility(View.INVISIBLE);
        }

        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState != 2) {
                draw(canvas, recyclerView, view, dX, dY);
            }
        }

        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == 2) {
                draw(canvas, recyclerView, view, dX, dY);
            }
        }

        private void draw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY) {
            // Save and restore bracket the translate so the offset does not carry over to later
            // drawing on this canvas.
            canvas.save();
            canvas.translate(dX, dY);
            recyclerView.drawChild(canvas, view, 0);
            canvas.restore();
        }
    }

    /**
     * Offsets the view through ViewCompat calls instead of drawing it. onSelected and onDrawOver do
     * nothing here.
     */
    static class Honeycomb implements ItemTouchUIUtil {

        public void clearView(View view) {
            // Zeroes the two values that onDraw sets from dX and dY.
            ViewCompat.setTranslationX(view, 0.0f);
            ViewCompat.setTranslationY(view, 0.0f);
        }

        public void onSelected(View view) {
        }

        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        public void onDrawOver(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        }
    }

    static class Lollipop extends Honeycomb {

        public void onDraw(Canvas canvas, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The tag check saves the prior value only on the first call while isCurrentlyActive is
            // true, so later calls never store the raised value over it.
            if (isCurrentlyActive && view.getTag(R.id.item_touch_helper_previous_elevation) == null) {
                Float originalElevation = Float.valueOf(ViewCompat.getElevation(view));
                // One above the highest value among the other children: if they peak at 4, this
                // view gets 5.
                ViewCompat.setElevation(view, findMaxElevation(recyclerView, view) + 1.0f);
                view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
            }
            super.onDraw(canvas, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        public void clearView(View view) {
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && (tag instanceof Float)) {
                ViewCompat.setElevation(view, ((Float) tag).floatValue());
            }
            // Cleared even when no Float was stored, so the next onDraw while active saves a fresh
            // value.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            super.clearView(view);
        }

        // Highest elevation among the other children of the list
        private float findMaxElevation(RecyclerView recyclerView, View view) {
            int childCount = recyclerView.getChildCount();
            // Starting at 0 means a list with no other children yields 0, and the view gets 1.
            float maxElevation = 0.0f;
            for (int i = 0; i < childCount; i++) {
                View child = recyclerView.getChildAt(i);
                if (child != view) {
                    float elevation = ViewCompat.getElevation(child);
                    if (elevation > maxElevation) {
                        maxElevation = elevation;
                    }
                }
            }
            return maxElevation;
        }
    }
}
