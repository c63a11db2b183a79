/*
 * Main screen of the app. In onCreate it starts in-app billing, asks for the overlay and runtime
 * permissions, and seeds the database with configuration row id 1 and one default pixbar per type.
 * It then binds the controls and fills them from the stored data. The service switch starts or
 * stops PixbarService directly. The two mode radio buttons write modeNotification into
 * configuration row 1 and then refresh the running service. The shared flag flagUpdateInProcess
 * stops the radio listeners from writing back values that updateUI only loaded from storage. The
 * options menu toggles the settings panel and opens store links and information dialogs.
 */
package com.quadanex.pixbars.business;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ListView pixbarsListView;
    private LinearLayout settingsLinearLayout;
    private Switch enablePixbarsService;
    private RadioButton toggleModeRadioButton;
    private RadioButton notifModeRadioButton;
    private Toolbar toolbar;
    /**
     * Set to true while updateUI copies stored values into the controls, so the radio listeners
     * can tell a programmatic setChecked from a user tap and skip saving.
     */
    private Boolean flagUpdateInProcess = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing is started before anything else, so the purchase helper is being set up before
        // the user can reach a purchase screen.
        setContentView(R.layout.main);
        Utilities.initInApp(getBaseContext());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Only asks for permissions; the screen is built whether or not they are granted, because
        // the boolean result is not used here.
        verifyPermission(this);

        // The order is required: the database must hold config row 1 and the pixbars before
        // updateUI reads them, and initControls must assign the view fields before updateUI
        // dereferences them.
        initDataBase();
        initControls();
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Reloads the configuration and the pixbar list from storage and pushes them into the
     * controls; it can be called again at any time to redraw the screen.
     */
    public void updateUI(){
        flagUpdateInProcess = true;
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
        ConfigDomain configBusqueda = new ConfigDomain();
        configBusqueda.id = 1;
        ConfigDomain configuration = configDataAccess.getItem(configBusqueda);
        if (configuration != null){
            // The switch listener does not check flagUpdateInProcess, so if the stored value
            // differs from the switch's current state, this line starts or stops PixbarService.
            this.enablePixbarsService.setChecked(configuration.enablePixbarsService);
            // modeNotification 1 checks the toggle button and 0 checks the notification button;
            // any other stored value leaves both unchecked.
            this.toggleModeRadioButton.setChecked(configuration.modeNotification == 1 ? true : false);
            this.notifModeRadioButton.setChecked(configuration.modeNotification == 0 ? true : false);
        }

        // Loading data.
        ArrayList<PixbarDomain> listPixbar = new ArrayList<PixbarDomain>();
        PixbarDataAccess pixbarDataAccess = new PixbarDataAccess(getBaseContext());
        // The whole list is read again on every call and a new adapter is built, so edits made
        // elsewhere show up after the next updateUI.
        listPixbar = pixbarDataAccess.getListItems();

        PixbarAdapter adapter = new PixbarAdapter(this, listPixbar, pixbarsListView);
        pixbarsListView.setAdapter(adapter);
        // Cleared only when the load finishes normally; if anything above throws, the flag stays
        // true and later radio taps are not saved.
        flagUpdateInProcess = false;
    }


    /**
     * Returns true for every item, including ones not listed, so no menu click is passed on to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            case R.id.action_settings:
                // The settings panel starts GONE (see initControls), so the first tap shows it and
                // each later tap flips it between GONE and VISIBLE.
                if (settingsLinearLayout.getVisibility() == View.VISIBLE){
                    settingsLinearLayout.setVisibility(View.GONE);
                }
                else {
                    settingsLinearLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.action_rate:
                // The rating dialog appears only when Utilities.showOnlyInPRO(this, true) returns
                // true; otherwise the item does nothing.
                if (Utilities.showOnlyInPRO(this, true)) {
                    new AlertDialog.Builder(this).setTitle(R.string.Rate_Comment)
                            .setMessage(R.string.Help_more)
                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Builds the store details link from this app's own
                                        // package name, so it follows the applicationId if that
                                        // changes.
                                        String url = "market://details?id=" + getBaseContext().getPackageName();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        // The activity is started from the base context rather
                                        // than an Activity, so NEW_TASK is needed or startActivity
                                        // throws.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // If no app can open the link, ActivityNotFoundException
                                        // is caught and nothing else happens.
                                        getBaseContext().startActivity(i);
                                    }catch (ActivityNotFoundException ex){

                                    }

                                }
                            })
                            .setNegativeButton(R.string.Not_now, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.action_apps:
                new AlertDialog.Builder(this).setTitle(R.string.QuadaNex_Apps)
                        .setMessage(R.string.You_take)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    String url = "https://play.google.com/store/apps/developer?id=ExampleDeveloper";
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getBaseContext().startActivity(i);
                                } catch (ActivityNotFoundException ex) {

                                }
                            }
                        })
                        .setNegativeButton(R.string.Not_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            case R.id.action_youtube:
                // Information-only dialog; its single button just closes it.
                new AlertDialog.Builder(this).setTitle("Are you a Youtuber?!\nPREMIUM is Free for You!")
                        .setMessage("If you are Youtuber and have a channel with 25 or more subscribers. You can do a review of the app, we only ask you to last at least 30 seconds and in the description is the app name and the link of the Google Play app tab.\n\nSend us the review link when you have uploaded it on your channel at reviews@mail.example and we will send you a code redeem to get PREMIUM version for free.")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                break;
            // Opens the link directly with no confirmation dialog; as the last case it needs no
            // break.
            case R.id.action_community:
                try {
                    String url = "https://plus.google.com/u/0/communities/100000000000000000000";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getBaseContext().startActivity(i);
                } catch (ActivityNotFoundException ex) {
                }
        }

        return true;
    }

    /**
     * Must run before updateUI and before any listener can fire, because the listeners and
     * updateUI use the fields assigned here.
     */
    public void initControls(){
        pixbarsListView = (ListView)findViewById(R.id.pixbarsListView);
        settingsLinearLayout = (LinearLayout)findViewById(R.id.settingsLinearLayout);
        settingsLinearLayout.setVisibility(View.GONE);

        enablePixbarsService = (Switch)findViewById(R.id.enablePixbarsService);
        enablePixbarsService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // Only the service is started or stopped; enablePixbarsService in the
                    // configuration row is not written, so after a restart updateUI sets the
                    // switch back to the stored value.
                    startService(new Intent(MainActivity.this, PixbarService.class));
                }
                else {
                    stopService(new Intent(MainActivity.this, PixbarService.class));
                }
            }
        });

        toggleModeRadioButton = (RadioButton)findViewById(R.id.toggleModeRadioButton);
        toggleModeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips saving while updateUI is loading stored values into the buttons.
                if (!flagUpdateInProcess) {
                    // Only the button being checked writes; the unchecked event is ignored, so one
                    // mode change causes a single database write.
                    if (isChecked) {
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configBusqueda = new ConfigDomain();
                        configBusqueda.id = 1;
                        // Re-reads row 1 instead of caching it, so fields other than
                        // modeNotification keep their latest stored values when it is saved.
                        ConfigDomain configuracion = configDataAccess.getItem(configBusqueda);
                        if (configuracion != null) {
                            // Toggle mode is stored as 1, matching the check in updateUI.
                            configuracion.modeNotification = 1;
                            configDataAccess.setItem(configuracion);
                            // Refresh configuration of service.
                            Utilities.refreshServicePixbar(getBaseContext());
                        }
                    }
                }

            }
        });

        notifModeRadioButton = (RadioButton)findViewById(R.id.notifModeRadioButton);
        notifModeRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!flagUpdateInProcess) {
                    if (isChecked) {
                        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
                        ConfigDomain configBusqueda = new ConfigDomain();
                        configBusqueda.id = 1;
                        ConfigDomain configuracion = configDataAccess.getItem(configBusqueda);
                        if (configuracion != null) {
                            // Notification mode is stored as 0, which is also the default written
                            // by initConfig.
                            configuracion.modeNotification = 0;
                            configDataAccess.setItem(configuracion);
                            // Refresh configuration of service.
                            Utilities.refreshServicePixbar(getBaseContext());
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs on every onCreate; both steps insert only missing rows, so existing rows and user
     * changes are kept.
     */
    public void initDataBase(){
        initConfig();
        initPixbars();
    }

    /**
     * For each pixbar type, a where clause "PB_TYPE = " plus the enum's toValue() checks whether a
     * row exists, and a default row is inserted only when it is missing. With an empty table, five
     * rows are inserted (battery, memory, WiFi, LTE, GSM). Each starts with the indicator off, the
     * bar and notification shown, bar size 1, margin 0, no percentage, no inversion and
     * rateMonitoring 1000. The bar and notification colours are the same and differ only by type.
     */
    public void initPixbars(){
        PixbarDataAccess pixbarDataAccess = new PixbarDataAccess(getBaseContext());
        // The type is written into the condition as a raw value, so the check depends on toValue()
        // giving something that can appear directly in that clause.
        if (!pixbarDataAccess.existItem("PB_TYPE = " + PixbarDomain.TypePixbar.BATTERY.toValue())){
            PixbarDomain newPixbar = new PixbarDomain();
            newPixbar.type = PixbarDomain.TypePixbar.BATTERY;
            newPixbar.enabledIndicator = false;
            newPixbar.barShow = true;
            newPixbar.barColor = getResources().getColor(R.color.material_green);
            newPixbar.barSize = 1;
            newPixbar.barMargin = 0;
            newPixbar.notifColor = getResources().getColor(R.color.material_green);
            newPixbar.notifShow = true;
            newPixbar.notifPercent = false;
            newPixbar.invertValue = false;
            newPixbar.rateMonitoring = 1000;


            pixbarDataAccess.insertItem(newPixbar);
        }
        if (!pixbarDataAccess.existItem("PB_TYPE = " + PixbarDomain.TypePixbar.MEMORY.toValue())){
            PixbarDomain newPixbar = new PixbarDomain();
            newPixbar.type = PixbarDomain.TypePixbar.MEMORY;
            newPixbar.enabledIndicator = false;
            newPixbar.barShow = true;
            newPixbar.barColor = getResources().getColor(R.color.material_blue);
            newPixbar.barSize = 1;
            newPixbar.barMargin = 0;
            newPixbar.notifColor = getResources().getColor(R.color.material_blue);
            newPixbar.notifShow = true;
            newPixbar.notifPercent = false;
            newPixbar.invertValue = false;
            newPixbar.rateMonitoring = 1000;

            pixbarDataAccess.insertItem(newPixbar);
        }
        if (!pixbarDataAccess.existItem("PB_TYPE = " + PixbarDomain.TypePixbar.WIFI.toValue())){
            PixbarDomain newPixbar = new PixbarDomain();
            newPixbar.type = PixbarDomain.TypePixbar.WIFI;
            newPixbar.enabledIndicator = false;
            newPixbar.barShow = true;
            newPixbar.barColor = getResources().getColor(R.color.material_yellow);
            newPixbar.barSize = 1;
            newPixbar.barMargin = 0;
            newPixbar.notifColor = getResources().getColor(R.color.material_yellow);
            newPixbar.notifShow = true;
            newPixbar.notifPercent = false;
            newPixbar.invertValue = false;
            newPixbar.rateMonitoring = 1000;

            pixbarDataAccess.insertItem(newPixbar);
        }
        if (!pixbarDataAccess.existItem("PB_TYPE = " + PixbarDomain.TypePixbar.CONNECTION_LTE.toValue())){
            PixbarDomain newPixbar = new PixbarDomain();
            newPixbar.type = PixbarDomain.TypePixbar.CONNECTION_LTE;
            newPixbar.enabledIndicator = false;
            newPixbar.barShow = true;
            newPixbar.barColor = getResources().getColor(R.color.material_purple);
            newPixbar.barSize = 1;
            newPixbar.barMargin = 0;
            newPixbar.notifColor = getResources().getColor(R.color.material_purple);
            newPixbar.notifShow = true;
            newPixbar.notifPercent = false;
            newPixbar.invertValue = false;
            newPixbar.rateMonitoring = 1000;

            pixbarDataAccess.insertItem(newPixbar);
        }
        if (!pixbarDataAccess.existItem("PB_TYPE = " + PixbarDomain.TypePixbar.CONNECTION_GSM.toValue())){
            PixbarDomain newPixbar = new PixbarDomain();
            newPixbar.type = PixbarDomain.TypePixbar.CONNECTION_GSM;
            newPixbar.enabledIndicator = false;
            newPixbar.barShow = true;
            newPixbar.barColor = getResources().getColor(R.color.material_blueshallow);
            newPixbar.barSize = 1;
            newPixbar.barMargin = 0;
            newPixbar.notifColor = getResources().getColor(R.color.material_blueshallow);
            newPixbar.notifShow = true;
            newPixbar.notifPercent = false;
            newPixbar.invertValue = false;
            newPixbar.rateMonitoring = 1000;

            pixbarDataAccess.insertItem(newPixbar);
        }
    }

    /**
     * Creates the single configuration row that every other lookup here requests by id 1. On a
     * fresh install the row has the service enabled and modeNotification 0, so the notification
     * radio button starts checked.
     */
    public void initConfig(){
        ConfigDataAccess configDataAccess = new ConfigDataAccess(getBaseContext());
        ConfigDomain configBusqueda = new ConfigDomain();
        configBusqueda.id = 1;
        ConfigDomain configuracion = configDataAccess.getItem(configBusqueda);
        if (configuracion == null){
            ConfigDomain newConfig = new ConfigDomain();
            newConfig.id = 1;
            newConfig.enablePixbarsService = true;
            newConfig.modeNotification = 0;

            // The id returned by insertItem replaces the preset id on the new object.
            newConfig.id = configDataAccess.insertItem(newConfig);
        }
    }

    /**
     * First, on SDK above 22, if drawing over other apps is not allowed, it opens the system
     * overlay-permission screen for this package without waiting for the user. It then checks each
     * permission one by one. If any is not granted, it requests the whole array with code 100 and
     * returns false. It returns true when everything is already granted or on SDK 22 and below,
     * and false when an exception is caught.
     */
    private boolean verifyPermission(Activity activity) {
        // Check the permissions the app needs
        boolean success = false;
        try {
            // Starting the settings screen does not change the return value; only the runtime
            // check below sets flagPermissions. canDrawOverlays exists above SDK 22 only.
            if (Build.VERSION.SDK_INT > 22 && !Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }

            int writePermission;
            int readPermissionStorage;
            int accessCoarseLocation;
            boolean flagPermissions = true;
            int systemAlertWindow;
            int receiveBootComplete;
            int accessWifiState;
            int accessInternet;
            // Runtime permission checks and requests apply only above SDK 22; below that,
            // flagPermissions stays true.
            if (Build.VERSION.SDK_INT > 22) {
                int permsRequestCode = 100;
                String[] perms = { Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, 
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, 
                        Manifest.permission.SYSTEM_ALERT_WINDOW};

                accessInternet = this.checkSelfPermission(android.Manifest.permission.INTERNET);
                receiveBootComplete = this.checkSelfPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED);
                systemAlertWindow = this.checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
                accessWifiState = this.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
                accessCoarseLocation = this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                readPermissionStorage = this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                writePermission = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                systemAlertWindow = this.checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW);
                // if any permission is not given then request the permissions
                if (accessInternet != PackageManager.PERMISSION_GRANTED || receiveBootComplete != PackageManager.PERMISSION_GRANTED
                    || systemAlertWindow != PackageManager.PERMISSION_GRANTED || accessWifiState != PackageManager.PERMISSION_GRANTED
                    || accessCoarseLocation != PackageManager.PERMISSION_GRANTED || readPermissionStorage != PackageManager.PERMISSION_GRANTED ||
                        writePermission != PackageManager.PERMISSION_GRANTED ||
                        systemAlertWindow != PackageManager.PERMISSION_GRANTED) {
                    flagPermissions = false;
                    // The request is asynchronous: the user's answer arrives later through the
                    // activity's permission callback, and this method has already returned false.
                    activity.requestPermissions(perms, permsRequestCode);
                }
            }
            success = flagPermissions;
        }
        catch (Exception ex){
            // A failure here is only printed, and success keeps its initial false.
            ex.printStackTrace();
        }
        return success;
    }

}
