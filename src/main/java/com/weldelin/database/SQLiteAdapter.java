/*
 * Stores saved addresses with their coordinates in a local SQLite table and reads them back as
 * cursors. A caller constructs the adapter, then calls openToRead or openToWrite to build the
 * helper and get a database handle. It then runs the insert, update, delete or query methods, and
 * finally calls close. The handle lives in a static field, so it is shared by every adapter
 * instance and the most recent open replaces it.
 */
package com.weldelin.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteAdapter {

	public static final String MYDATABASE_NAME = "MY_DATABASE";
	public static final String MYDATABASE_TABLE = "MY_TABLE";
	public static final int MYDATABASE_VERSION = 1;
	public static final String KEY_ID = "_id";
	public static final String KEY_LAT = "latitude";
	public static final String KEY_LONG = "longitude";
	public static final String KEY_FROM_ADDRESS = "from_Address";

	
	/**
	 * Coordinates are kept as text, and all three data columns reject null, so an insert with a
	 * null argument fails.
	 */
	private static final String SCRIPT_CREATE_DATABASE = "create table "
			+ MYDATABASE_TABLE + " (" + KEY_ID
			+ " integer primary key autoincrement, " + KEY_FROM_ADDRESS
			+ " text not null, " + KEY_LAT + " text not null, " + KEY_LONG
			+ " text not null);";

	private SQLiteHelper sqLiteHelper;
	static SQLiteDatabase sqLiteDatabase;

	private Context context;

	public SQLiteAdapter(Context c){
		context = c;
	}

	/**
	 * Builds a fresh helper on each call, and the first open on a device runs onCreate to make the
	 * table. One of the open methods must run before any read or write, or the static handle may
	 * still be null.
	 */
	public SQLiteAdapter openToRead() throws android.database.SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getReadableDatabase();
		return this;
	}

	public SQLiteAdapter openToWrite() throws android.database.SQLException {
		sqLiteHelper = new SQLiteHelper(context, MYDATABASE_NAME, null,
				MYDATABASE_VERSION);
		sqLiteDatabase = sqLiteHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes only this instance's helper. Calling it before an open method throws a
	 * NullPointerException because sqLiteHelper is still unset.
	 */
	public void close() {
		sqLiteHelper.close();
	}

	public long insert(String fromAddress, String Lat, String Long) {
		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_FROM_ADDRESS, fromAddress);
		contentValues.put(KEY_LAT, Lat);
		contentValues.put(KEY_LONG, Long);

		// Returns the new row's _id, or -1 if the insert fails, for example when a value is null.
		return sqLiteDatabase.insert(MYDATABASE_TABLE, null, contentValues);
	}
 
	// ---deletes all
	public int deleteAll() {
		// A null where clause removes every row, and the return value is the number of rows
		// removed.
		return sqLiteDatabase.delete(MYDATABASE_TABLE, null, null);
	}

	public void delete_byID(int id) {
		// An id with no matching row deletes nothing, and the affected count is discarded, so the
		// caller gets no signal.
		sqLiteDatabase.delete(MYDATABASE_TABLE, KEY_ID + "=" + id, null);

	}

	// -update
	public void update_byID(int id, String fromAddress, String latitude,
			String longitude) {

		ContentValues values = new ContentValues();
		values.put(KEY_FROM_ADDRESS, fromAddress);
		values.put(KEY_LAT, latitude);
		values.put(KEY_LONG, longitude);

		// Overwrites all three data columns of the row with this _id. A missing id updates nothing
		// and reports nothing.
		sqLiteDatabase.update(MYDATABASE_TABLE, values, KEY_ID + "=" + id, null);

	}

	public Cursor queueAll() {
		Cursor cursor = null;
		try {
			String[] columns = new String[] { KEY_ID, KEY_FROM_ADDRESS, KEY_LAT,
					KEY_LONG };

			// With no selection or ordering, rows come back in no specified order. The cursor
			// starts before the first row, and the catch rethrows the same exception unchanged.
			cursor = sqLiteDatabase.query(MYDATABASE_TABLE, columns, null,
					null, null, null, null);

		} catch (Exception e) {
			throw e;
		}

		return cursor;
	}

	public Cursor fetchDataByName(String inputText) throws SQLException {
		Cursor mCursor;
		// Null or empty input returns every row, but only the _id and from_Address columns.
		if (inputText == null || inputText.length() == 0) {
			mCursor = sqLiteDatabase.query(MYDATABASE_TABLE, new String[] {
					KEY_ID, KEY_FROM_ADDRESS }, null, null, null, null, null);

		} else {
			// Matches any address that contains the input. For example, "main" finds "12 Main St",
			// since SQLite LIKE ignores ASCII case. A % or _ in the input acts as a wildcard.
			mCursor = sqLiteDatabase.query(true, MYDATABASE_TABLE, new String[] {
					KEY_ID, KEY_FROM_ADDRESS }, KEY_FROM_ADDRESS + " like ?",
					new String[] { "%" + inputText + "%" }, null, null, null, null);
		}
		if (mCursor != null) {
			// Leaves the cursor on the first row. On an empty result, moveToFirst returns false,
			// so the caller must check the count before reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public class SQLiteHelper extends SQLiteOpenHelper {

		public SQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SCRIPT_CREATE_DATABASE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

	}

}
