/*
 * Static helpers used across the app. They restart or stop the background service from the stored
 * configuration, convert between dp and pixels, and darken an ARGB color. They also gate paid
 * features on the billing state kept in Billing, and map between color resources, their names and
 * list positions. showOnlyInPRO reads Billing.isPremiumLicenseVersion and Billing.loadingInApp and
 * may restart billing setup through initInApp. The three color mappers share one order, green at 0
 * through white at 8, so a position converted to a color and back returns the same position as
 * long as the resource colors differ.
 */
package com.quadanex.pixbars.business.General;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.DonationActivity;
import com.quadanex.pixbars.business.PixbarService;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;

public class Utilities {

    /**
     * Log tag also used by Billing.setLog.
     */
    public static String TAG_LOG = "FLUXY_TAG";
    public static void refreshServicePixbar(Context context){
        // Reads the configuration row with id 1. When that row is missing, nothing is started or
        // stopped.
        ConfigDataAccess configDataAccess = new ConfigDataAccess(context);
        ConfigDomain configDomain = new ConfigDomain();
        configDomain.id = 1;
        configDomain = configDataAccess.getItem(configDomain);
        if (configDomain!=null){
            if (configDomain.enablePixbarsService){
                // Stopping before starting replaces a running instance instead of only sending it
                // another start request.
                context.stopService(new Intent(context, PixbarService.class));
                context.startService(new Intent(context, PixbarService.class));
            }
            else{
                context.stopService(new Intent(context, PixbarService.class));
            }
        }
    }
    /**
     * Multiplies by densityDpi / 160 and truncates toward zero. At 480 dpi, 10 dp becomes 10 * 3 =
     * 30 px.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
    /**
     * Inverse of convertDpToPixel with the same truncation, so a round trip can lose a unit. For
     * example, 45 px at 320 dpi gives 45 / 2 = 22.5, which is returned as 22.
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }
    // Scales each color channel by a fixed ratio; factor is not used.
    public static int darkerColor(int color, float factor) {
        float ratio = 0.39999998f;
        // Alpha is kept unchanged; masking with 0xff after the shift undoes sign extension, so an
        // alpha of 0xFF stays 255. For 0xFF804020, the channels 128, 64 and 32 become 51, 25 and
        // 12 after truncation, giving 0xFF33190C.
        int a = ( color >> 24 ) & 0xff;
        int r = (int)((( color >> 16 ) & 0xff) * ratio);
        int g = (int)((( color >> 8 ) & 0xff) * ratio);
        int b = (int)(( color & 0xff ) * ratio);

        return ( a << 24 ) | ( r << 16 ) | ( g << 8 ) | b;
    }

    /**
     * Runs Billing.initInApp and discards any exception it throws, so callers carry on with the
     * billing flags as they were.
     */
    public static void initInApp(Context context) {
        try{
            Billing.initInApp(context);
        }
        catch (Exception ex){

        }
    }
    /**
     * Shows the purchase dialog with no intro message. That dialog cannot be dismissed by back or
     * outside taps.
     */
    public static boolean showOnlyInPRO(final Activity context) {
        return showOnlyInPRO(context, "", false);
    }
    /**
     * Same as above, but the caller chooses whether the purchase dialog can be dismissed.
     */
    public static boolean showOnlyInPRO(final Activity context, Boolean cancelable) {
        return showOnlyInPRO(context, "", cancelable);
    }
    /**
     * Returns true with no dialog when a license is known or a billing check is in progress.
     * Otherwise it restarts billing setup, shows the prompts and returns false at once, without
     * waiting for any button.
     */
    public static boolean showOnlyInPRO(final Activity context, String messageToast, Boolean cancelable) {
        if (!Billing.isPremiumLicenseVersion && !Billing.loadingInApp){
            Utilities.initInApp(context);
            // A non-empty message first shows a non-cancelable notice, and only its OK button
            // opens the purchase dialog.
            if (!messageToast.isEmpty()){
                new AlertDialog.Builder(context).setCancelable(false).setTitle("Pixbars FREE").setMessage(messageToast).setPositiveButton("OK" ,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        new AlertDialog.Builder(context)
                                .setTitle(R.string.TitleBuyDialog)
                                .setMessage(R.string.QuadaNex_Company_need_to_finance)

                                .setNegativeButton(R.string.ViewRate, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Opens this app's store page through the market: scheme,
                                        // built from the running package name.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                                    }
                                })
                                .setPositiveButton(R.string.ViewDonation, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intentMain = new Intent(context, DonationActivity.class);
                                        context.startActivity(intentMain);
                                    }
                                }).setCancelable(cancelable)
                                .create().show();
                    }
                })
                        .create().show();
            }
            else{
                // setCancelable is called twice on this builder. The later call, with the caller's
                // value, is the one that applies.
                new AlertDialog.Builder(context).setCancelable(false)
                        .setTitle(R.string.TitleBuyDialog)
                        .setMessage(R.string.QuadaNex_Company_need_to_finance)

                        .setNegativeButton(R.string.ViewRate ,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                            }
                        })
                        .setPositiveButton(R.string.ViewDonation ,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intentMain = new Intent(context, DonationActivity.class);
                                context.startActivity(intentMain);
                            }
                        }).setCancelable(cancelable)
                        .create().show();
            }
            return false;
        }
        else{
            return true;
        }
    }
    /**
     * Returns the name of the first resource whose color equals the argument, checked in the
     * shared order. An unmatched color yields material_green, the same result as the real green.
     */
    public static String getColorToName(Context context, Integer color){
        return color.equals(context.getResources().getColor(R.color.material_green))?"material_green"
                :color.equals(context.getResources().getColor(R.color.material_blue))?"material_blue"
                :color.equals(context.getResources().getColor(R.color.material_red))?"material_red"
                :color.equals(context.getResources().getColor(R.color.material_yellow))?"material_yellow"
                :color.equals(context.getResources().getColor(R.color.material_purple))?"material_purple"
                :color.equals(context.getResources().getColor(R.color.material_blueshallow))?"material_blueshallow"
                :color.equals(context.getResources().getColor(R.color.material_bluelight))?"material_bluelight"
                :color.equals(context.getResources().getColor(R.color.material_orange))?"material_orange"
                :color.equals(context.getResources().getColor(R.color.material_white))?"material_white"
                :"material_green";
    }
    /**
     * Positions 1 to 8 select the other colors; 0 and every other value, including negatives, give
     * material_green. For example, 3 gives material_yellow.
     */
    public static Integer getColorFromPosition(Context context, Integer position){
        return position==1
                ?context.getResources().getColor(R.color.material_blue)
                :position==2
                ?context.getResources().getColor(R.color.material_red)
                :position==3
                ?context.getResources().getColor(R.color.material_yellow)
                :position==4
                ?context.getResources().getColor(R.color.material_purple)
                :position==5
                ?context.getResources().getColor(R.color.material_blueshallow)
                :position==6
                ?context.getResources().getColor(R.color.material_bluelight)
                :position==7
                ?context.getResources().getColor(R.color.material_orange)
                :position==8
                ?context.getResources().getColor(R.color.material_white)
                :context.getResources().getColor(R.color.material_green);
    }
    /**
     * Inverse of getColorFromPosition, so material_yellow maps back to 3. An unmatched color
     * returns 0, the green position, so the result cannot tell green from an unknown color.
     */
    public static Integer getPositionFromColor(Context context, Integer color){
        return color.equals(context.getResources().getColor(R.color.material_green))?0
                :color.equals(context.getResources().getColor(R.color.material_blue))?1
                :color.equals(context.getResources().getColor(R.color.material_red))?2
                :color.equals(context.getResources().getColor(R.color.material_yellow))?3
                :color.equals(context.getResources().getColor(R.color.material_purple))?4
                :color.equals(context.getResources().getColor(R.color.material_blueshallow))?5
                :color.equals(context.getResources().getColor(R.color.material_bluelight))?6
                :color.equals(context.getResources().getColor(R.color.material_orange))?7
                :color.equals(context.getResources().getColor(R.color.material_white))?8
                :0;
    }
}
