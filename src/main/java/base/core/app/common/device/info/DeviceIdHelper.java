/*
 * Returns the device's Android id from the system's secure settings. It is looked up again on each
 * call through the application context, and the helper keeps no state beyond its single instance.
 */
package base.core.app.common.device.info;

import android.provider.Settings;

import com.cv.media.lib.common_utils.provider.AppContext;

public final class DeviceIdHelper {
    private static final DeviceIdHelper INSTANCE = new DeviceIdHelper();

    public static DeviceIdHelper getInstance() {
        return INSTANCE;
    }

    /** The device's Android id; empty when it has none. */
    public String getDeviceId() {
        String id = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
