/*
 * Handles the notification's toggle button by moving the shared PixbarService.toggleNotif helper
 * to the next bar. Candidates are the bars with both the indicator and the notification enabled,
 * ordered by PB_TYPE; the last wraps to the first. The chosen bar's id is saved as currentPixbar
 * in config row 1, and the helper then redraws.
 */
package com.quadanex.pixbars.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;

import java.util.ArrayList;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_NOTIFY_TOGGLE = "com.quadanex.fluxy.TOGGLE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals(ACTION_NOTIFY_TOGGLE)) {
            PixbarDataAccess pixbarDataAccess = new PixbarDataAccess(context);
            ArrayList<PixbarDomain> pixbarDomains = pixbarDataAccess.getListItems("PB_ENABLE_INDICATOR = 1 AND PB_NOTIF_SHOW = 1", "PB_TYPE");

            for(int i = 0; i < pixbarDomains.size(); i++) {
                // Finds the shown type in the list. If it is absent, nothing changes, but the
                // redraw below still runs.
                if(pixbarDomains.get(i).type.toValue() == PixbarService.toggleNotif.currentTypePixbar.toValue()) {
                    PixbarDomain domain;

                    // Wraps around: with three bars and the current one at index 2, index 0 is
                    // chosen.
                    if(i+1 < pixbarDomains.size()) {
                        domain = pixbarDomains.get(i+1);
                    }
                    else {
                        domain = pixbarDomains.get(0);
                    }

                    PixbarService.toggleNotif.currentTypePixbar = domain.type;

                    ConfigDataAccess configDataAccess = new ConfigDataAccess(context);
                    ConfigDomain config = new ConfigDomain();
                    config.id = 1;
                    config = configDataAccess.getItem(config);
                    if (config != null) {
                        // Stores the chosen bar's row id, not its type, in the config.
                        config.currentPixbar = domain.id;
                        configDataAccess.setItem(config);
                    }

                    break;
                }
            }

            PixbarService.toggleNotif.updateNotification();
        }
    }
}
