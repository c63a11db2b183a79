package com.quadanex.pixbars.business.monitor_wifi;

/**
 * Receives the signal of the current WiFi connection, in percent.
 */
public interface IWifiMonitor {
    void getNewWifiValue(long r);
}
