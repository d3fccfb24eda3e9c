// Stand-in for the support library's resource ids (android.support.v7.e.a.b): the app's own id.
package android.support.v7.e.a;

public final class b {
    public static final int item_touch_helper_previous_elevation = xyz.obmedor.R.id.item_touch_helper_previous_elevation;
}
