package com.quadanex.pixbars.business.monitor_memory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Reports, every rate milliseconds on the main looper, the share of RAM in use: total less
 * available, over total. Only one memory monitor runs at a time.
 */
public class MemoryUtil {
    private static Handler handler = null;
    private static Runnable runnable = null;

    public static void startMemoryMonitoring(Context context, final int rate, final IMemoryMonitor iMemoryMonitor) {
        stopMemoryMonitoring();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final Handler loopHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {
                // Posted again first, so a stop called from the monitor's callback ends the loop.
                loopHandler.postDelayed(this, rate);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                if (memoryInfo.totalMem > 0) {
                    iMemoryMonitor.getNewMemory((memoryInfo.totalMem - memoryInfo.availMem) * 100.0 / memoryInfo.totalMem);
                }
            }
        };
        handler = loopHandler;
        handler.post(runnable);
    }

    public static void stopMemoryMonitoring() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }
}
