/*
 * Static helpers shared by the timer screens: resource lookups for colors, strings and drawables,
 * a dp-to-pixel conversion, the largest of three circle-timer dimensions, random UUID strings,
 * starting ObmedorService with an optional action, and a multi-line device report built from
 * DeviceInfo lookups.
 */
package xyz.obmedor.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.UUID;

import xyz.obmedor.R;
import xyz.obmedor.ObmedorService;

public class AppUtils {
    private static final int[] scratchArray = new int[1];

    /**
     * Nested Math.max picks the largest: (4, 9, 6) gives 9. If any argument is NaN, Math.max
     * returns NaN.
     */
    public static float maxOf(float val1, float val2, float val3) {
        return Math.max(val1, Math.max(val2, val3));
    }
    @SuppressWarnings("deprecation")
    public static float getMaxCircleSize(Resources resources) {
        // Stays 0 when resources is null, so the caller gets no inset instead of a
        // NullPointerException.
        float maxCircleSize = 0.0f;
        if (resources != null) {
            // These are the same three dimensions that CircleView combines into its inset from the
            // view edge.
            maxCircleSize = maxOf(
                    resources.getDimension(R.dimen.circletimer_circle_size),
                    resources.getDimension(R.dimen.circletimer_dot_size),
                    resources.getDimension(R.dimen.circletimer_marker_size));
        }
        return maxCircleSize;
    }

    @SuppressWarnings("deprecation")
    public static int getColor2(Context context, int id) {
        // Resources.getColor(int) without a theme is deprecated, which is why the warning is
        // suppressed. An unknown id throws Resources.NotFoundException.
        return context.getResources().getColor(id);
    }

    public static String randomUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Стартует сервис и передаёт ему action, если он задан
     */
    public static void startServiceWithAction(Context context, String action) {
        Intent intent = new Intent(context, ObmedorService.class);
        // With a null action the intent carries only its explicit target class.
        if (action != null) {
            intent.setAction(action);
        }
        context.startService(intent);
    }

    /**
     * Стартует сервис
     */
    public static void startService(Context ctx) {
        // Equivalent to startServiceWithAction with no action.
        startServiceWithAction(ctx, null);
    }

    public static String getDeviceInfo(Context context) {
        // Each line ends in CRLF. The version line is a fixed literal and is not read from the
        // package.
        String info = "";
        info += "app version: 1.85\r\n";
        info += "locale: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_LOCALE) + "\r\n";
        info += "language: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_LANGUAGE) + "\r\n";
        info += "time: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_CURRENT_DATE_TIME) + "\r\n";
        info += "timezone: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_TIME_ZONE) + "\r\n";
        info += "device version: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_VERSION) + "\r\n";
        info += "display: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_IN_INCH) + "\r\n";
        info += "hardvare model: " + DeviceInfo.getInfo(context, DeviceProperty.DEVICE_HARDWARE_MODEL) + "\r\n";
        return info;
    }

    public static String getString2(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static Drawable getDrawable2(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 is 5.0, giving 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
