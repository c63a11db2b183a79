/*
 * Checks that calling setItem on an item that already has an id updates its row rather than
 * inserting a second one. It also checks that every field is written and read back.
 */
package com.quadanex.pixbars.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quadanex.pixbars.business.AppCase;
import com.quadanex.pixbars.domain.PixbarDomain;

import org.junit.Test;

import java.util.Arrays;

public class PixbarDataAccessTest extends AppCase {

    @Test
    public void setItemInsertsThenUpdatesTheSameRowWithEveryField() {
        PixbarDataAccess access = new PixbarDataAccess(app);
        PixbarDomain wifi = new PixbarDomain();
        wifi.type = PixbarDomain.TypePixbar.WIFI;
        // The first save inserts a row, and the id it returns is stored on the item so the next
        // save targets that row.
        wifi.id = access.setItem(wifi);

        wifi.enabledIndicator = false;
        wifi.barShow = true;
        wifi.barColor = 0xFF123456;
        wifi.barSize = 4;
        wifi.barMargin = 9;
        wifi.notifShow = true;
        wifi.notifPercent = false;
        wifi.notifColor = 0xFF654321;
        wifi.invertValue = true;
        wifi.rateMonitoring = 250;
        // Every field is changed after the insert, so a column that the update skipped would show
        // up in the comparison below.
        assertEquals(1, (int) access.setItem(wifi));

        // A single row proves the second save did not insert a duplicate.
        assertEquals(1, access.getListItems().size());
        // getItem takes a where-clause fragment, here matching the PB_TYPE column against the
        // enum's stored value.
        PixbarDomain stored = access.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.WIFI.toValue());
        assertEquals(wifi.id, stored.id);
        assertEquals(PixbarDomain.TypePixbar.WIFI, stored.type);
        assertEquals(Arrays.asList(false, true, 0xFF123456, 4, 9, true, false, 0xFF654321, true, 250),
                Arrays.asList(stored.enabledIndicator, stored.barShow, stored.barColor, stored.barSize, stored.barMargin,
                        stored.notifShow, stored.notifPercent, stored.notifColor, stored.invertValue, stored.rateMonitoring));
        // A type with no stored row gives null rather than an exception.
        assertNull(access.getItem("PB_TYPE = " + PixbarDomain.TypePixbar.BATTERY.toValue()));
    }
}
