/*
 * Shows one bar's value as an ongoing progress notification and remembers the last value reported
 * for each bar type. Values arrive through the updateNotification overloads, which store them in
 * currentValues keyed by the type's text. Only the type held in currentTypePixbar is drawn, so the
 * helper can switch bars and redraw the stored value. Each draw reloads that bar's settings from
 * PixbarDataAccess and cancels the notification when the bar row is missing or its notification is
 * switched off. The parameterless update also checks the global config first.
 */
package com.quadanex.pixbars.business;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NotificationHelper {
    /**
     * Base added to the constructor's type value to form this helper's notification id.
     */
    private final int ID_NOTIFICATION_INTERNAL = 1000;
    private int ID_NOTIFICATION = 0;
    private final int MAX_VALUE = 100;

    private Context context;
    private PixbarDataAccess pixbarDataAccess;
    private ConfigDataAccess configDataAccess;

    private PixbarDomain.TypePixbar typePixbar;
    public PixbarDomain.TypePixbar currentTypePixbar;
    private String typeValue;

    private long whenNotification = 0;
    private Boolean modeToggle = false;

    private Map<String, Integer> currentValues;

    public NotificationHelper(Context context, PixbarDomain.TypePixbar typePixbar, String typeValue, int position, Boolean modeToggle) {
        this.context = context;

        this.pixbarDataAccess = new PixbarDataAccess(context);
        this.configDataAccess = new ConfigDataAccess(context);

        this.typePixbar = typePixbar;
        this.currentTypePixbar = typePixbar;
        // The id comes from the constructor's type, not from currentTypePixbar. Toggling bars
        // therefore replaces the same notification, and notify, cancel and the toggle
        // PendingIntent all share it. For example, a type value of 2 gives id 1002.
        this.ID_NOTIFICATION = this.ID_NOTIFICATION_INTERNAL + this.typePixbar.toValue();

        this.typeValue = typeValue;

        // Timestamp later given to setWhen, spaced one second per position: position 3 is now plus
        // 3000 ms. Helpers built together then get distinct timestamps.
        whenNotification = (new Date()).getTime() + (position * 1000);

        this.modeToggle = modeToggle;

        currentValues = new HashMap<>();
    }

    /**
     * Looks up a drawable whose resource name is the colour's name followed by the value; a name N
     * with value 40 is looked up as "N40". getIdentifier returns 0 when no drawable has that name.
     */
    private int getSmallIconBeforeAPI23(Integer color, Integer value) {
        String name = Utilities.getColorToName(context, color);
        int resId = context.getResources().getIdentifier(name + value.toString(), "drawable", context.getPackageName());

        return resId;
    }

    /**
     * Builds the notification for the given type from its stored row, using a prepared drawable as
     * the small icon, the type's drawable as the large icon and a determinate progress bar out of
     * MAX_VALUE. If the row is missing or notifShow is false, this helper's notification is
     * cancelled instead.
     */
    private void updateNotificationBeforeAPI23(Integer newValue, PixbarDomain.TypePixbar typePixbar) {
        PixbarDomain pixbar = pixbarDataAccess.getItem("PB_TYPE = " + typePixbar.toValue());

        if(pixbar != null && pixbar.notifShow) {
            final String CHANNEL_ID = "channel_1";

            // The channel-taking constructor exists from Android O on.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);

            builder.setSmallIcon(getSmallIconBeforeAPI23(pixbar.barColor, newValue));

            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), pixbar.type.toDrawable());
            builder.setLargeIcon(bitmap);

            builder.setColor(pixbar.barColor);
            // Title is the type's text, a space, the value, then typeValue with no space between:
            // a value of 40 with typeValue "%" ends in "40%".
            builder.setContentTitle(pixbar.type.toString() + " " + newValue.toString() + typeValue);
            builder.setOngoing(true);
            builder.setProgress(MAX_VALUE, newValue, false);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            builder.setPriority(Notification.PRIORITY_LOW);
            builder.setWhen(whenNotification);

            if(modeToggle) {
                Intent StartReceive = new Intent();
                StartReceive.setAction(NotificationReceiver.ACTION_NOTIFY_TOGGLE);
                // Using the notification id as the request code, with FLAG_UPDATE_CURRENT, gives
                // each helper its own broadcast PendingIntent and reuses it on every redraw.
                PendingIntent pendingIntentSTART = PendingIntent.getBroadcast(context, ID_NOTIFICATION, StartReceive, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(R.drawable.ic_repeat_black_24dp, "TOGGLE", pendingIntentSTART);
            }

            Notification notification = builder.build();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            // Tapping the notification opens MainActivity; the intent is set on the built
            // Notification object, not on the builder.
            notification.contentIntent = contentIntent;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

            // From Android O on, a notification is only shown if its channel exists. Creating a
            // channel whose id already exists just updates its name and description, so it is safe
            // to do on every redraw.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        CHANNEL_ID, "Pixbars", NotificationManager.IMPORTANCE_LOW);

                mChannel.setDescription("notification");

                notificationManager.createNotificationChannel(mChannel);
            }

            notificationManager.notify(ID_NOTIFICATION, notification);
        }
        else {
            hideNotification();
        }
    }

    @SuppressLint("NewApi")
    private void updateNotificationAfterAPI23(Integer newValue, PixbarDomain.TypePixbar typePixbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PixbarDomain pixbar = pixbarDataAccess.getItem("PB_TYPE = " + typePixbar.toValue());

            if(pixbar != null && pixbar.notifShow) {
                Notification.Builder builder = new Notification.Builder(context);

                Bitmap bitmap = BitmapFactory.decodeResource(
                        context.getResources(), pixbar.type.toDrawable());
                builder.setLargeIcon(bitmap);

                bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Integer n = 0;

                // Small icon: rows below the value line in the bar color, the rest darkened
                Integer value = MAX_VALUE - newValue;
                for(int y = 0; y < 100; y++) {
                    for(int x = 0; x < 100; x++) {
                        if(y > value) {
                            bitmap.setPixel(x, y, pixbar.barColor);
                        }
                        else {
                            bitmap.setPixel(x, y, Utilities.darkerColor(pixbar.barColor, -80f));
                        }
                    }
                }

                Icon icon = Icon.createWithBitmap(bitmap);
                builder.setSmallIcon(icon);

                builder.setColor(pixbar.barColor);
                builder.setContentTitle(pixbar.type.toString() + " " + newValue.toString() + typeValue);
                builder.setOngoing(true);
                builder.setProgress(MAX_VALUE, newValue, false);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                builder.setPriority(Notification.PRIORITY_MAX);
                builder.setShowWhen(false);
                builder.setWhen(whenNotification);

                if(modeToggle) {
                    Intent StartReceive = new Intent();
                    StartReceive.setAction(NotificationReceiver.ACTION_NOTIFY_TOGGLE);
                    PendingIntent pendingIntentSTART = PendingIntent.getBroadcast(context, ID_NOTIFICATION, StartReceive, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.addAction(R.drawable.ic_repeat_black_24dp, "TOGGLE", pendingIntentSTART);
                }

                Notification notification = builder.build();

                Intent notificationIntent = new Intent(context, MainActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                notification.contentIntent = contentIntent;

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                notificationManager.notify(ID_NOTIFICATION, notification);
            }
            else {
                hideNotification();
            }
        }
    }

    /**
     * Redraws the current type with its last stored value, or 0 if none has been stored yet. It
     * does this only when config row 1 exists and enablePixbarsService is true; otherwise the
     * notification is cancelled.
     */
    public void updateNotification() {
        int currentValue = 0;
        if(currentValues.containsKey(currentTypePixbar.toString())) {
            currentValue = currentValues.get(currentTypePixbar.toString());
        }

        ConfigDomain config = new ConfigDomain();
        config.id = 1;
        config = configDataAccess.getItem(config);

        if (config != null) {
            if(config.enablePixbarsService) {
                updateNotification(currentValue, currentTypePixbar);
            }
            else {
                hideNotification();
            }
        }
        else {
            hideNotification();
        }
    }

    public void updateNotification(Integer newValue) {
        updateNotification(newValue, currentTypePixbar);
    }

    /**
     * The value is stored even when the type is not the one shown, so a later switch via toggle
     * shows the latest reading. Only the current type triggers a draw.
     */
    public void updateNotification(Integer newValue, PixbarDomain.TypePixbar typePixbar) {
        currentValues.put(typePixbar.toString(), newValue);

        if(typePixbar == currentTypePixbar) {
            updateNotificationBeforeAPI23(newValue, typePixbar);
        }
    }

    public void hideNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

        notificationManager.cancel(ID_NOTIFICATION);
    }
}
