/*
 * Converts pixel bar settings between PixbarDomain objects and rows of the PIXBAR table for the
 * generic base class. Reads turn stored 0/1 integers into booleans and a stored type number into
 * an enum constant. Writes do the reverse and leave out the id for new items, so SQLite can assign
 * one.
 */
package com.quadanex.pixbars.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.pixbars.dataaccess.base.BaseDataAccess;
import com.quadanex.pixbars.database.PixbarDataBase;
import com.quadanex.pixbars.domain.PixbarDomain;

public class PixbarDataAccess extends BaseDataAccess<PixbarDomain>
{
    public PixbarDataAccess(Context context)
    {
        super(context, PixbarDataBase.TABLE);
    }

    @Override
    protected String[] getColumns()
    {
        // Each column read in mapCursorToItem has to be listed here, since the query returns only
        // these columns.
        return new String[]{PixbarDataBase.Columns.ID_PIXBAR,
                PixbarDataBase.Columns.TYPE,
                PixbarDataBase.Columns.ENABLE_INDICATOR,
                PixbarDataBase.Columns.BAR_SHOW,
                PixbarDataBase.Columns.BAR_COLOR,
                PixbarDataBase.Columns.BAR_SIZE,
                PixbarDataBase.Columns.BAR_MARGIN,
                PixbarDataBase.Columns.NOTIF_SHOW,
                PixbarDataBase.Columns.NOTIF_PERCENT,
                PixbarDataBase.Columns.NOTIF_COLOR,
                PixbarDataBase.Columns.INVERT_VALUE,
                PixbarDataBase.Columns.RATE_MONITORING};
    }

    @Override
    protected String getWhereID(PixbarDomain Item)
    {
        // An id of 7 gives " (PB_ID = 7) ".
        return " (" + PixbarDataBase.Columns.ID_PIXBAR + " = " + Item.id.toString() + ") ";
    }

    @Override
    protected PixbarDomain mapCursorToItem(Cursor cursor)
    {
        PixbarDomain pixbar = new PixbarDomain();

        pixbar.id = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.ID_PIXBAR));
        // The stored number is used as a position in TypePixbar.values(), so it must lie between
        // zero and the number of constants minus one. Any other number throws
        // ArrayIndexOutOfBoundsException, which the base class catches and logs.
        pixbar.type = PixbarDomain.TypePixbar.values()[cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.TYPE))];
        // Each boolean column holds 1 for true, and any other stored value reads back as false.
        pixbar.enabledIndicator = cursor.getInt(cursor
                .getColumnIndex(PixbarDataBase.Columns.ENABLE_INDICATOR)) == 1;
        pixbar.barShow = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.BAR_SHOW)) == 1;
        pixbar.barColor = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.BAR_COLOR));
        pixbar.barSize = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.BAR_SIZE));
        pixbar.barMargin = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.BAR_MARGIN));
        pixbar.notifShow = cursor.getInt(cursor
                .getColumnIndex(PixbarDataBase.Columns.NOTIF_SHOW)) == 1;
        pixbar.notifPercent = cursor.getInt(cursor
                .getColumnIndex(PixbarDataBase.Columns.NOTIF_PERCENT)) == 1;
        pixbar.notifColor = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.NOTIF_COLOR));
        pixbar.invertValue = cursor.getInt(cursor.getColumnIndex(PixbarDataBase.Columns.INVERT_VALUE)) == 1;
        pixbar.rateMonitoring = cursor.getInt(cursor
                .getColumnIndex(PixbarDataBase.Columns.RATE_MONITORING));

        return pixbar;
    }

    @Override
    protected ContentValues mapItemToContentValues(PixbarDomain Item)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.clear();

        // An id of zero or less marks a new item: the key is left out so the AUTOINCREMENT column
        // assigns the next id. A positive id is stored as given, so an update rewrites the key
        // with the same value.
        if (Item.id > 0)
            contentValues.put(PixbarDataBase.Columns.ID_PIXBAR, Item.id);

        // The type is written through toValue(), while reading indexes values() with the stored
        // number, so the two must agree for a row to read back as the same type.
        contentValues.put(PixbarDataBase.Columns.TYPE, Item.type.toValue());
        contentValues.put(PixbarDataBase.Columns.ENABLE_INDICATOR, Item.enabledIndicator ? 1 : 0);
        contentValues.put(PixbarDataBase.Columns.BAR_SHOW, Item.barShow ? 1 : 0);
        contentValues.put(PixbarDataBase.Columns.BAR_COLOR, Item.barColor);
        contentValues.put(PixbarDataBase.Columns.BAR_SIZE, Item.barSize);
        contentValues.put(PixbarDataBase.Columns.BAR_MARGIN, Item.barMargin);
        contentValues.put(PixbarDataBase.Columns.NOTIF_SHOW, Item.notifShow ? 1 : 0);
        contentValues.put(PixbarDataBase.Columns.NOTIF_PERCENT, Item.notifPercent ? 1 : 0);
        contentValues.put(PixbarDataBase.Columns.NOTIF_COLOR, Item.notifColor);
        contentValues.put(PixbarDataBase.Columns.INVERT_VALUE, Item.invertValue ? 1 : 0);
        contentValues.put(PixbarDataBase.Columns.RATE_MONITORING, Item.rateMonitoring);

        return contentValues;
    }
}
