/*
 * Drives MainActivity through its widgets and menu and checks the effects: the stored rows, the
 * started services and activities, the dialogs shown and view visibility. Every test opens the
 * screen through AppCase, so activities started during launch are already drained. Stored values
 * are read back with config() and pixbar() rather than through the activity. Rows are reached by
 * list position, where position 0 is the battery row and position 1 the memory row, in the order
 * the seeding test lists.
 */
package com.quadanex.pixbars.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Billing;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.domain.PixbarDomain;
import com.quadanex.pixbars.domain.PixbarDomain.TypePixbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppCase {

    @Test
    public void openingSeedsConfigAndFiveDefaultPixbarsOnceAndListsThem() {
        // The screen is opened twice so the assertions below prove seeding happens only once; a
        // second seeding would leave ten pixbar rows instead of five.
        openMainScreen();
        MainActivity activity = openMainScreen();

        assertTrue(config().enablePixbarsService);
        assertEquals(0, (int) config().modeNotification);
        List<TypePixbar> types = new ArrayList<>();
        for (PixbarDomain pixbar : new PixbarDataAccess(app).getListItems()) {
            types.add(pixbar.type);
        }
        // The seeded order is battery, memory, WiFi, LTE, GSM. No processor row is seeded, so the
        // list holds five rows.
        assertEquals(Arrays.asList(TypePixbar.BATTERY, TypePixbar.MEMORY, TypePixbar.WIFI,
                TypePixbar.CONNECTION_LTE, TypePixbar.CONNECTION_GSM), types);
        assertEquals(5, ((ListView) activity.findViewById(R.id.pixbarsListView)).getAdapter().getCount());
    }

    @Test
    public void serviceSwitchStartsAndStopsPixbarService() {
        MainActivity activity = openMainScreen();
        CompoundButton serviceSwitch = activity.findViewById(R.id.enablePixbarsService);
        // Loading the stored "service on" into the switch already starts the service.
        assertEquals(PixbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Unchecking the switch is expected to stop the service at once, with the stop intent
        // naming PixbarService.
        serviceSwitch.setChecked(false);
        assertEquals(PixbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        serviceSwitch.setChecked(true);
        assertEquals(PixbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void modeButtonsStoreModeNotification() {
        MainActivity activity = openMainScreen();

        // Mode 1 is the single notification with a toggle and mode 0 is one notification per
        // indicator. Each is stored as soon as its radio button is clicked.
        activity.findViewById(R.id.toggleModeRadioButton).performClick();
        assertEquals(1, (int) config().modeNotification);
        activity.findViewById(R.id.notifModeRadioButton).performClick();
        assertEquals(0, (int) config().modeNotification);
    }

    @Test
    public void settingsItemShowsAndHidesTheSettingsPanel() {
        MainActivity activity = openMainScreen();
        View panel = activity.findViewById(R.id.settingsLinearLayout);
        assertEquals(View.GONE, panel.getVisibility());

        // The same menu item toggles the panel, so a second click makes it gone again.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void rateItemOnFreeVersionShowsBuyDialogLeadingToDonationScreenOrStore() {
        MainActivity activity = openMainScreen();

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.TitleBuyDialog), shadowOf(dialog).getTitle().toString());
        // The positive button leads to the donation screen; idle runs any work the click posted
        // before the started activity is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent donation = shadowOf(activity).getNextStartedActivity();
        assertEquals(DonationActivity.class.getName(), donation.getComponent().getClassName());

        // Built from the captured intent to check that all five donation rows are on screen.
        DonationActivity donationActivity = Robolectric.buildActivity(DonationActivity.class, donation).setup().get();
        for (int id : new int[]{R.id.patrongeLinearLayout, R.id.expressoLinearLayout, R.id.chocolateLinearLayout,
                R.id.beerLienarLayout, R.id.cocktailLinearLayout}) {
            assertTrue(donationActivity.findViewById(id).isShown());
        }

        idle();
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // The negative button of the same buy dialog opens the app's store listing instead.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.quadanex.pixbars", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateItemOnProVersionShowsRateDialogLeadingToStore() {
        MainActivity activity = openMainScreen();
        // The flag is set after the screen opens, so the rate item must read the license flag when
        // it is tapped, not when the screen is built.
        Billing.isPremiumLicenseVersion = true;

        shadowOf(activity).clickMenuItem(R.id.action_rate);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Rate_Comment), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.quadanex.pixbars", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void appsYoutubeAndCommunityItemsOpenTheirDialogOrLink() {
        MainActivity activity = openMainScreen();

        shadowOf(activity).clickMenuItem(R.id.action_apps);
        AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.QuadaNex_Apps), shadowOf(apps).getTitle().toString());
        apps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button of the apps dialog opens the developer's store page.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("/store/apps/developer"));

        shadowOf(activity).clickMenuItem(R.id.action_youtube);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Are you a Youtuber"));

        shadowOf(activity).clickMenuItem(R.id.action_community);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void rowExpandsAndCollapses() {
        // Row 0 starts collapsed. Each click on the expand area flips the settings panel and swaps
        // the arrow icon between expand-more and expand-less.
        View row = row(openMainScreen(), 0);
        View settings = row.findViewById(R.id.settingsLinearLayout);
        assertEquals(View.GONE, settings.getVisibility());

        row.findViewById(R.id.expandLinearLayout).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(R.drawable.ic_expand_less_white_24dp, shadowOf(((ImageView) row.findViewById(R.id.settingsImageView)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.expandLinearLayout).performClick();
        assertEquals(View.GONE, settings.getVisibility());
        assertEquals(R.drawable.ic_expand_more_white_24dp, shadowOf(((ImageView) row.findViewById(R.id.settingsImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void slidersStoreTheirValueWhenReleased() {
        MainActivity activity = openMainScreen();
        View row = row(activity, 1);

        // Colour position 2 is material_red in the palette that UtilitiesTest checks.
        release(row, R.id.colorSeekBar, 2);
        release(row, R.id.sizeSeekBar, 4);
        release(row, R.id.marginSeekBar, 7);
        release(row, R.id.refreshRateSeekBar, 150);

        // The stored values are derived from the slider positions. Colour 2 gives red, size 4 is
        // stored as 5 and rate 150 as 250, one and one hundred above the position. Margin 7 stays
        // 7.
        PixbarDomain memory = pixbar(TypePixbar.MEMORY);
        assertEquals(activity.getResources().getColor(R.color.material_red), (int) memory.barColor);
        assertEquals(5, (int) memory.barSize);
        assertEquals(7, (int) memory.barMargin);
        assertEquals(250, (int) memory.rateMonitoring);
    }

    private static void release(View row, int seekBarId, int progress) {
        SeekBar seekBar = row.findViewById(seekBarId);
        // setProgress alone is not relied on: onStopTrackingTouch is called directly, because the
        // screen is expected to store a value only when the slider is released.
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void checkBoxesStoreBarAndNotificationShowAndShowTheirIndicator() {
        View row = row(openMainScreen(), 0);

        // Both boxes start checked on the seeded battery row. One click turns each off, stores
        // false and hides its indicator icon.
        row.findViewById(R.id.barShowCheckBox).performClick();
        row.findViewById(R.id.notifShowCheckBox).performClick();
        assertFalse(pixbar(TypePixbar.BATTERY).barShow);
        assertFalse(pixbar(TypePixbar.BATTERY).notifShow);
        assertEquals(View.GONE, row.findViewById(R.id.barIndicatorImageView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.notifIndicatorImageView).getVisibility());

        // A second click on the bar box turns it back on and shows its indicator, so the check
        // works in both directions.
        row.findViewById(R.id.barShowCheckBox).performClick();
        assertTrue(pixbar(TypePixbar.BATTERY).barShow);
        assertEquals(View.VISIBLE, row.findViewById(R.id.barIndicatorImageView).getVisibility());
    }

    @Test
    public void freeVersionAllowsOneIndicatorAndKeepsItWhenReopened() {
        MainActivity activity = openMainScreen();
        // The first indicator turned on is accepted and stored.
        row(activity, 0).findViewById(R.id.indicatorSwitch).performClick();
        assertTrue(pixbar(TypePixbar.BATTERY).enabledIndicator);

        CompoundButton second = row(activity, 1).findViewById(R.id.indicatorSwitch);
        // A second indicator on the free version is refused: the FREE dialog appears, the switch
        // is turned back off and nothing is stored.
        second.performClick();
        assertEquals("Pixbars FREE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(second.isChecked());
        assertFalse(pixbar(TypePixbar.MEMORY).enabledIndicator);

        // The dialog count is kept to show that the reopened screen does not raise the FREE dialog
        // again while it restores the one stored indicator.
        int dialogs = ShadowDialog.getShownDialogs().size();
        MainActivity reopened = openMainScreen();
        // Binds the rows again now that billing has answered (the first binding ran while it was loading).
        reopened.updateUI();
        idle();
        assertTrue(((CompoundButton) row(reopened, 0).findViewById(R.id.indicatorSwitch)).isChecked());
        assertTrue(pixbar(TypePixbar.BATTERY).enabledIndicator);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
