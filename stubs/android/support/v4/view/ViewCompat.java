// Stand-in for the support library's ViewCompat, on the platform View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void setTranslationY(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static float getElevation(View view) {
        return view.getElevation();
    }

    /**
     * Unlike the support library, no pre-API 21 fallback here.
     */
    public static void setElevation(View view, float elevation) {
        view.setElevation(elevation);
    }
}
