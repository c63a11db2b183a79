package com.quadanex.pixbars.business.monitor_memory;

/**
 * Receives the share of RAM in use, in percent.
 */
public interface IMemoryMonitor {
    void getNewMemory(double r);
}
