package com.quadanex.pixbars.business.monitor_connection;

import android.content.Context;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Reports the GSM / CDMA / EVDO signal strength in percent each time the TelephonyManager reports
 * a change. Only one such monitor runs at a time; ConnectionLTEUtil runs the LTE one beside it.
 */
public class ConnectionUtil {
    private static final int TYPE_LTE = 1;

    private static TelephonyManager telephonyManager = null;
    private static PhoneStateListener phoneStateListener = null;

    public static void startConnectionMonitoring(Context context, int typeConnection, IConnectionMonitor iConnectionMonitor) {
        stopConnectionMonitoring();
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = listen(telephonyManager, typeConnection, iConnectionMonitor);
    }

    public static void stopConnectionMonitoring() {
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    /**
     * Registers a listener that reports the strongest signal of the given type of network
     * (0: GSM, CDMA or EVDO; TYPE_LTE: LTE) as its level over the highest level, in percent.
     */
    static PhoneStateListener listen(TelephonyManager telephonyManager, final int typeConnection, final IConnectionMonitor iConnectionMonitor) {
        PhoneStateListener listener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                int level = 0;
                for (CellSignalStrength cellSignalStrength : signalStrength.getCellSignalStrengths()) {
                    boolean lte = cellSignalStrength instanceof CellSignalStrengthLte;
                    boolean gsm = cellSignalStrength instanceof CellSignalStrengthGsm || cellSignalStrength instanceof CellSignalStrengthCdma;
                    if (typeConnection == TYPE_LTE ? lte : gsm) {
                        level = Math.max(level, cellSignalStrength.getLevel());
                    }
                }
                iConnectionMonitor.getNewConnectionValue(level * 100L / (CellSignalStrength.getNumSignalStrengthLevels() - 1));
            }
        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        return listener;
    }
}
