package com.quadanex.pixbars.business.monitor_wifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports, every rate milliseconds on the main looper, the RSSI of the current WiFi connection as
 * a level from 0 to 100. Only one WiFi monitor runs at a time.
 */
public class WifiUtil {
    private static Handler handler = null;
    private static Runnable runnable = null;

    public static void startWifiMonitoring(Context context, final int rate, final IWifiMonitor iWifiMonitor) {
        stopWifiMonitoring();
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final Handler loopHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {
                loopHandler.postDelayed(this, rate);
                iWifiMonitor.getNewWifiValue(WifiManager.calculateSignalLevel(wifiManager.getConnectionInfo().getRssi(), 101));
            }
        };
        handler = loopHandler;
        handler.post(runnable);
    }

    public static void stopWifiMonitoring() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
