/*
 * Checks billing from the user's side. Opening the main screen starts loading the in-app state and
 * ends on the free version. Each of the five donation rows launches its own store flow, and the
 * license still stays free. Before each tap, a subclass of IabHelper is put in Billing.mHelper to
 * record which launch method is called, with which product id, in tap order.
 */
package com.quadanex.pixbars.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Billing;
import com.quadanex.pixbars.inapp.IabHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingTest extends AppCase {

    @Test
    public void openingMainScreenLeavesTheFreeVersionOnceBillingHasAnswered() {
        // Only create is run, so the loading flag is checked before the main looper is drained and
        // billing has had a chance to answer.
        Robolectric.buildActivity(MainActivity.class).create();
        assertTrue(Billing.loadingInApp);

        idle();
        assertFalse(Billing.loadingInApp);
        assertFalse(Billing.isPremiumLicenseVersion);
    }

    /**
     * JUnit makes a new test instance for each test, so this list starts empty every time.
     */
    private final List<String> flows = new ArrayList<>();

    /** Notes which flow the app starts, then lets the stand-in answer it. */
    private class FlowRecorder extends IabHelper {
        FlowRecorder() {
            super(app, "");
        }

        @Override
        public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                       OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
            flows.add("purchase " + sku);
            super.launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
        }

        @Override
        public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
            flows.add("subscription " + sku);
            super.launchSubscriptionPurchaseFlow(activity, sku, requestCode, listener, extraData);
        }
    }

    @Test
    public void eachDonationRowStartsItsOwnFlowAndTheUserStaysOnTheFreeVersion() {
        openMainScreen();
        DonationActivity donation = Robolectric.buildActivity(DonationActivity.class).setup().get();

        for (int id : new int[]{R.id.patrongeLinearLayout, R.id.expressoLinearLayout, R.id.chocolateLinearLayout,
                R.id.beerLienarLayout, R.id.cocktailLinearLayout}) {
            // Each tap sets billing up anew, which replaces the helper.
            Billing.mHelper = new FlowRecorder();
            donation.findViewById(id).performClick();
            idle();
        }

        // Patronage is the only row expected to use the subscription flow; the other four are
        // one-off purchases, listed in tap order.
        assertEquals(Arrays.asList("subscription pixbars_patronage", "purchase pixbars_espresso", "purchase pixbars_chocolate",
                "purchase pixbars_beer", "purchase pixbars_cocktail"), flows);
        assertFalse(Billing.isPremiumLicenseVersion);
        assertFalse(Billing.loadingInApp);
    }
}
