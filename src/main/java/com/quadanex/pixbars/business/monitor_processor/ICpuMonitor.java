package com.quadanex.pixbars.business.monitor_processor;

/**
 * Receives, in percent of all CPU time, this process's own use and the whole device's use.
 */
public interface ICpuMonitor {
    void getNewPID(float r);

    void getNewCPU(float r);
}
