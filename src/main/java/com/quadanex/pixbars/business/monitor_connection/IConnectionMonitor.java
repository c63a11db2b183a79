package com.quadanex.pixbars.business.monitor_connection;

/**
 * Receives the mobile signal strength, in percent.
 */
public interface IConnectionMonitor {
    void getNewConnectionValue(long r);
}
