/*
 * Runs as a background Android service that watches up to six indicators: cellular, LTE, Wi-Fi,
 * memory, processor and battery. Each reading goes to a status notification and to a full-screen
 * overlay bar. onStartCommand first builds the notification and overlay helpers, then starts a
 * monitor for each enabled indicator, and last marks the service enabled in config row 1. Each
 * monitor callback passes through updateIndicatorService, which checks that flag and the
 * indicator's stored row before drawing. The overlay helpers call back into three private methods
 * that add, redraw and remove a window view. onDestroy clears the flag, stops the monitors and
 * removes notifications and bars.
 */
package com.quadanex.pixbars.business;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.business.monitor_connection.ConnectionLTEUtil;
import com.quadanex.pixbars.business.monitor_connection.ConnectionUtil;
import com.quadanex.pixbars.business.monitor_connection.IConnectionMonitor;
import com.quadanex.pixbars.business.monitor_memory.IMemoryMonitor;
import com.quadanex.pixbars.business.monitor_memory.MemoryUtil;
import com.quadanex.pixbars.business.monitor_processor.CpuUtil;
import com.quadanex.pixbars.business.monitor_processor.ICpuMonitor;
import com.quadanex.pixbars.business.monitor_wifi.IWifiMonitor;
import com.quadanex.pixbars.business.monitor_wifi.WifiUtil;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;

/**
 * Holds one notification helper and one overlay helper per indicator type. The monitor callbacks
 * read these fields, so they must be assigned before any monitor starts.
 */
public class PixbarService extends Service
{
    //#region VARIABLES
    private NotificationHelper batteryNotif = null;
    private NotificationHelper memoryNotif = null;
    private NotificationHelper processorNotif = null;
    private NotificationHelper wifiNotif = null;
    private NotificationHelper connectionNotif = null;
    private NotificationHelper connectionLTENotif = null;
    /**
     * Static, so it is shared by every instance of the service. onStartCommand sets its
     * currentTypePixbar, and updateIndicatorService uses it whenever modeNotification is not 0.
     */
    public static NotificationHelper toggleNotif = null;

    /**
     * Recreated on each onStartCommand, after the previous set has been hidden.
     */
    private OverlayBarLineHelper2 batteryPixBar = null;
    private OverlayBarLineHelper2 memoryPixBar =null;
    private OverlayBarLineHelper2 processorPixBar = null;
    private OverlayBarLineHelper2 wifiPixBar = null;
    private OverlayBarLineHelper2 connectionPixBar = null;
    private OverlayBarLineHelper2 connectionLTEPixBar = null;

    private PixbarDataAccess pixbarDataAccess;
    private ConfigDataAccess configDataAccess;
    /**
     * Kept in a field so a later start or onDestroy can unregister the same receiver object that
     * was registered.
     */
    private BroadcastReceiver batteryLevelReceiver;
    //#endregion

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so the service is driven only through start commands.
        return null;
    }

    @Override
    public void onCreate()
    {
        // Runs once per service instance, before any onStartCommand, so both data access fields
        // are ready when monitors begin calling back.
        super.onCreate();
        //application context inicialice
        Utilities.initInApp(getBaseContext());
        configDataAccess = new ConfigDataAccess(getBaseContext());
        pixbarDataAccess = new PixbarDataAccess(getBaseContext());
    }

    /**
     * Called from every monitor callback. It rereads config row 1 and the indicator's row on each
     * reading, so a settings change takes effect on the next value without a restart. A missing
     * row, a cleared service flag or a disabled indicator makes it return without drawing. Any
     * exception from a lookup or a helper is caught here and not passed back to the monitor.
     */
    private void updateIndicatorService(PixbarDomain.TypePixbar type, int value){
        try {
            // modeNotification 0 -> one notification icon per indicator, otherwise the shared toggle notification
            ConfigDomain selectConfig = new ConfigDomain();
            selectConfig.id = 1;
            ConfigDomain confgD = configDataAccess.getItem(selectConfig);
            if (confgD == null || !confgD.enablePixbarsService) {
                return;
            }
            // Rows are found by a filter string built from the type's stored value, giving the
            // form "PB_TYPE = <value>".
            PixbarDomain selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + type.toValue());
            if (selectPixbar == null || !selectPixbar.enabledIndicator) {
                return;
            }
            // The branch follows the type stored in the row, not the argument. Example: a MEMORY
            // reading of 42 in mode 0 calls memoryNotif.updateNotification(42) and then
            // memoryPixBar.update(row, 42).
            switch (selectPixbar.type){
                case WIFI:
                    if(confgD.modeNotification == 0)
                        wifiNotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    wifiPixBar.update(selectPixbar, value);
                    break;
                case PROCESSOR:
                    if(confgD.modeNotification == 0)
                        processorNotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    processorPixBar.update(selectPixbar, value);
                    break;
                case MEMORY:
                    if(confgD.modeNotification == 0)
                        memoryNotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    memoryPixBar.update(selectPixbar, value);
                    break;
                case BATTERY:
                    if(confgD.modeNotification == 0)
                        batteryNotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    batteryPixBar.update(selectPixbar, value);
                    break;
                case CONNECTION_LTE:
                    if(confgD.modeNotification == 0)
                        connectionLTENotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    connectionLTEPixBar.update(selectPixbar, value);
                    break;
                case CONNECTION_GSM:
                    if(confgD.modeNotification == 0)
                        connectionNotif.updateNotification(value);
                    else
                        toggleNotif.updateNotification(value, selectPixbar.type);
                    connectionPixBar.update(selectPixbar, value);
                    break;
            }
        } catch (Exception ex) {
        }
    }
    /**
     * Inflates the bar layout and adds it as its own window. Each overlay helper gets a separate
     * view from this method, and hideOverlayBarLine removes it again.
     */
    private View inicialiceOverlayBarline(){
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // include the standard layout
        View view = inflater.inflate(R.layout.overlaybarline, null);

        //inicialice overlay bar
        LinearLayout positionLinearLayout = (LinearLayout) view.findViewById(R.id.positionLinearLayout);
        // The bar stays hidden until the first update has set its size, margin and weights.
        positionLinearLayout.setVisibility(View.INVISIBLE);

        // Covers the whole screen. It is not touchable, so touches reach the apps underneath, and
        // not focusable, so it never takes key input. TYPE_APPLICATION_OVERLAY needs the
        // draw-over-other-apps permission, and addView fails without it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        manager.addView(view, params);

        return view;
    }
    /**
     * Returns false and leaves the view unchanged when the row is missing or barShow is off.
     * Otherwise it queues the redraw and returns true at once, before the redraw has run.
     */
    private Boolean updateOverlayBarLine(View view, final PixbarDomain selectPixbar, final Integer newValuePercent){
        if(selectPixbar == null || !selectPixbar.barShow)
            return false;

        // The view is changed from the main looper, so the redraw runs on the UI thread whichever
        // thread the monitor reports on.
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                LinearLayout positionLinearLayout = (LinearLayout) view.findViewById(R.id.positionLinearLayout);
                // Hidden while it is resized, then shown again once every parameter has been set.
                positionLinearLayout.setVisibility(View.INVISIBLE);

                ImageView barVisibleImageView = (ImageView) view.findViewById(R.id.barVisibleImageView);
                ImageView barHideImageView = (ImageView) view.findViewById(R.id.barHideImageView);

                LinearLayout.LayoutParams positionLinearLayoutParams = (LinearLayout.LayoutParams) positionLinearLayout.getLayoutParams();
                // barSize sets the bar's thickness and barMargin its top offset. Both are stored
                // in dp and converted to pixels for this display.
                positionLinearLayoutParams.height = Utilities.convertDpToPixel(selectPixbar.barSize, getBaseContext());
                positionLinearLayoutParams.setMargins(0,Utilities.convertDpToPixel(selectPixbar.barMargin, getBaseContext()),0,0);
                positionLinearLayout.setLayoutParams(positionLinearLayoutParams);

                LinearLayout.LayoutParams barVisibleImageViewParams = (LinearLayout.LayoutParams) barVisibleImageView.getLayoutParams();
                // The two weights always add up to 1 and split the container between the coloured
                // part and the rest. Example: a value of 30 gives the coloured view 0.7 and the
                // other view 0.3.
                barVisibleImageViewParams.weight = (float)((100.0 - ((float)newValuePercent))/100.0);
                barVisibleImageView.setLayoutParams(barVisibleImageViewParams);
                // Keeps the red, green and blue of barColor but replaces the stored alpha with a
                // fixed 180 out of 255, so the bar stays semi-transparent.
                Integer icolor = Color.argb(180, Color.red(selectPixbar.barColor), Color.green(selectPixbar.barColor), Color.blue(selectPixbar.barColor));
                barVisibleImageView.setBackgroundColor(icolor);
                barVisibleImageView.requestLayout();
                barVisibleImageView.invalidate(); //  force visual change in the ui

                LinearLayout.LayoutParams barHideImageViewParams = (LinearLayout.LayoutParams) barHideImageView.getLayoutParams();
                barHideImageViewParams.weight = (float)((float)newValuePercent/100.0);
                barHideImageView.setLayoutParams(barHideImageViewParams);
                barHideImageView.requestLayout();
                barHideImageView.invalidate(); //  force visual change in the ui

                positionLinearLayout.setVisibility(View.VISIBLE);
            }
        });
        return true;
    }
    /**
     * Removes the window at once rather than on a later frame. A failure, such as a view that was
     * never added, is logged instead of thrown.
     */
    private void hideOverlayBarLine(View view ){
        try
        {
            WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
            manager.removeViewImmediate(view);
        }
        catch (Exception ex)
        {
            Log.e("PIXBARS_TAG", ex.getMessage());
        }
    }
    /**
     * Can run many times while the service lives. Each run rebuilds every helper and re-evaluates
     * every indicator from storage.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The shared toggle helper is built with true as its last argument and the per-indicator
        // helpers with false. Each helper gets a distinct integer argument.
        toggleNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.BATTERY, "%", 0, true);
        batteryNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.BATTERY, "%", 1, false); // icon notification preference
        memoryNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.MEMORY, "%", 2, false); //icon notification preference
        processorNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.PROCESSOR, "%", 3, false); //icon notification preference
        wifiNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.WIFI, "%", 4, false); //icon notification preference
        connectionLTENotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.CONNECTION_LTE, "%", 5, false); //icon notification preference
        connectionNotif = new NotificationHelper(getBaseContext(), PixbarDomain.TypePixbar.CONNECTION_GSM, "%", 6, false); //icon notification preference
        // Bars from an earlier start are hidden before their fields are overwritten. After that
        // they are no longer referenced.
        if (batteryPixBar != null) batteryPixBar.hide();
        if (memoryPixBar != null) memoryPixBar.hide();
        if (processorPixBar != null) processorPixBar.hide();
        if (wifiPixBar != null) wifiPixBar.hide();
        if (connectionLTEPixBar != null) connectionLTEPixBar.hide();
        if (connectionPixBar != null) connectionPixBar.hide();
        // Each helper gets an IOverlayBarLine that forwards creation, redraw and removal to this
        // service's private window methods. All six helpers forward in the same way.
        batteryPixBar= new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar, newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });
        memoryPixBar = new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar,newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });
        processorPixBar = new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar, newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });
        wifiPixBar = new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar, newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });
        connectionLTEPixBar = new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar, newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });
        connectionPixBar = new OverlayBarLineHelper2(new IOverlayBarLine() {
            @Override
            public View inicialice() {
                return inicialiceOverlayBarline();
            }

            @Override
            public Boolean update(View parentView, PixbarDomain selectPixbar, Integer newValuePercent) {
                return updateOverlayBarLine(parentView, selectPixbar, newValuePercent);
            }

            @Override
            public void hide(View parentView) {
                hideOverlayBarLine(parentView);
            }
        });

        // Indicators are checked in the order GSM, LTE, Wi-Fi, memory, processor, battery. Each
        // enabled one with notifShow overwrites the toggle's current type, so the last one in this
        // order wins. Example: with Wi-Fi and battery both shown, the toggle starts on BATTERY
        // unless config currentPixbar chooses otherwise below.
        PixbarDomain selectPixbar;

        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.CONNECTION_GSM.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.CONNECTION_GSM;
            // The callback narrows the long reading to int before passing it on.
            ConnectionUtil.startConnectionMonitoring(getBaseContext(), 0, new IConnectionMonitor() {
                @Override
                public void getNewConnectionValue(long r) {
                    updateIndicatorService(PixbarDomain.TypePixbar.CONNECTION_GSM, (int)r);
                }
            });
        }
        else
        {
            // A disabled indicator has its monitor stopped, so one started by an earlier start
            // command does not keep reporting.
            ConnectionUtil.stopConnectionMonitoring();
        }

        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.CONNECTION_LTE.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.CONNECTION_LTE;
            ConnectionLTEUtil.startConnectionMonitoring(getBaseContext(), 1, new IConnectionMonitor() {
                @Override
                public void getNewConnectionValue(long r) {
                    updateIndicatorService(PixbarDomain.TypePixbar.CONNECTION_LTE, (int)r);
                }
            });
        }
        else
        {
            ConnectionLTEUtil.stopConnectionMonitoring();
        }

        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.WIFI.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.WIFI;
            // Wi-Fi, memory and processor pass the row's rateMonitoring to their monitors. The two
            // connection monitors get fixed integers instead.
            WifiUtil.startWifiMonitoring(getBaseContext(), selectPixbar.rateMonitoring, new IWifiMonitor() {
                @Override
                public void getNewWifiValue(long r) {
                    updateIndicatorService(PixbarDomain.TypePixbar.WIFI, (int)r);
                }
            });
        }
        else
        {
            WifiUtil.stopWifiMonitoring();
        }

        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.MEMORY.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.MEMORY;
            MemoryUtil.startMemoryMonitoring(getBaseContext(), selectPixbar.rateMonitoring, new IMemoryMonitor() {
                @Override
                public void getNewMemory(double r) {
                    updateIndicatorService(PixbarDomain.TypePixbar.MEMORY, (int) r);
                }
            });
        }
        else
        {
            MemoryUtil.stopMemoryMonitoring();
        }

        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.PROCESSOR.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.PROCESSOR;
            // Only processor load readings reach the indicator. Values passed to getNewPID are
            // ignored.
            CpuUtil.startCpuMonitoring(selectPixbar.rateMonitoring, new ICpuMonitor() {
                @Override
                public void getNewPID(float r) {
                }

                @Override
                public void getNewCPU(float r) {
                    updateIndicatorService(PixbarDomain.TypePixbar.PROCESSOR, (int)r);
                }
            });
        }
        else
        {
            CpuUtil.stopCpuMonitoring();
        }

        // battery level receiver
        selectPixbar = pixbarDataAccess.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.BATTERY.toValue());
        if (selectPixbar != null && selectPixbar.enabledIndicator)
        {
            if(selectPixbar.notifShow)
                toggleNotif.currentTypePixbar = PixbarDomain.TypePixbar.BATTERY; // set current for notification toggle

            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A receiver from an earlier start is dropped, so each change is handled once.
            try { unregisterReceiver(batteryLevelReceiver); } catch (Exception ex) {}
            batteryLevelReceiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra falls back to 100. Example: level 45 with scale 50 gives
                    // 90.0, passed on as 90; if both extras are missing the result is 100.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    float batteryLevel = ((float)level / scale) * 100.0f;
                    updateIndicatorService(PixbarDomain.TypePixbar.BATTERY, (int)batteryLevel);
                }
            };
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the
            // current level right away.
            registerReceiver(batteryLevelReceiver, batteryLevelFilter);

        }
        else
        {
            // Unregistering a receiver that was never registered throws, and that exception is
            // swallowed.
            try { unregisterReceiver(batteryLevelReceiver); } catch (Exception ex) {}
        }

        //changue current config (for stated service)
        ConfigDomain selectConfig = new ConfigDomain();
        selectConfig.id = 1;
        ConfigDomain confgD = configDataAccess.getItem(selectConfig);
        if (confgD != null)
        {
            // Saves the flag that updateIndicatorService checks. Monitors started above may
            // already report, and until this save they are judged by the previously stored value.
            confgD.enablePixbarsService = true;
            configDataAccess.setItem(confgD);

            // A nonzero currentPixbar in config names a row by id. If that row is enabled and
            // shown, it overrides the toggle type chosen by the loop above.
            if(confgD.currentPixbar != 0) {
                PixbarDomain currPix = new PixbarDomain();
                currPix.id = confgD.currentPixbar;
                PixbarDataAccess pixbarDataAccess = new PixbarDataAccess(getBaseContext());
                PixbarDomain selectPixbar2 = pixbarDataAccess.getItem(currPix);
                if (selectPixbar2 != null && selectPixbar2.enabledIndicator && selectPixbar2.notifShow) {
                    toggleNotif.currentTypePixbar = selectPixbar2.type;
                }
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again. That call may carry a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // In milliseconds, used as the timeout for both wait calls below.
        final int dev = 5000;

        //changue current config (for stated service)

        ConfigDomain selectConfig = new ConfigDomain();
        selectConfig.id = 1;
        ConfigDomain confgD = configDataAccess.getItem(selectConfig);
        if (confgD != null)
        {
            // Clearing the flag first makes any reading still arriving return early in
            // updateIndicatorService before the helpers below are hidden and set to null.
            confgD.enablePixbarsService = false;
            configDataAccess.setItem(confgD);
        }

        // stop monitoring
        try{ConnectionLTEUtil.stopConnectionMonitoring();}catch (Exception ex){}
        // Each stop has its own try, so a failure in one still lets the rest of the monitors and
        // the battery receiver stop.
        try{ConnectionUtil.stopConnectionMonitoring();}catch (Exception ex){}
        try{WifiUtil.stopWifiMonitoring();}catch (Exception ex){}
        try{CpuUtil.stopCpuMonitoring();}catch (Exception ex){}
        try{MemoryUtil.stopMemoryMonitoring();}catch (Exception ex){}
        try{unregisterReceiver(batteryLevelReceiver);}catch(Exception ex){}
        try{this.wait(dev);}catch (Exception ex){}

        //hide notification icons
        processorNotif.hideNotification();
        // Notifications are hidden first, and then every reference is dropped.
        memoryNotif.hideNotification();
        batteryNotif.hideNotification();
        wifiNotif.hideNotification();
        connectionNotif.hideNotification();
        connectionLTENotif.hideNotification();
        processorNotif = null;
        memoryNotif = null;
        batteryNotif = null;
        wifiNotif = null;
        connectionNotif = null;
        connectionLTENotif = null;

        //remove pixbars
        processorPixBar.hide();
        // The overlay helpers are asked to remove their window views before their fields are
        // cleared.
        memoryPixBar.hide();
        batteryPixBar.hide();
        wifiPixBar.hide();
        connectionPixBar.hide();
        connectionLTEPixBar.hide();

        try{this.wait(dev);}catch (Exception ex){}

        processorPixBar = null;
        memoryPixBar = null;
        batteryPixBar = null;
        wifiPixBar = null;
        connectionPixBar = null;
        connectionLTEPixBar =null;

        // The parent's teardown runs last, after all monitors, notifications and overlays have
        // been released.
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the parent runs here. The overlay windows are not rebuilt on a configuration
        // change.
        super.onConfigurationChanged(newConfig);
    }
}
