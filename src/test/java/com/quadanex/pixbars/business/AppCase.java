/*
 * Base for the Robolectric tests of the business package. Before each test it resets the static
 * database handle and the billing flags. It then offers helpers to open the main screen, reach a
 * list row, and read the stored config and pixbar rows back through the data access classes.
 */
package com.quadanex.pixbars.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.quadanex.pixbars.R;
import com.quadanex.pixbars.business.General.Billing;
import com.quadanex.pixbars.dataaccess.ConfigDataAccess;
import com.quadanex.pixbars.dataaccess.PixbarDataAccess;
import com.quadanex.pixbars.dataaccess.base.StaticDataAccess;
import com.quadanex.pixbars.domain.ConfigDomain;
import com.quadanex.pixbars.domain.PixbarDomain;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test a fresh database and billing state (both static, kept by the test JVM) and the
 * steps the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected Application app;

    @Before
    public void freshStart() {
        app = RuntimeEnvironment.getApplication();
        // Read by reflection because the field is private. It is closed and cleared so that no
        // test reuses the database handle left by the one before.
        SQLiteDatabase database = ReflectionHelpers.getStaticField(StaticDataAccess.class, "sqLiteDatabase");
        if (database != null) {
            database.close();
            ReflectionHelpers.setStaticField(StaticDataAccess.class, "sqLiteDatabase", null);
        }
        Billing.isPremiumLicenseVersion = false;
        Billing.loadingInApp = false;
        Billing.mHelper = null;
        PixbarService.toggleNotif = null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity openMainScreen() {
        // setup runs create, start and resume, and the drain that follows runs work the screen
        // posted. The started-activity queue is then emptied, so later getNextStartedActivity
        // calls see only what the test itself triggers.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The overlay and runtime permission screens it asks for are not under test.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return activity;
    }

    protected static View row(MainActivity activity, int position) {
        return ((ListView) activity.findViewById(R.id.pixbarsListView)).getChildAt(position);
    }

    protected ConfigDomain config() {
        ConfigDomain config = new ConfigDomain();
        config.id = 1;
        // getItem is passed a domain object that carries only id 1, the single config row.
        return new ConfigDataAccess(app).getItem(config);
    }

    protected PixbarDomain pixbar(PixbarDomain.TypePixbar type) {
        // The where clause matches the PB_TYPE column against the type's stored value.
        return new PixbarDataAccess(app).getItem("PB_TYPE = " + type.toValue());
    }
}
