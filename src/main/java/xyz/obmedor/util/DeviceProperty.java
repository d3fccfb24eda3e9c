package xyz.obmedor.util;

/**
 * Facts about the device that DeviceInfo reports.
 */
public enum DeviceProperty {
    DEVICE_LOCALE,
    DEVICE_LANGUAGE,
    DEVICE_CURRENT_DATE_TIME,
    DEVICE_TIME_ZONE,
    DEVICE_VERSION,
    DEVICE_IN_INCH,
    DEVICE_HARDWARE_MODEL
}
