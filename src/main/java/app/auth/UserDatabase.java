/*
 * Keeps remembered logins in the sevenga_user_table_100 table, capped at five rows, and reads back
 * passwords, user types and the most or least recently used username. Each method fetches the
 * database from SdkCore into the shared db field, and several close it and null the field when
 * done. saveUser chains getAllUsernames, updateUser, getOldestUsername and deleteByUsername, and
 * relies on each of them reassigning db.
 */
package app.auth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.core.SdkCore;

public class UserDatabase {
	/**
	 * Indexes 0, 1 and 2 name the username, password and saved-flag columns; the other columns are
	 * named inline.
	 */
	public final static String[] COLUMNS = new String[] { "username", "password", "issaved" };
	public SQLiteDatabase db;

	/**
	 * Returns the insert's row id or the updated row count. It returns -1 when there are fewer
	 * than five rows, the user is new and db is null. For example, with five stored names and a
	 * new one, the row with the smallest login_time is deleted first, so the table stays at five
	 * rows.
	 */
	public long saveUser(String username, String pwd, String userId, String displayname, String token, String usertype,
	        long login_time, int isSave) {
		Logger.error("保存或更新用户名密码");
		boolean exist = false;
		db = SdkCore.getInstance().getDatabase();
		// 先判断是否保存过了该用户名,如果保存过了就更新密码
		long flag = -1;
		String[] usernames = getAllUsernames();
		if (usernames.length < 5) {
			for (int i = 0; i < usernames.length; i++) {
				if (username.equals(usernames[i])) {
					exist = true;
					break;
				}
			}
			if (exist) {
				// updateUser closes db and nulls it, so the closeDatabase call at the end does
				// nothing on this path.
				flag = updateUser(username, pwd, userId, displayname, token, usertype, login_time, isSave);
			} else if (null != db) {
				ContentValues values = new ContentValues();
				values.put(COLUMNS[0], username);
				values.put(COLUMNS[1], pwd);
				values.put("userid", userId);
				values.put("displayname", displayname);
				values.put("logintoken", token);
				values.put("usertype", usertype);
				values.put("login_time", login_time);// 登录的时间
				values.put(COLUMNS[2], isSave);

				flag = db.insert("sevenga_user_table_100", null, values);
			}
		} else if (usernames.length >= 5) {
			for (int i = 0; i < usernames.length; i++) {
				if (username.equals(usernames[i])) {
					exist = true;
					break;
				}
			}

			if (exist) {
				flag = updateUser(username, pwd, userId, displayname, token, usertype, login_time, isSave);
			} else {
				// getOldestUsername closes db, and deleteByUsername then fetches it again, which
				// is what lets the insert below use db.
				String oldestUsername = getOldestUsername();
				deleteByUsername(oldestUsername);
				ContentValues values = new ContentValues();
				values.put(COLUMNS[0], username);
				values.put(COLUMNS[1], pwd);
				values.put("userid", userId);
				values.put("displayname", displayname);
				values.put("logintoken", token);
				values.put("usertype", usertype);
				values.put("login_time", login_time);// 登录的时间
				values.put(COLUMNS[2], isSave);

				flag = db.insert("sevenga_user_table_100", null, values);
			}
		}

		closeDatabase();
		return flag;
	}

	/**
	 * Returns the number of rows deleted and leaves db open, unlike the query methods.
	 */
	public long deleteByUserType(String userType) {
		Logger.warnMessage("deleteType ====》》  删除");
		db = SdkCore.getInstance().getDatabase();
		return db.delete("sevenga_user_table_100", "usertype = ?", new String[] { String.valueOf(userType) });
	}

	public String getPassword(String username) {
		db = SdkCore.getInstance().getDatabase();
		String sql = "select * from sevenga_user_table_100 where username = ?";
		String password = "";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
		// Only the first matching row is read; no match gives an empty string.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			password = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
		}
		cursor.close();
		closeDatabase();
		return password;
	}

	/**
	 * Works in two passes: find the largest login_time, then fetch a row with that time. An empty
	 * table leaves latestTime at 0, so the result is an empty string unless a row stores 0. On
	 * ties, the first row returned wins.
	 */
	public String getLatestUsername() {
		long latestTime = 0l;
		db = SdkCore.getInstance().getDatabase();
		Cursor cur = db.query("sevenga_user_table_100", null, null, null, null, null, null);
		int count = cur.getCount();
		if (count > 0) {
			cur.moveToFirst();
			long time;
			for (int i = 0; i < count; i++) {
				time = cur.getLong(cur.getColumnIndex("login_time"));
				if (time > latestTime) {
					latestTime = time;
				}
				cur.moveToNext();
			}
		}
		cur.close();
		String sql = "select * from sevenga_user_table_100 where login_time = '" + latestTime + "'";
		String username = "";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			username = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
		}
		cursor.close();
		closeDatabase();
		return username;
	}

	public String getOldestUsername() {
		// Starts at the current time, so rows with later login times are never chosen; an empty
		// table gives an empty string unless a row holds exactly that time.
		long oldestTime = System.currentTimeMillis();
		db = SdkCore.getInstance().getDatabase();
		Cursor cur = db.query("sevenga_user_table_100", null, null, null, null, null, null);
		int count = cur.getCount();
		if (count > 0) {
			cur.moveToFirst();
			long time;
			for (int i = 0; i < count; i++) {
				time = cur.getLong(cur.getColumnIndex("login_time"));
				if (time < oldestTime) {
					oldestTime = time;
				}
				cur.moveToNext();
			}
		}
		cur.close();
		String sql = "select * from sevenga_user_table_100 where login_time = '" + oldestTime + "'";
		String username = "";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			username = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
		}
		cursor.close();
		closeDatabase();
		return username;

	}

	/**
	 * Returns one entry per row, duplicates included, and leaves db open; a null database gives an
	 * empty array.
	 */
	public String[] getAllUsernames() {
		db = SdkCore.getInstance().getDatabase();
		if (db != null) {
			Cursor cur = db.query("sevenga_user_table_100", null, null, null, null, null, null);
			int count = cur.getCount();
			String[] strArray = new String[count];
			if (count > 0) {
				cur.moveToFirst();
				for (int i = 0; i < count; i++) {
					strArray[i] = cur.getString(cur.getColumnIndex(COLUMNS[0]));
					cur.moveToNext();
				}
			}
			cur.close();
			return strArray;
		}
		return new String[0];
	}

	/**
	 * Like getPassword, it reads only the first matching row's usertype and returns an empty
	 * string when none matches.
	 */
	public String getUserType(String username) {
		db = SdkCore.getInstance().getDatabase();
		String sql = "select * from sevenga_user_table_100 where username = ?";
		String usertype = "";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			usertype = cursor.getString(cursor.getColumnIndex("usertype"));
		}
		cursor.close();
		closeDatabase();
		return usertype;
	}

	/**
	 * Returns the number of rows deleted and leaves db open for the caller's next step.
	 */
	public long deleteByUsername(String username) {
		db = SdkCore.getInstance().getDatabase();
		return db.delete("sevenga_user_table_100", COLUMNS[0] + " = ?", new String[] { String.valueOf(username) });
	}

	/**
	 * Rows are matched on userid, not username, so the username here is written as a new value.
	 * Returns the number of rows changed, which is 0 if the userid is not stored.
	 */
	public long updateUser(String username, String password, String userId, String displayname, String token,
	        String usertype, long login_time, int isSave) {
		db = SdkCore.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMNS[0], username);
		values.put(COLUMNS[1], password);
		values.put(COLUMNS[2], isSave);
		values.put("userid", userId);
		values.put("login_time", login_time);// 登录时间
		values.put("userid", userId);
		values.put("displayname", displayname);
		values.put("logintoken", token);
		values.put("usertype", usertype);
		long ret = db.update("sevenga_user_table_100", values, "userid = ?", new String[] { String.valueOf(userId) });
		closeDatabase();
		return ret;
	}

	/**
	 * Does the same update as updateUser but leaves username, password and the saved flag
	 * untouched, then closes db.
	 */
	public long updateLoginInfo(String userId, String displayname, String token, String usertype, long login_time) {
		db = SdkCore.getInstance().getDatabase();
		ContentValues values = new ContentValues();
		values.put("userid", userId);
		values.put("login_time", login_time);// 登录时间
		values.put("userid", userId);
		values.put("displayname", displayname);
		values.put("logintoken", token);
		values.put("usertype", usertype);
		long ret = db.update("sevenga_user_table_100", values, "userid = ?", new String[] { String.valueOf(userId) });
		closeDatabase();
		return ret;
	}

	/**
	 * Nulling the field makes repeat calls do nothing.
	 */
	public void closeDatabase() {
		if (null != db) {
			db.close();
			db = null;
		}
	}
}
