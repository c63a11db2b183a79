/*
 * Opens one database through HelperDataBase on the first call and hands that same connection to
 * every later caller; the context passed on later calls is not used.
 */
package com.quadanex.pixbars.dataaccess.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quadanex.pixbars.database.helper.HelperDataBase;

public class StaticDataAccess {
	private static HelperDataBase helperDataBase = null;
	private static SQLiteDatabase sqLiteDatabase = null;

	public static SQLiteDatabase getSqLiteDatabase(Context context) {
		if (sqLiteDatabase == null) {
			helperDataBase = new HelperDataBase(context);
			sqLiteDatabase = helperDataBase.getReadableDatabase();
		}

		return (sqLiteDatabase);
	}

}
