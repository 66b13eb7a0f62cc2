/*
 * Stores and reads download records in the SQLite table down_load_info through query, insert,
 * update and delete helpers inherited from DatabaseHelper. getCreateTableSql supplies the schema,
 * and saveApkInfo inserts a row built from a ThreadInfo. updateInfo rewrites the progress and
 * state of the rows for a url, and the two read methods map rows back into new ThreadInfoImpl
 * objects. Rows are looked up by url everywhere except getThreadInfoList and delApkinfoByState,
 * which select by state.
 */
package com.daldara.game.common.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownLoadDAOImpl extends DatabaseHelper implements DownLoadDAO{

	/**
	 * Every statement in this class and the schema use this name. Because the table is created
	 * with "if not exists", renaming it leaves old rows in the previous table.
	 */
	private static final String TABLE_NAME = "down_load_info";

	public DownLoadDAOImpl(Context context) {
		super(context);
	}

	public DownLoadDAOImpl(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, factory);
	}

	@Override
	public void delApkinfoByState(int state) {
		// The state is bound as a string, and the integer affinity of the state column lets SQLite
		// compare it numerically against the stored integers.
		delete(TABLE_NAME, "state = ?", new String[]{String.valueOf(state)});

	}

	@Override
	public void delete(String url) {
		delete(TABLE_NAME, "url = ?", new String[]{url});
	}

	@Override
	public void deleteAll() {
		deleteAll(TABLE_NAME);
	}

	@Override
	public boolean hasNoApkInfo(String url) {
		// Only the row count is used, so the column list just has to name existing columns. A null
		// cursor counts as "no info", and the cursor is closed on both branches.
		boolean isnull;
		String[] columns = new String[] {"_id", "thread_id", "start_position", "end_position", "downed_size", "icon_url", "url",
				"state", "name", "size" };
		String selection = "url = ?";
		String[] selectionArgs = new String[] {url};
		Cursor c  = query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

		if(c==null||c.getCount()==0){
			isnull = true;
		}else {
			isnull = false;
		}
		if (c != null) {
			c.close();
		}
		return isnull;
	}

	@Override
	public String getCreateTableSql() {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ");
		sb.append(TABLE_NAME).append(" (");
		sb.append("_id").append(" integer primary key,");
		sb.append("thread_id").append(" integer,");
		sb.append("start_position").append(" integer,");
		sb.append("end_position").append(" integer,");
		sb.append("downed_size").append(" integer,");
		sb.append("icon_url").append(" char,");
		sb.append("url").append(" char,");
		sb.append("state").append(" integer,");
		sb.append("name").append(" char,");
		sb.append("size").append(" integer ");
		sb.append(")");
		return sb.toString();
	}

	@Override
	public List<ThreadInfo> getThreadInfoList(int state) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		String cmd = "select "+"thread_id"+","+"start_position"+","+"end_position"+","+"downed_size"+","
				+"state"+","+"name"+","+"size"+","+"name"+","+"icon_url"+","+"url"+ " from " + TABLE_NAME +" where "+"state"+"= ?";
		Cursor cursor = sqlQuery(cmd, new String[]{String.valueOf(state)});

		if(cursor==null||cursor.getCount()==0){
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}else{
			while (cursor.moveToNext()) {
				ThreadInfo item = new ThreadInfoImpl();
				// Columns are found by name, so the order of the select list does not matter;
				// downed_size maps to beforedownload_size and name maps to apkName.
				int index = cursor.getColumnIndex("thread_id");
				item.setThread_id(cursor.getInt(index));
				item.setEnd_position(cursor.getInt(cursor.getColumnIndex("end_position")));
				item.setStart_position(cursor.getInt(cursor.getColumnIndex("start_position")));
				item.setBeforedownload_size(cursor.getInt(cursor.getColumnIndex("downed_size")));
				item.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
				item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				item.setState(cursor.getInt(cursor.getColumnIndex("state")));
				item.setApkName(cursor.getString(cursor.getColumnIndex("name")));
				item.setSize(cursor.getInt(cursor.getColumnIndex("size")));

				list.add(item);
			}
			cursor.close();
		}
		return list;
	}

	@Override
	public ThreadInfo getThreadInfos(String url) {
		ThreadInfo info = new ThreadInfoImpl();
		String cmd = "select "+"thread_id"+","+"start_position"+","+"end_position"+","+"downed_size"+","
				+"state"+","+"name"+","+"size"+","+"icon_url"+","+"url"+ " from " + TABLE_NAME +" where "+"url"+"=?";
		Cursor cursor = sqlQuery(cmd, new String[]{url});
		if(cursor==null||cursor.getCount()==0){
			if (cursor != null) {
				cursor.close();
			}
			return null;
		}else{
			while (cursor.moveToNext()) {
				info.setThread_id(cursor.getInt(cursor.getColumnIndex("thread_id")));
				info.setEnd_position(cursor.getInt(cursor.getColumnIndex("end_position")));
				info.setStart_position(cursor.getInt(cursor.getColumnIndex("start_position")));
				info.setBeforedownload_size(cursor.getInt(cursor.getColumnIndex("downed_size")));
				info.setIconUrl(cursor.getString(cursor.getColumnIndex("icon_url")));
				info.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				info.setState(cursor.getInt(cursor.getColumnIndex("state")));
				info.setApkName(cursor.getString(cursor.getColumnIndex("name")));
				info.setSize(cursor.getInt(cursor.getColumnIndex("size")));
			}
			cursor.close();
		}
		return info;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }


	@Override
	public void saveApkInfo(ThreadInfo info) {
		ContentValues values = new ContentValues();
		values.put("thread_id", info.getThread_id());
		values.put("start_position", info.getStart_position());
		values.put("end_position", info.getEnd_position());
		values.put("downed_size", info.getBeforedownload_size());
		values.put("url", info.getUrl());
		values.put("icon_url", info.getIconUrl());
		values.put("state", info.getState());
		values.put("name", info.getApkName());
		values.put("size", info.getSize());
		insert(TABLE_NAME, null, values);
	}

	@Override
	public void updateInfo(int thread_id, int position, int state, String url) {
		StringBuilder sb = new StringBuilder();
		sb.append("url").append("=? ");
		String whereClause = sb.toString();
		ContentValues values = new ContentValues();
		values.put("thread_id",thread_id );
		values.put("downed_size", position);
		values.put("url", url);
		values.put("state", state);
		update(TABLE_NAME, values, whereClause, new String[] { url });
	}

}
