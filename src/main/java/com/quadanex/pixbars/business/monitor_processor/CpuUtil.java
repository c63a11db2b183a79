package com.quadanex.pixbars.business.monitor_processor;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads, every rate milliseconds on the main looper, the CPU times in /proc/stat and
 * /proc/self/stat and reports the use between two reads. Only one CPU monitor runs at a time.
 */
public class CpuUtil {
    private static Handler handler = null;
    private static Runnable runnable = null;

    public static void startCpuMonitoring(final int rate, final ICpuMonitor iCpuMonitor) {
        stopCpuMonitoring();
        final Handler loopHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            private long[] lastTimes = null;

            public void run() {
                loopHandler.postDelayed(this, rate);
                long[] times = readTimes();
                if (times == null) {
                    return;
                }
                if (lastTimes != null && times[0] > lastTimes[0]) {
                    float total = times[0] - lastTimes[0];
                    iCpuMonitor.getNewPID((times[2] - lastTimes[2]) * 100f / total);
                    iCpuMonitor.getNewCPU((total - (times[1] - lastTimes[1])) * 100f / total);
                }
                lastTimes = times;
            }
        };
        handler = loopHandler;
        handler.post(runnable);
    }

    public static void stopCpuMonitoring() {
        if (handler != null) {
            handler.removeCallbacks(runnable);
            handler = null;
        }
    }

    /**
     * Clock ticks since boot: all CPUs' time (user to steal; guest time is already in user) and
     * idle time (idle and iowait), and this process's user and system time. Null when unreadable.
     */
    private static long[] readTimes() {
        try {
            String[] cpu = readFirstLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i <= 8 && i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]);
            String self = readFirstLine("/proc/self/stat");
            // After the command name in parentheses, fields start at the state (field 3);
            // utime and stime are fields 14 and 15.
            String[] fields = self.substring(self.lastIndexOf(')') + 2).split(" ");
            long own = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
            return new long[]{total, idle, own};
        } catch (Exception ex) {
            return null;
        }
    }

    private static String readFirstLine(String path) throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            return reader.readLine();
        } finally {
            reader.close();
        }
    }
}
