package com.quadanex.pixbars.business.monitor_connection;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Reports the LTE signal strength in percent each time the TelephonyManager reports a change.
 * Only one such monitor runs at a time, beside the GSM / CDMA / EVDO one of ConnectionUtil.
 */
public class ConnectionLTEUtil {
    private static TelephonyManager telephonyManager = null;
    private static PhoneStateListener phoneStateListener = null;

    public static void startConnectionMonitoring(Context context, int typeConnection, IConnectionMonitor iConnectionMonitor) {
        stopConnectionMonitoring();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = ConnectionUtil.listen(telephonyManager, typeConnection, iConnectionMonitor);
    }

    public static void stopConnectionMonitoring() {
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }
}
