/*
 * Holds process-wide in-app billing state in static fields and wires up the IabHelper callbacks.
 * initInApp creates the helper, starts its setup, and builds the inventory and purchase listeners.
 * When setup succeeds, the setup callback queries the inventory with mGotInventoryListener, which
 * checks the six license SKUs and sets isPremiumLicenseVersion and PremiumLicensePurchase.
 * mPurchaseFinishedListener sets the same flag after a purchase of any of those SKUs. loadingInApp
 * is raised at the start of initInApp and lowered by those two callbacks, so other code can tell
 * whether a check is still running.
 */
package com.quadanex.pixbars.business.General;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quadanex.pixbars.inapp.IabHelper;
import com.quadanex.pixbars.inapp.IabResult;
import com.quadanex.pixbars.inapp.Inventory;
import com.quadanex.pixbars.inapp.Purchase;

public class Billing {
    /**
     * Created inside initInApp, and handed to queryInventoryAsync by the setup callback once setup
     * succeeds.
     */
    public static IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    public static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    /**
     * The six SKUs are checked in this order by the inventory listener, and any of them counts as
     * a license. These fields are not final, so reassigning one changes what both listeners look
     * for.
     */
    public static String SKU_PREMIUM_LICENSE = "pixbars_premium";
    public static String SKU_EXPRESSO_LICENSE = "pixbars_espresso";
    public static String SKU_CHOCOLATE_LICENSE = "pixbars_chocolate";
    public static String SKU_BEER_LICENSE = "pixbars_beer";
    public static String SKU_COCKTAIL_LICENSE = "pixbars_cocktail";
    public static String SKU_PATRONAGE_LICENSE = "pixbars_patronage";
    private static String TAG_BILLING = "BILLING";
    public static IabHelper mHelper;
    public static final int RC_REQUEST = 10001;
    /**
     * Boxed Boolean read by Utilities.showOnlyInPRO. It stays false until a callback finds an
     * owned license or completes a license purchase.
     */
    public static Boolean isPremiumLicenseVersion = false;
    /**
     * Holds the first owned license purchase found by the inventory listener, or null when none of
     * the SKUs is owned. The purchase listener does not update it.
     */
    public static Purchase PremiumLicensePurchase = null;

    /**
     * True from the start of initInApp until the successful inventory callback or the purchase
     * callback finishes. Failed setups and failed queries return before resetting it, so in those
     * cases it stays true.
     */
    public static boolean loadingInApp = false;

    /**
     * Logs at info level under Utilities.TAG_LOG; the context argument is not used.
     */
    public static void setLog(Context contexto, String textLog) {
        Log.i(Utilities.TAG_LOG,textLog);
    }
    /**
     * Each call replaces the helper and both listeners, and it must run before anything uses
     * mHelper.
     */
    public static void initInApp(final Context context){
        loadingInApp = true;
        // Passed to IabHelper as its second constructor argument.
        String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAlPjuu9bKvGm2sJhdsUtJnYkdVe4CoC8UfMjhKe985rcJVznZ29G+SrnTqGxiPWFjd7FAu3wzz5/aJC246gi07LyQhPYkncHiy1jXOWpfDe47vd7wsBQRvafID0Ko1dRnDSs+zBpNAfXQCFUcAWSykB4dL7Z4omgzXRfPS0c+qS8SgD4RRITNMADKUFxpI+dvQOmaNlFdeQGPXRjBpleDV7QF8KOWRRhdg+anR6DM+30cneEI4UTBt+5gA96EbbpSeK1SCwSc/cU8EIYv0juJVbHjA+6Zq87rFqYR+HoSrJNFAALOmlSyqYYkZYcdg8dRYOHt9od78TW7m4RK9xA2MwIDAQAB";
        PreferenceManager.getDefaultSharedPreferences(context).getInt("coin", 0);
        Log.d(TAG_BILLING, "Creating IAB helper.");
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        Log.d(TAG_BILLING, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG_BILLING, "Setup finished.");

                // A failed setup stops here, so no inventory query runs and loadingInApp is left
                // true.
                if (!result.isSuccess()) {
                    setLog(context, "Problem setting up in-app billing: " + result);
                    return;
                }
                if (mHelper != null) {
                    Log.d(TAG_BILLING, "Setup successful. Querying inventory.");
                    try {
                        // Any exception thrown while starting the query is logged under both tags
                        // instead of being propagated.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    }catch (Exception ex){
                        setLog(context, ex.getMessage());
                        Log.d(TAG_BILLING, ex.getMessage());
                    }
                }
            }
        });
        mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                Log.d(TAG_BILLING, "Query inventory finished.");

                if (mHelper == null) return;

                if (result.isFailure()) {
                    setLog(context, "Failed to query inventory: " + result);
                    return;
                }

                Log.d(TAG_BILLING, "Query inventory was successful.");
                // Checks the SKUs in a fixed order and stops at the first one the inventory holds.
                // For example, a user owning beer and cocktail gets the beer purchase. If none is
                // owned, the last lookup leaves PremiumLicensePurchase null and the flag false.
                Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_PREMIUM_LICENSE);
                Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                if(!isPremiumLicenseVersion){
                    Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_EXPRESSO_LICENSE);
                    Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                }
                if(!isPremiumLicenseVersion){
                    Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_CHOCOLATE_LICENSE);
                    Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                }
                if(!isPremiumLicenseVersion){
                    Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_BEER_LICENSE);
                    Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                }
                if(!isPremiumLicenseVersion){
                    Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_COCKTAIL_LICENSE);
                    Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                }
                if(!isPremiumLicenseVersion){
                    Billing.PremiumLicensePurchase = inventory.getPurchase(SKU_PATRONAGE_LICENSE);
                    Billing.isPremiumLicenseVersion = (Billing.PremiumLicensePurchase != null && verifyDeveloperPayload(PremiumLicensePurchase));
                }
                Log.d(TAG_BILLING, "User is " + (isPremiumLicenseVersion ? "LICENSE" : "PREMIUM"));
                // Reached only on a successful query. This is the reset that lets showOnlyInPRO
                // show its dialogs again.
                loadingInApp=false;
                Log.d(TAG_BILLING, "Initial inventory query finished; enabling main UI.");

            }
        };
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                Log.d(TAG_BILLING, "Purchase finished: " + result + ", purchase: "
                        + purchase);
                if (mHelper == null) return;
                if (result.isFailure()) {
                    setLog(context, "Error purchasing: " + result);
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    setLog(context, "Error purchasing. Authenticity verification failed.");
                    return;
                }
                Log.d(TAG_BILLING, "Purchase successful.");
                // Any of the six license SKUs marks the user as licensed for this process. Other
                // SKUs pass through without changing the flag.
                if (purchase.getSku().equals(SKU_PREMIUM_LICENSE)
                        || purchase.getSku().equals(SKU_EXPRESSO_LICENSE)
                        || purchase.getSku().equals(SKU_CHOCOLATE_LICENSE)
                        || purchase.getSku().equals(SKU_BEER_LICENSE)
                        || purchase.getSku().equals(SKU_COCKTAIL_LICENSE)
                        || purchase.getSku().equals(SKU_PATRONAGE_LICENSE)) {
                    Log.d(TAG_BILLING, "Purchase is premium upgrade. Congratulating user.");
                    setLog(context, "Thank you for licensing!");
                    isPremiumLicenseVersion = true;
                }
                // Reset after any purchase that passed the failure and payload checks, whether
                // licensed or not.
                loadingInApp=false;
            }
        };
    }

    // The payload is read but not checked; every purchase is accepted.
    public static boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }
}
