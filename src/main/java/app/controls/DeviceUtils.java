package app.controls;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

/**
 * Facts about the device the player runs on.
 */
public final class DeviceUtils {

    private DeviceUtils() {}

    public static boolean isTv(Context context) {
        // A missing service counts as not a TV.
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * True when the active network goes over Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // With no active network there are no capabilities, and the result is false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    /**
     * Share of the view's area that is on screen, from 0 to 100. A view that is not shown or has
     * no size gives 0.
     */
    public static int getVisiblePercent(View view) {
        // The area is held in a long, so width times height cannot overflow an int.
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return 0;
        }
        // Multiplied by 100 before dividing, so integer division keeps whole percents: 50x80
        // visible of 100x80 gives 50.
        return (int) ((long) visible.width() * visible.height() * 100 / area);
    }
}
