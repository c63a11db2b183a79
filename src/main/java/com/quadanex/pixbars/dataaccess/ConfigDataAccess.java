/*
 * Maps the configuration settings between ConfigDomain objects and rows of the CONFIG table. It
 * gives the generic base class the column list, the primary-key filter and both row conversions,
 * which that class uses for its queries and writes.
 */
package com.quadanex.pixbars.dataaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.quadanex.pixbars.dataaccess.base.BaseDataAccess;
import com.quadanex.pixbars.database.ConfigDataBase;
import com.quadanex.pixbars.domain.ConfigDomain;

public class ConfigDataAccess extends BaseDataAccess<ConfigDomain>
{
    public ConfigDataAccess(Context context)
    {
        super(context, ConfigDataBase.TABLE);
    }

    @Override
    protected String[] getColumns()
    {
        return new String[]{
                ConfigDataBase.Columns.ID_CONFIG,
                ConfigDataBase.Columns.ENABLE_PIXBARS_SERVICE,
                ConfigDataBase.Columns.MODE_NOTIFICATION,
                ConfigDataBase.Columns.CURRENT_PIXBAR,
        };
    }

    /**
     * Builds the filter used for single-item lookups, updates, deletes and upserts; an id of 1
     * yields " (CG_ID = 1) ".
     */
    @Override
    protected String getWhereID(ConfigDomain Item)
    {
        return " (" + ConfigDataBase.Columns.ID_CONFIG + " = " + Item.id.toString() + ") ";
    }

    @Override
    protected ConfigDomain mapCursorToItem(Cursor cursor)
    {
        ConfigDomain config = new ConfigDomain();

        config.id = cursor.getInt(cursor.getColumnIndex(ConfigDataBase.Columns.ID_CONFIG));
        // The service flag is stored as an integer, so only a stored 1 reads back as true, and 0
        // or any other value gives false.
        config.enablePixbarsService = cursor.getInt(cursor.getColumnIndex(ConfigDataBase.Columns.ENABLE_PIXBARS_SERVICE)) == 1;
        config.modeNotification = cursor.getInt(cursor.getColumnIndex(ConfigDataBase.Columns.MODE_NOTIFICATION));
        config.currentPixbar = cursor.getInt(cursor.getColumnIndex(ConfigDataBase.Columns.CURRENT_PIXBAR));

        return config;
    }

    @Override
    protected ContentValues mapItemToContentValues(ConfigDomain Item)
    {
        ContentValues contentValues = new ContentValues();

        contentValues.clear();

        // The id is always written, so an insert stores the caller's own key rather than letting
        // SQLite pick one.
        contentValues.put(ConfigDataBase.Columns.ID_CONFIG, Item.id);
        contentValues.put(ConfigDataBase.Columns.ENABLE_PIXBARS_SERVICE, Item.enablePixbarsService ? 1 : 0);
        contentValues.put(ConfigDataBase.Columns.MODE_NOTIFICATION, Item.modeNotification);
        contentValues.put(ConfigDataBase.Columns.CURRENT_PIXBAR, Item.currentPixbar);

        return contentValues;
    }
}
