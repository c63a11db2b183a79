/*
 * Provides generic SQLite table access. Subclasses supply the column list, an id filter and the
 * cursor and ContentValues conversions, and the shared methods build queries, inserts, updates,
 * deletes and upserts on them. All instances work on the one database handed out by
 * StaticDataAccess. Exceptions raised while mapping rows or writing are logged at debug level, and
 * the method then returns null, an empty list or 0.
 */
package com.quadanex.pixbars.dataaccess.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public abstract class BaseDataAccess<T> {
	protected SQLiteDatabase sqLiteDatabase;
	
	protected String _table;
	
	protected BaseDataAccess(Context context, String table) {
		try {
			this.sqLiteDatabase = StaticDataAccess.getSqLiteDatabase(context);
			this._table = table;
		} catch (Exception ex) {
		}
	}
	
	protected abstract String getWhereID(T Item);
	protected abstract String[] getColumns();
	protected abstract ContentValues mapItemToContentValues(T Item);
	protected abstract T mapCursorToItem(Cursor cursor);

	// consultas	
	public T getItem(T Item) {
		return getItem(getWhereID(Item));	
	}
			
	public T getItem(String where) {
		T Item = null;

		Cursor cursor = this.sqLiteDatabase.query(this._table, getColumns(), where, null, null, null, null );
			
		try
		{
			// Only exactly one matching row gives a result; zero rows or two or more rows both
			// return null.
			if (cursor.getCount() == 1)
			{
				cursor.moveToFirst();			
				Item = mapCursorToItem(cursor);
			}
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
		}
		finally 
		{
			// Closing in finally releases the cursor even when mapping a row throws.
			cursor.close();
		}
		
		return(Item);
	}
	
	public ArrayList<T> getListItems(String where, String orderBy){		
		ArrayList<T> listTask = null;
		Cursor cursor = this.sqLiteDatabase.query( this._table, getColumns(), where, null, null, null, orderBy);
		
		try
		{
			listTask = new ArrayList<T>();
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					listTask.add(mapCursorToItem(cursor));
					cursor.moveToNext();
				}
			}
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
			// If any row fails to map, the rows already read are discarded, so the caller gets
			// every row or none.
			listTask = new ArrayList<T>();
		}
		finally 
		{
			cursor.close();
		}
		
		return listTask;
	}
	
	public ArrayList<T> getListItems(String orderBy){
		// Android's query builder adds no WHERE clause for an empty or null filter, so this
		// returns every row in the given order.
		return getListItems("", orderBy);
	}
	
	public ArrayList<T> getListItems()
	{
		return getListItems(null, null);
	}	

	// comandos CRUD
	public Boolean existItem( T Item )
	{
		return existItem( getWhereID( Item ) );
	}
	
	public Boolean existItem(String where)
	{
		ArrayList<T> list = getListItems(where, null);
		return list != null && list.size() > 0;
	}	
	
	public Integer insertItem(T Item)
	{
		int id = 0;
		
		try
		{
			// The long row ID is narrowed to int, and the result stays 0 if the insert throws.
			id = (int)this.sqLiteDatabase.insertWithOnConflict( this._table, null, mapItemToContentValues(Item), SQLiteDatabase.CONFLICT_IGNORE);
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
		}
		
		return(id);
	}	
	
	public Integer updateItem( T Item )
	{
		return updateItem( Item, getWhereID( Item ) );
	}	
	
	public Integer updateItem(T Item, String where)
	{
		int id = 0;
		
		try
		{
			// The result is the number of rows changed, not an id; it is 0 when nothing matches or
			// the update throws.
			id = this.sqLiteDatabase.updateWithOnConflict( this._table, mapItemToContentValues(Item), where, null, SQLiteDatabase.CONFLICT_IGNORE);
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
		}
		
		return(id);
	}
	
	public Integer deleteItem( T Item )
	{
		return deleteItem( getWhereID( Item ) );
	}	
	
	public Integer deleteItem( String where )
	{
		int id = 0;
		
		try
		{
			id = this.sqLiteDatabase.delete( this._table, where, null);
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
		}
		
		return(id);
	}	
	
	public Integer setItem( T Item )
	{
		return setItem( Item, getWhereID( Item ) );
	}	
	
	public Integer setItem( T Item, String where )
	{
		int id = 0;
		
		try
		{
			// With one existing matching row, the update path returns 1; with none, the insert
			// path returns the new row's ID. The meaning of the result therefore depends on which
			// path ran.
			if( existItem( where ) )
			{
				id = updateItem( Item, where );
			}
			else
			{
				id = insertItem( Item );
			}
		}
		catch( Exception ex )
		{
			Log.d(BaseDataAccess.class.getSimpleName(), ex.getMessage());
		}
		
		return(id);
	}	
}
