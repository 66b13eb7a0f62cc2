/*
 * An abstract SQLiteOpenHelper for the DB_NAME database at version 1. It keeps one writable
 * SQLiteDatabase in a static field and forwards insert, query, update, delete and raw SQL calls to
 * it. Subclasses supply only the table's create statement through getCreateTableSql().
 */
package com.daldara.game.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "6L-Download-APK-DB.db";
	public static int version = 1;

	/**
	 * Shared by every instance and reopened only when null or closed, so closing it affects all
	 * helpers.
	 */
	private static SQLiteDatabase sqLiteDatabase;

	public DatabaseHelper(Context context) {
		this(context, null);
	}

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DB_NAME, factory, version);
		if (sqLiteDatabase == null || !sqLiteDatabase.isOpen()) {
			sqLiteDatabase = getWritableDatabase();
		}
		// onCreate runs on every construction, not just when the file is first created, so the
		// create statement must succeed on an existing table, e.g. CREATE TABLE IF NOT EXISTS.
		onCreate(sqLiteDatabase);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return sqLiteDatabase.delete(table, whereClause, whereArgs);
	}

	/**
	 * 删除表中所有数据。
	 */
	public int deleteAll(String table) {
		// A null where clause makes SQLite delete every row; the return value is the number of
		// rows removed.
		return delete(table, null, null);
	}

	/** 更丰富的sql支持 */
	public void execSQL(String sql) {
		sqLiteDatabase.execSQL(sql);
	}

	public void execSQL(String sql, String[] bindArgs) {
		sqLiteDatabase.execSQL(sql, bindArgs);
	}

	/** 当前数据库的建表语句 */
	public abstract String getCreateTableSql();

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return sqLiteDatabase.insert(table, nullColumnHack, values);
	}

	/**
	 * Unlike insert(), which returns -1 on failure, this throws an SQLException.
	 */
	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
		return sqLiteDatabase.insertOrThrow(table, nullColumnHack, values);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getCreateTableSql());
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return sqLiteDatabase.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	public Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return sqLiteDatabase.query(table, columns, selection, selectionArgs,
				groupBy, having, orderBy, limit);
	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return sqLiteDatabase.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * 支持更丰富更多功能的sql查询支持。并返回游标
	 */
	public Cursor sqlQuery(String sql, String[] selectionArgs) {
		// The caller owns the returned Cursor and must close it.
		return sqLiteDatabase.rawQuery(sql, selectionArgs);
	}

	/**
	 * 支持更丰富更多功能的sql查询支持。并返回游标
	 */
	public Cursor sqlQueryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
		return sqLiteDatabase.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
	}

	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		return sqLiteDatabase.update(table, values, whereClause, whereArgs);
	}
}
