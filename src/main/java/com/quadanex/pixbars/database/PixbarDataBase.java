/*
 * Holds the PIXBAR table's name, its twelve column names and the SQL that creates and drops the
 * table. It also holds an update list and an empty seed-data list.
 */
package com.quadanex.pixbars.database;

import java.util.ArrayList;
import java.util.List;

public class PixbarDataBase {
	
	public static final String TABLE = "PIXBAR";
	
	public class Columns {
		public static final String ID_PIXBAR = "PB_ID";
		public static final String TYPE = "PB_TYPE";
		public static final String ENABLE_INDICATOR = "PB_ENABLE_INDICATOR";
		public static final String BAR_SHOW = "PB_BAR_SHOW";
		public static final String BAR_COLOR = "PB_BAR_COLOR";
		public static final String BAR_SIZE = "PB_BAR_SIZE";
		public static final String BAR_MARGIN = "PB_BAR_MARGIN";
		public static final String NOTIF_SHOW = "PB_NOTIF_SHOW";
		public static final String NOTIF_PERCENT = "PB_NOTIF_PERCENT";
		public static final String NOTIF_COLOR = "PB_NOTIF_COLOR";
		public static final String INVERT_VALUE = "PB_INVERT_VALUE";
		public static final String RATE_MONITORING = "PB_RATE_MONITORING";
	}	
	
	public static String getSQLCreateTable() {
		// The format fills thirteen placeholders: the table name, then PB_ID as an AUTOINCREMENT
		// primary key, then eleven INTEGER columns in argument order. Flags are kept as 0 or 1,
		// and colors, sizes and margins are kept as plain integers.
		String createSQL = String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER," + 
				"%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER," +
				"%s INTEGER,%s INTEGER,%s INTEGER)",
				TABLE,
				Columns.ID_PIXBAR,
				Columns.TYPE,
				Columns.ENABLE_INDICATOR,
				Columns.BAR_SHOW,
				Columns.BAR_COLOR,
				Columns.BAR_SIZE,
				Columns.BAR_MARGIN,
				Columns.NOTIF_SHOW,
				Columns.NOTIF_PERCENT,
				Columns.NOTIF_COLOR,
				Columns.INVERT_VALUE,
				Columns.RATE_MONITORING);
		
		return (createSQL);
	}
	
	public static String getSQLDropTable() {
		return("DROP TABLE IF EXISTS " + TABLE);
	}
	
	public static List<String> getSQLUpdates() {
		List<String> updateList = new ArrayList<String>();
		
		// As for CONFIG, the update list holds just the create statement, and getSQLInsertData
		// returns an empty list, so no rows are seeded.
		String updateSQL = getSQLCreateTable();
		updateList.add(updateSQL);
		
		return(updateList);
	}
	
	public static List<String> getSQLInsertData() {
		List<String> insertList = new ArrayList<String>();

		return(insertList);
	}
}
