// Stand-in for the support library's ViewCompat (android.support.v4.view.ah), on the platform View.
package android.support.v4.view;

import android.view.View;

public class ah {

    public static void a(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    public static void b(View view, float translationY) {
        view.setTranslationY(translationY);
    }

    public static float r(View view) {
        return view.getElevation();
    }

    public static void d(View view, float elevation) {
        view.setElevation(elevation);
    }
}
