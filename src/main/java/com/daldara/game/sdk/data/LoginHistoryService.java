/*
 * Reads and writes saved login accounts in the login_history table of the SQLite database opened
 * through ManageDatabase. Each row becomes a LoginHistory built from its seven columns in table
 * order: id, uid, account, password, p2, game_name, last_login_time. In practice rows are keyed by
 * account plus game name: saveOrUpdate looks one up and then either updates it or inserts a new
 * row. Each insert or update through save and update stamps the current time in milliseconds, so
 * getAll can list the most recent first.
 */
package com.daldara.game.sdk.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.daldara.game.sdk.data.bean.LoginHistory;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryService {
    private ManageDatabase dbManger;

    public LoginHistoryService(Context context) {
        this.dbManger = new ManageDatabase(context);
    }

    /**
     * Deletes rows by id with one statement; three ids build the placeholder list ?,?,? and the
     * ids are bound in order, while no ids means no statement runs.
     */
    public void delete(Integer... ids) {
        if (ids.length > 0) {
            StringBuilder sb=new StringBuilder();
            for (Integer id : ids) {
                sb.append('?').append(',');
            }
            // Drops the trailing comma the loop leaves after the last placeholder.
            sb.deleteCharAt(sb.length()-1);
            SQLiteDatabase db = dbManger.getWritableDatabase();
            db.execSQL("delete from login_history where id in("+sb+")", (Object[]) ids);
        }
    }

    public LoginHistory findByAccount(String account) {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        // Matches the account in any game and returns the first row SQLite yields, or null;
        // try-with-resources closes the cursor.
        try (Cursor cursor = db.rawQuery("select * from login_history where account=? ", new String[]{account})) {
            if (cursor.moveToNext()) {
                return new LoginHistory(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6));
            }
            return null;
        }
    }
    /**
     * Returns the row for this account in this game, or null when none is saved.
     */
    public LoginHistory findByAccountGame(String account, String gameName) {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("select * from login_history where account=? and game_name=?", new String[]{account, gameName})) {
            if (cursor.moveToNext()) {
                return new LoginHistory(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6));
            }
            return null;
        }
    }
    /**
     * Returns an empty list when the game has no saved accounts.
     */
    public List<LoginHistory> findbyGameNameAll(String gameName) throws Exception {
        List<LoginHistory> list = new ArrayList<>();
        SQLiteDatabase db = dbManger.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from login_history where game_name=?", new String[]{gameName});
        while (cursor.moveToNext()) {
            list.add(new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)));
        }
        cursor.close();
        return list;
    }

    public LoginHistory findbyid(Integer id) throws Exception {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("select * from login_history where id=?", new String[]{String.valueOf(id)})) {
            if (cursor.moveToNext()) {
                return new LoginHistory(
                        cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6));
            }
            return null;
        }
    }


    /**
     * last_login_time is a text column, so the ordering compares strings; timestamps with the same
     * number of digits still sort newest first.
     */
    public List<LoginHistory> getAll() throws Exception {
        List<LoginHistory> logins = new ArrayList<>();
        SQLiteDatabase db = dbManger.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from login_history h order by h.last_login_time desc", new String[]{});
        while (cursor.moveToNext()) {
            logins.add(new LoginHistory(
                    cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getString(5),
                    cursor.getString(6)));
        }
        cursor.close();
        return logins;
    }

    /**
     * count(*) yields exactly one row; the 0 fallback only covers a cursor that has no row.
     */
    public long getcount() {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("select count(*) from login_history", null)) {
            if (cursor.moveToLast()) {
                return cursor.getLong(0);
            }
            return 0L;
        }
    }

    /**
     * Inserts a new row; id comes from autoincrement and last_login_time is the current time, not
     * a value taken from login.
     */
    public void save(LoginHistory login) {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        db.execSQL("insert into login_history(uid,account,password,p2,game_name,last_login_time) values(?,?,?,?,?,?)",
                new Object[]{
                        login.getUid(),
                        login.getAccount(),
                        login.getPassword(),
                        login.getP2(),
                        login.getGameName(),
                        System.currentTimeMillis()
                });
    }
    /**
     * 添加或修改登录账号
     * */
    public void saveOrUpdate(LoginHistory login) throws Exception {
        // The lookup uses account and game, the same pair that update matches in its WHERE clause.
        LoginHistory cacheLogin = findByAccountGame(login.getAccount(), login.getGameName());
        if (cacheLogin != null) {
            // A null or empty password keeps the stored one, so saving a login without a password
            // does not erase it.
            if (TextUtils.isEmpty(login.getPassword())) {
                login.setPassword(cacheLogin.getPassword());
            }
            update(login);
        } else {
            save(login);
        }
    }

    public void update(LoginHistory login) {
        SQLiteDatabase db = dbManger.getWritableDatabase();
        // game_name is written back with the same value it is matched on, so only password, p2 and
        // the timestamp change, and uid stays as stored.
        db.execSQL("update login_history set password=?,p2=?,game_name=?,last_login_time=? where account=? and game_name=?",
                new Object[]{login.getPassword(), login.getP2(), login.getGameName(), System.currentTimeMillis(), login.getAccount(), login.getGameName()});
    }
    /**
     * 修改密码
     * */
    public void updatePwd(String account, String pwd) throws Exception {
        // Changes the password of every row with this account, across all games.
        SQLiteDatabase db = dbManger.getWritableDatabase();
        db.execSQL("update login_history set password=? where account=?", new Object[]{pwd, account});
    }
}
