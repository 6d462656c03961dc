/*
 * Reads and writes rows of the behavior table, whose columns are _id, behavior and status. Every
 * method is static synchronized on the class, opens its own DBHelper and database, and closes both
 * before returning, so no connection is kept between calls. Failures are printed and swallowed:
 * query returns whatever rows it managed to read, and insert, update and delete simply leave the
 * table unchanged.
 */
package com.syridex.balinanalyse.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class BehaviorProvider {
	
	/**
	 * Example: status 1 becomes selection "status=?" with argument "1", passed on to query.
	 */
	public synchronized static ArrayList<Behavior> queryByStatus(Context context,int status){
		String selection = "status=?";
		String[] selectionArgs = {String.valueOf(status)};
		return query(context, selection, selectionArgs);
	}
	
	/**
	 * 根据语句执行查询
	 */
	public synchronized static ArrayList<Behavior> query(Context context,String selection,String[] selectionArgs) {
		ArrayList<Behavior> behaviors = new ArrayList<Behavior>();
		Cursor cursor = null;
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			try {
				String[] columns = null;
				// Null columns select all columns, and a null selection with null arguments
				// matches every row. Only _id and behavior are copied out; the status column is
				// not read into the returned objects.
				cursor = db.query("behavior", columns, selection, selectionArgs, null, null, null);
				if (cursor != null) {
					while (cursor.moveToNext()) {
						Behavior behavior = new Behavior();
						behavior.setId(cursor.getInt(cursor.getColumnIndex("_id")));
						behavior.setBehavior(cursor.getString(cursor.getColumnIndex("behavior")));
						behaviors.add(behavior);
					}
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
		}
		db.close();
		dbHelper.close();
		return behaviors;
	}

	/**
	 * 根据语句执行插入
	 */
	public synchronized static void insert(Context context,Behavior behavior) {
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			ContentValues values = new ContentValues();
			values.put("behavior", behavior.getBehavior());
			// No _id is put, so the database assigns one; that id is not written back to the
			// caller's Behavior.
			values.put("status", behavior.getStatus());
			db.insert("behavior", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			db.close();
			dbHelper.close();
		}

	}
	
	public synchronized static void updateStatus(Context context,Behavior behavior,int status){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id=?";
		try {
			ContentValues args = new ContentValues();
			// Rewrites the behavior text together with the new status on the row whose _id equals
			// behavior.getId().
			args.put("behavior", behavior.getBehavior());
			args.put("status", status);
			String[] whereArgs = { String.valueOf(behavior.getId())};
			db.update("behavior", args, whereClause, whereArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
			dbHelper.close();
		}
	}
	
	public synchronized static void delete(Context context,Behavior behavior){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "_id=?";
		// Deletion matches on id only, so the Behavior must come from query or queryByStatus to
		// carry its row id.
		String[] whereArgs = { String.valueOf(behavior.getId())};
		try {
			db.delete("behavior", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.close();
			dbHelper.close();
		}
	}
}
