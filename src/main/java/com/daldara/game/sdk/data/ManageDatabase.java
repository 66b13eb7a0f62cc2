/*
 * Creates and opens the SQLite database that holds the login_history table used by
 * LoginHistoryService. The file lives in the app's internal files directory under a fixed
 * subfolder, and its folders are created before SQLiteOpenHelper opens it.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 本地登录账号数据
 * */
public class ManageDatabase extends SQLiteOpenHelper {
    /**
     * Raising VERSION makes onUpgrade run, which drops and recreates the table.
     */
    public final static int VERSION = 1;
    public final static String DB_PATH = "db";
    public final static String DB_NAME = "br_kmdl_game_sdk.db";
    public ManageDatabase(Context context) {
        super(context, getMyDatabaseName(context), null, VERSION);
    }
    /**
     * Builds the full path filesDir/HuanJuYouSdk/db/br_kmdl_game_sdk.db; this path is passed to
     * SQLiteOpenHelper as the database name, so the directories are made first.
     */
    private static String getMyDatabaseName(Context context) {
        //内部存储（应用私有，账号密码不放外部存储）
        String path = context.getFilesDir().getPath() + File.separator + "HuanJuYouSdk" + File.separator + DB_PATH + File.separator;
        File fileDir = new File(path);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        return path+DB_NAME;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indices LoginHistoryService reads from select * results.
        db.execSQL("CREATE TABLE IF NOT EXISTS login_history (" +
                "id integer primary key autoincrement," +
                "uid varchar(32), " +
                "account varchar(20), " +
                "password varchar(32)," +
                "p2 varchar(32)," +
                "game_name varchar(60)," +
                "last_login_time varchar(13))");
    }

    /**
     * Every upgrade discards all saved accounts and starts again with an empty table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //删除后重建表
        db.execSQL("DROP TABLE IF EXISTS login_history");
        onCreate(db);
    }
}
