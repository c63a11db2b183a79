/*
 * Checks PixbarService end to end. Rows are stored straight through the data access classes, and
 * the service is built with ServiceController. Readings come in through the platform: a battery
 * broadcast, Robolectric's ActivityManager, WifiManager and TelephonyManager, and the real /proc
 * files for CPU. Results are read back from the notification manager and from the window manager's
 * overlay views. Config and pixbar rows must be stored before startCommand, and shadow values set
 * between create and startCommand, so the service sees them when monitoring begins. Notifications
 * are looked up by id 1000 plus the type's stored value.
 */
package com.quadanex.pixbars.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;
import com.quadanex.pixbars.domain.PixbarDomain.TypePixbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

public class PixbarServiceTest extends AppCase {

    private void storeConfig(int modeNotification) {
        ConfigDomain config = new ConfigDomain();
        config.id = 1;
        config.modeNotification = modeNotification;
        new ConfigDataAccess(app).insertItem(config);
    }

    /** Stores the type's row with its indicator on, bar and notification shown. */
    private PixbarDomain storeOn(TypePixbar type, int colorId) {
        PixbarDomain pixbar = new PixbarDomain();
        pixbar.type = type;
        pixbar.barShow = true;
        pixbar.notifShow = true;
        pixbar.barColor = app.getResources().getColor(colorId);
        // The id returned by the insert is kept so tests can compare it with
        // config().currentPixbar or store the row again with setItem.
        pixbar.id = new PixbarDataAccess(app).insertItem(pixbar);
        return pixbar;
    }

    private ServiceController<PixbarService> start() {
        ServiceController<PixbarService> controller = Robolectric.buildService(PixbarService.class).create();
        controller.startCommand(0, 1);
        return controller;
    }

    /** Builds the service with 3000 of 4000 memory in use. */
    private static ServiceController<PixbarService> createWithMemoryInUse() {
        // Only create is run, so the caller can call startCommand once the shadow values are in
        // place.
        ServiceController<PixbarService> controller = Robolectric.buildService(PixbarService.class).create();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4000;
        memoryInfo.availMem = 1000;
        // (4000 - 1000) * 100 / 4000 gives the 75% that MemoryUtil reports. The value is set on
        // the ActivityManager of the service's base context.
        shadowOf((ActivityManager) controller.get().getBaseContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        return controller;
    }

    private Notification notification(TypePixbar type) {
        // Returns null when no notification with that id has been posted, which tests use to check
        // that a type was not shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1000 + type.toValue());
    }

    private String title(TypePixbar type) {
        return shadowOf(notification(type)).getContentTitle().toString();
    }

    private List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The overlay bars that are drawn: added to the window manager and made visible. */
    private List<View> drawnBars() {
        List<View> drawn = new ArrayList<>();
        for (View view : overlays()) {
            // Views added to the window manager stay in its list while hidden, so the position
            // layout's visibility decides what counts as drawn.
            if (view.findViewById(R.id.positionLinearLayout).getVisibility() == View.VISIBLE) {
                drawn.add(view);
            }
        }
        return drawn;
    }

    private static float weight(View bar, int id) {
        return ((LinearLayout.LayoutParams) bar.findViewById(id).getLayoutParams()).weight;
    }

    private void sendBattery(int level, int scale) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
        idle();
    }

    @Test
    public void batteryLevelReachesNotificationAndBarInRowColour() {
        storeConfig(0);
        storeOn(TypePixbar.BATTERY, R.color.material_blue);
        start();

        sendBattery(45, 50);
        // 45 of 50 is 90%, shown both in the title and as the notification progress.
        assertEquals("Battery 90%", title(TypePixbar.BATTERY));
        assertEquals(90, shadowOf(notification(TypePixbar.BATTERY)).getProgress());
        View bar = drawnBars().get(0);
        // The bar splits its weight between a visible and a hidden part: at 90% the visible part
        // has weight 0.1 and the hidden part 0.9.
        assertEquals(0.1f, weight(bar, R.id.barVisibleImageView), 0.001f);
        assertEquals(0.9f, weight(bar, R.id.barHideImageView), 0.001f);
        int blue = app.getResources().getColor(R.color.material_blue);
        assertEquals(Color.argb(180, Color.red(blue), Color.green(blue), Color.blue(blue)),
                ((ColorDrawable) bar.findViewById(R.id.barVisibleImageView).getBackground()).getColor());

        sendBattery(37, 100);
        // 37 of 100 selects the icon for 37 in the row's colour, material_blue37.
        assertEquals(R.drawable.material_blue37, notification(TypePixbar.BATTERY).getSmallIcon().getResId());
    }

    @Test
    public void batteryWithBarAndNotificationOffDrawsNeither() {
        storeConfig(0);
        PixbarDomain battery = storeOn(TypePixbar.BATTERY, R.color.material_green);
        battery.barShow = false;
        battery.notifShow = false;
        new PixbarDataAccess(app).setItem(battery);
        start();

        sendBattery(45, 50);
        // With both shows off, a battery reading posts no notification and draws no bar.
        assertNull(notification(TypePixbar.BATTERY));
        assertTrue(drawnBars().isEmpty());
    }

    @Test
    public void memoryAndWifiReadingsReachTheirNotificationAndBar() {
        storeConfig(0);
        storeOn(TypePixbar.MEMORY, R.color.material_red);
        storeOn(TypePixbar.WIFI, R.color.material_yellow);
        ServiceController<PixbarService> controller = createWithMemoryInUse();
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setRssi(-70);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Robolectric's WifiManager gives every RSSI this share of the levels asked for.
        ShadowWifiManager.setSignalLevelInPercent(0.66f);
        // Started only now so the first memory and WiFi reads see the shadow values. WifiUtil asks
        // for 101 levels, so the 0.66 share gives 66, and memory reads 75%.
        controller.startCommand(0, 1);
        idle();

        assertEquals("Memory 75%", title(TypePixbar.MEMORY));
        assertEquals("WiFi 66%", title(TypePixbar.WIFI));
        List<Float> hidden = new ArrayList<>();
        for (View bar : drawnBars()) {
            hidden.add(weight(bar, R.id.barHideImageView));
        }
        // Each bar's hidden weight is its reading over 100; the memory bar is expected before the
        // WiFi bar.
        assertEquals(Arrays.asList(0.75f, 0.66f), hidden);
    }

    @Test
    public void gsmAndLteReadingsReachTheirOwnNotification() {
        storeConfig(0);
        storeOn(TypePixbar.CONNECTION_GSM, R.color.material_blueshallow);
        storeOn(TypePixbar.CONNECTION_LTE, R.color.material_purple);
        PixbarService service = start().get();

        // An RSSI of -100 for GSM and an RSRP of -80 for LTE give different levels, which the last
        // assertion checks. This shows that each notification takes its own network type.
        CellSignalStrength gsm = CellSignalStrengthGsmBuilder.newBuilder().setRssi(-100).build();
        CellSignalStrength lte = CellSignalStrengthLteBuilder.newBuilder().setRsrp(-80).build();
        shadowOf((TelephonyManager) service.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
                .setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.asList(gsm, lte)).build());
        idle();

        // Levels run 0 to 4 over five bins, so ConnectionUtil's level * 100 / 4 equals level * 25;
        // for example, level 3 gives 75%.
        assertEquals("GSM / CDMA / EVDO " + gsm.getLevel() * 25 + "%", title(TypePixbar.CONNECTION_GSM));
        assertEquals("4G - LTE " + lte.getLevel() * 25 + "%", title(TypePixbar.CONNECTION_LTE));
        assertFalse(gsm.getLevel() == lte.getLevel());
    }

    @Test
    public void cpuReadingsReachProcessorNotification() throws Exception {
        storeConfig(0);
        PixbarDomain processor = storeOn(TypePixbar.PROCESSOR, R.color.material_orange);
        start();

        // CPU use needs two reads, and the second must have more total clock ticks. So each try
        // sleeps 20 ms of real time for /proc/stat to advance, then moves the looper clock by one
        // refresh period so CpuUtil reads again. It gives up after 50 tries.
        for (int i = 0; i < 50 && notification(TypePixbar.PROCESSOR) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(processor.rateMonitoring));
        }
        String title = title(TypePixbar.PROCESSOR);
        assertTrue(title, title.matches("Processor \\d+%"));
        int value = Integer.parseInt(title.replaceAll("\\D", ""));
        assertTrue(value >= 0 && value <= 100);
    }

    @Test
    public void toggleModeSharesOneNotificationThatMovesToTheNextTypeAndIsRemembered() throws Exception {
        storeConfig(1);
        storeOn(TypePixbar.BATTERY, R.color.material_green);
        PixbarDomain memory = storeOn(TypePixbar.MEMORY, R.color.material_blue);
        ServiceController<PixbarService> controller = createWithMemoryInUse();
        controller.startCommand(0, 1);
        sendBattery(45, 50);

        // The shared notification uses the battery's id, whatever type it shows.
        assertEquals("Battery 90%", title(TypePixbar.BATTERY));
        assertNull(notification(TypePixbar.MEMORY));
        // The toggle is the notification's first action; sending its PendingIntent moves the
        // shared notification to the next stored type.
        Notification.Action toggle = notification(TypePixbar.BATTERY).actions[0];
        assertEquals("TOGGLE", toggle.title.toString());

        toggle.actionIntent.send();
        idle();
        assertEquals("Memory 75%", title(TypePixbar.BATTERY));
        // The id of the row now shown is stored as currentPixbar so a restart resumes on it.
        assertEquals(memory.id, config().currentPixbar);

        // A fresh start reads the stored current type back into the static toggleNotif. Toggling
        // from memory then wraps round to battery.
        start();
        assertEquals(TypePixbar.MEMORY, PixbarService.toggleNotif.currentTypePixbar);
        notification(TypePixbar.BATTERY).actions[0].actionIntent.send();
        idle();
        assertEquals(TypePixbar.BATTERY, PixbarService.toggleNotif.currentTypePixbar);
    }

    @Test
    public void startingAgainKeepsOneBatteryReceiver() {
        storeConfig(0);
        storeOn(TypePixbar.BATTERY, R.color.material_green);
        // A second startCommand, with start id 2, on the same service must not register the
        // battery receiver twice.
        start().startCommand(0, 2);

        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void overlayBarLineHelperHidesFromAnyThreadAndShowsAgain() throws Exception {
        PixbarDomain battery = storeOn(TypePixbar.BATTERY, R.color.material_green);
        // Built with no service and no stored config, to test the helper on its own.
        OverlayBarLineHelper helper = new OverlayBarLineHelper(app, TypePixbar.BATTERY);
        battery.barShow = false;
        new PixbarDataAccess(app).setItem(battery);
        // updateOverlayBar runs on a plain thread and is waited for; the idle afterwards runs any
        // view work it posted to the main looper. With barShow off, no overlay is added.
        FutureTask<Void> offMainThread = new FutureTask<>(() -> helper.updateOverlayBar(50), null);
        new Thread(offMainThread).start();
        offMainThread.get();
        idle();
        assertTrue(overlays().isEmpty());

        battery.barShow = true;
        new PixbarDataAccess(app).setItem(battery);
        // Called on the main thread once barShow is on again; a reading of 50 gives a hidden
        // weight of 0.5.
        helper.updateOverlayBar(50);
        idle();
        assertEquals(0.5f, weight(drawnBars().get(0), R.id.barHideImageView), 0.001f);
    }

    @Test
    public void stoppingClearsTheFlagAndRemovesNotificationsBarsAndMonitors() {
        storeConfig(0);
        storeOn(TypePixbar.BATTERY, R.color.material_green);
        storeOn(TypePixbar.MEMORY, R.color.material_blue);
        ServiceController<PixbarService> controller = start();
        sendBattery(45, 50);
        assertNotNull(notification(TypePixbar.BATTERY));

        // Destroying the service is expected to store the service flag as off, cancel every
        // notification, remove every overlay and end every monitor loop.
        controller.destroy();
        assertFalse(config().enablePixbarsService);
        assertNull(notification(TypePixbar.BATTERY));
        assertNull(notification(TypePixbar.MEMORY));
        assertTrue(overlays().isEmpty());
        // A zero next task time means nothing is scheduled on the main looper, so no monitor's
        // runnable is still posted.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
