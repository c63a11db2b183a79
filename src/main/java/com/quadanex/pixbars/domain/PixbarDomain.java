/*
 * Plain holder for one monitored bar's settings, with an enum naming the six kinds of bar. Each
 * enum constant carries a display label returned by toString, an icon resource returned by
 * toDrawable and a numeric code returned by toValue, and the codes 0 to 5 follow declaration
 * order. The constructor's defaults describe an enabled battery bar that is hidden, green, size 1,
 * margin 0 and monitored at rate 1000.
 */
package com.quadanex.pixbars.domain;

import android.graphics.Color;

import com.quadanex.pixbars.R;

public class PixbarDomain {
    public enum TypePixbar {
        BATTERY ("Battery", R.drawable.battery96, 0),
        PROCESSOR ("Processor", R.drawable.cpu96, 1),
        MEMORY ("Memory", R.drawable.memory96, 2),
        WIFI ("WiFi", R.drawable.wifi296, 3),
        CONNECTION_LTE ("4G - LTE", R.drawable.lte4g, 4),
        CONNECTION_GSM ("GSM / CDMA / EVDO", R.drawable.connection96, 5);

        private String stringValue;
        private int intValue;
        private int intDrawable;

        /**
         * The drawable comes before the numeric value in the parameter list, so a new constant
         * must list its icon second and its code third.
         */
        TypePixbar(String toString, int drawable, int value) {
            stringValue = toString;
            intValue = value;
            intDrawable = drawable;
        }

        @Override
        public String toString() {
            return stringValue;
        }

        public int toValue() { return intValue; }

        public int toDrawable() { return intDrawable; }
    }

    public Integer id;
    public TypePixbar type;
    public Boolean enabledIndicator;
    public Boolean barShow;
    public Integer barColor;
    public Integer barSize;
    public Integer barMargin;
    public Boolean notifShow;
    public Boolean notifPercent;
    public Integer notifColor;
    public Boolean invertValue;
    public Integer rateMonitoring;

    public PixbarDomain(){
        id = 0;
        type = TypePixbar.BATTERY;
        enabledIndicator = true;
        barShow = false;
        barColor = Color.GREEN;
        barSize = 1;
        barMargin = 0;
        notifShow = false;
        notifPercent = true;
        notifColor = Color.GREEN;
        invertValue = false;
        rateMonitoring = 1000;
    }
}
