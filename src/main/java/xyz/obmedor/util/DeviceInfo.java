package xyz.obmedor.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Describes the device for feedback mails.
 */
public class DeviceInfo {

    public static String getInfo(Context context, DeviceProperty property) {
        switch (property) {
            case DEVICE_LOCALE:
                return Locale.getDefault().toString();
            case DEVICE_LANGUAGE:
                return Locale.getDefault().getDisplayLanguage();
            case DEVICE_CURRENT_DATE_TIME:
                return DateFormat.getDateTimeInstance().format(new Date());
            case DEVICE_TIME_ZONE:
                return TimeZone.getDefault().getID();
            case DEVICE_VERSION:
                return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
            case DEVICE_IN_INCH:
                // Diagonal from the physical width and height: pixels over pixels per inch.
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                double width = metrics.widthPixels / metrics.xdpi;
                double height = metrics.heightPixels / metrics.ydpi;
                return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
            case DEVICE_HARDWARE_MODEL:
                return Build.MANUFACTURER + " " + Build.MODEL;
            default:
                return null;
        }
    }
}
