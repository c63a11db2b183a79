/*
 * Shows a donation screen where each of five tappable rows starts a Google Play in-app purchase
 * for its own product through the shared static helper Billing.mHelper, with the result sent to
 * the shared Billing.mPurchaseFinishedListener. The patronage row starts a subscription flow and
 * the other four start one-time purchase flows. Every click handler follows the same steps: launch
 * the flow, log the error if another flow is already running, then call Utilities.initInApp.
 * Billing.mHelper must already be set up before any row is tapped, or the call throws a
 * NullPointerException.
 */
package com.quadanex.pixbars.business;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Billing;
import com.quadanex.pixbars.business.General.Utilities;
import com.quadanex.pixbars.inapp.IabHelper;

public class DonationActivity extends Activity {
    public LinearLayout patrongeLinearLayout;
    public LinearLayout expressoLinearLayout;
    public LinearLayout chocolateLinearLayout;
    public LinearLayout beerLienarLayout;
    public LinearLayout cocktailLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.donation_layout);

        // The patronage row is the only one that uses launchSubscriptionPurchaseFlow; the other
        // rows use launchPurchaseFlow for a one-time product.
        patrongeLinearLayout = (LinearLayout)findViewById(R.id.patrongeLinearLayout);
        patrongeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String payload = "";
                    // All five rows pass the same Billing.RC_REQUEST and the same
                    // Billing.mPurchaseFinishedListener, so any handling that depends on the
                    // product must happen inside that listener, keyed on the purchase it receives.
                    Billing.mHelper.launchSubscriptionPurchaseFlow(DonationActivity.this, Billing.SKU_PATRONAGE_LICENSE, Billing.RC_REQUEST,
                            Billing.mPurchaseFinishedListener, payload);
                }
                catch (IabHelper.IabAsyncInProgressException iapEx){
                    // Only the "flow already in progress" exception is caught: a second tap while
                    // a purchase is running is logged and ignored, and any other exception
                    // propagates.
                    Log.e(Utilities.TAG_LOG, iapEx.getMessage());
                }
                // This runs after the try/catch, so it happens both when the flow started and when
                // it was rejected as already in progress.
                Utilities.initInApp(getBaseContext());
            }
        });
        expressoLinearLayout = (LinearLayout)findViewById(R.id.expressoLinearLayout);
        expressoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String payload = "";
                    Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_EXPRESSO_LICENSE, Billing.RC_REQUEST,
                            Billing.mPurchaseFinishedListener, payload);
                }
                catch (IabHelper.IabAsyncInProgressException iapEx){
                    Log.e(Utilities.TAG_LOG, iapEx.getMessage());
                }
                Utilities.initInApp(getBaseContext());
            }
        });
        chocolateLinearLayout = (LinearLayout)findViewById(R.id.chocolateLinearLayout);
        chocolateLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String payload = "";
                    Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_CHOCOLATE_LICENSE, Billing.RC_REQUEST,
                            Billing.mPurchaseFinishedListener, payload);
                }
                catch (IabHelper.IabAsyncInProgressException iapEx){
                    Log.e(Utilities.TAG_LOG, iapEx.getMessage());
                }
                Utilities.initInApp(getBaseContext());
            }
        });
        // The field and the view id are both spelled beerLienarLayout, so renaming one means
        // renaming the id in the layout resource as well.
        beerLienarLayout = (LinearLayout)findViewById(R.id.beerLienarLayout);
        beerLienarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String payload = "";
                    Billing.mHelper.launchPurchaseFlow(DonationActivity.this, Billing.SKU_BEER_LICENSE, Billing.RC_REQUEST,
                            Billing.mPurchaseFinishedListener, payload);
                }
                catch (IabHelper.IabAsyncInProgressException iapEx){
                    Log.e(Utilities.TAG_LOG, iapEx.getMessage());
                }
                Utilities.initInApp(getBaseContext());
            }
        });
        cocktailLinearLayout = (LinearLayout)findViewById(R.id.cocktailLinearLayout);
        cocktailLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    String payload = "";
                    Billing.mHelper.launchPurchaseFlow(DonationActivity.this,Billing.SKU_COCKTAIL_LICENSE, Billing.RC_REQUEST,
                            Billing.mPurchaseFinishedListener, payload);
                }
                catch (IabHelper.IabAsyncInProgressException iapEx){
                    Log.e(Utilities.TAG_LOG, iapEx.getMessage());
                }
                Utilities.initInApp(getBaseContext());
            }
        });
    }

}
