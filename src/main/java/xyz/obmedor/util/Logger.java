package xyz.obmedor.util;

import android.os.Build;
import android.util.Log;

public class Logger {

    public static final boolean isDebug = "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);

    public static void logFormatted(String format, Object... formatArgs) {
        // Logs on eng and userdebug builds, or on others when the tag is enabled at ASSERT level.
        if (isDebug || Log.isLoggable("AlarmClock", Log.ASSERT)) {
            // Without arguments the text is logged unformatted, so a stray '%' can't make
            // String.format throw.
            Log.wtf("AlarmClock", (formatArgs != null && formatArgs.length != 0)
                    ? String.format(format, formatArgs) : format);
        }
    }

}
