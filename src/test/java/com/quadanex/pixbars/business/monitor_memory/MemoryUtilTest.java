/*
 * Checks that starting memory monitoring again replaces the running monitor instead of adding one,
 * and that stopping ends the readings. It runs on the Robolectric main looper with faked memory
 * figures.
 */
package com.quadanex.pixbars.business.monitor_memory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryUtilTest {

    @Test
    public void aNewStartReplacesTheRunningMonitorAndStopEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 2000;
        memoryInfo.availMem = 1500;
        // The expected reading of 25.0 matches 500 used of 2000 total, with 1500 available, as a
        // percent.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        final List<String> readings = new ArrayList<>();

        MemoryUtil.startMemoryMonitoring(context, 500, r -> readings.add("first " + r));
        // If this call did not replace the first monitor, entries starting with "first" would also
        // show up in readings.
        MemoryUtil.startMemoryMonitoring(context, 500, r -> readings.add("second " + r));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The stop call is made twice to check that stopping an already stopped monitor is
        // harmless.
        MemoryUtil.stopMemoryMonitoring();
        MemoryUtil.stopMemoryMonitoring();
        // Idling again after the stop checks that no reading arrives later. The three readings
        // expected below therefore all come from the first 1000 ms window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(List.of("second 25.0", "second 25.0", "second 25.0"), readings);
    }
}
