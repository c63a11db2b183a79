/*
 * Creates and seeds the app's SQLite database through Android's SQLiteOpenHelper, which calls
 * onCreate when the database file is first made and onUpgrade when DB_VERSION is higher than the
 * stored version. onCreate builds the config table, then the pixbar table, then calls insertData
 * to run the seed statements from ConfigDataBase and then PixbarDataBase. Create, update and seed
 * statements each run in their own try block, so a failing statement is logged and the ones after
 * it still run.
 */
package com.quadanex.pixbars.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quadanex.pixbars.database.ConfigDataBase;
import com.quadanex.pixbars.database.PixbarDataBase;

import java.util.List;

public class HelperDataBase extends SQLiteOpenHelper {

    public static final String DB_NAME    = "com.quadanex.pixbars.database";
    public static final int    DB_VERSION = 1;
    public Context context;

    public HelperDataBase(Context context) {
        // The null cursor factory selects the default cursors, and DB_VERSION is compared with the
        // version stored in the file to choose between onCreate and onUpgrade.
        super(context, DB_NAME, null, DB_VERSION );
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqlDB) {
        try {
            sqlDB.execSQL(ConfigDataBase.getSQLCreateTable());
        } catch (Exception e) {
            Log.println(0, "Error", e.getMessage());
        }
        try {
            sqlDB.execSQL(PixbarDataBase.getSQLCreateTable());
        } catch (Exception e) {
            Log.println(0, "Error", e.getMessage());
        }
        // Seeding happens only here, after both tables exist, because onUpgrade never calls
        // insertData.
        insertData(sqlDB);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlDB, int oldVersion, int newVersion) {
        // Every update statement runs whatever oldVersion and newVersion are, config updates
        // before pixbar updates. Each table is dropped first, so its CREATE can run again.
        sqlDB.execSQL(ConfigDataBase.getSQLDropTable());
        List<String> updateList = ConfigDataBase.getSQLUpdates();
        for (String insertSQL : updateList) {
            try {
                sqlDB.execSQL(insertSQL);
            } catch (Exception e) {
                Log.println(0, "Error", e.getMessage());
            }
        }
        sqlDB.execSQL(PixbarDataBase.getSQLDropTable());
        updateList = PixbarDataBase.getSQLUpdates();
        for (String insertSQL : updateList) {
            try {
                sqlDB.execSQL(insertSQL);
            } catch (Exception e) {
                Log.println(0, "Error", e.getMessage());
            }
        }
    }

    /**
     * Works on the database handed in by the caller instead of opening its own, so inside onCreate
     * it writes to the database that is still being created.
     */
    public void insertData(SQLiteDatabase sqlDB) {
        List<String> insertList = ConfigDataBase.getSQLInsertData();
        for (String insertSQL : insertList) {
            try {
                sqlDB.execSQL(insertSQL);
            } catch (Exception e) {
                Log.println(0, "Error", e.getMessage());
            }
        }
        insertList = PixbarDataBase.getSQLInsertData();
        for (String insertSQL : insertList) {
            try {
                sqlDB.execSQL(insertSQL);
            } catch (Exception e) {
                Log.println(0, "Error", e.getMessage());
            }
        }
    }
}
