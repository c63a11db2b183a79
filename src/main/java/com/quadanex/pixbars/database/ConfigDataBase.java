/*
 * Holds the CONFIG table's name and column names, the SQL that creates and drops the table, and
 * the lists of update statements and seed data.
 */
package com.quadanex.pixbars.database;

import java.util.ArrayList;
import java.util.List;

public class ConfigDataBase {
	
	public static final String TABLE = "CONFIG";
	
	public class Columns {
		public static final String ID_CONFIG = "CG_ID";
		public static final String ENABLE_PIXBARS_SERVICE = "CG_ENABLE_PIXBARS_SERVICE";
		public static final String MODE_NOTIFICATION = "CG_MODE_NOTIFICATION";
		public static final String CURRENT_PIXBAR = "CG_CURRENT_PIXBAR";		
	}	
	
	public static String getSQLCreateTable() {
		// CG_ID becomes an integer primary key without AUTOINCREMENT. The other three settings are
		// plain INTEGER columns, with the service flag kept as 0 or 1.
		String createSQL = String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INTEGER,%s INTEGER,%s INTEGER)",
				TABLE, 
				Columns.ID_CONFIG,
				Columns.ENABLE_PIXBARS_SERVICE,
				Columns.MODE_NOTIFICATION,
				Columns.CURRENT_PIXBAR);
		
		return (createSQL);
	}
	
	public static String getSQLDropTable() {
		return("DROP TABLE IF EXISTS " + TABLE);
	}
	
	public static List<String> getSQLUpdates() {
		List<String> updateList = new ArrayList<String>();
		
		String updateSQL = getSQLCreateTable();
		updateList.add(updateSQL);
		
		return(updateList);
	}
	
	public static List<String> getSQLInsertData() {
		List<String> insertList = new ArrayList<String>();

		return(insertList);
	}
}
