/*
 * Manages one SQLite table through SQLiteOpenHelper. The table has an autoincrement _id key and a
 * text game_poi_id column. The database is opened lazily on the first select, insert or update
 * call. Rows are added with insert, read back in full with select, and changed by _id with update.
 */
package garvifen.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GameProvider extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "engame_db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and onUpgrade
	 * drops the table.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "engame_table";

	// Table Columns names
	public static final String FIELD_id = "_id";
	public static final String FIELD_POI_ID = "game_poi_id";
	

	public GameProvider(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// SQL Statement to create a new table.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" + FIELD_id
				+ " INTEGER primary key autoincrement, " + " " + FIELD_POI_ID
				+ " text)";

		db.execSQL(CREATE_TABLE);
	}

	/**
	 * Ignores both version numbers and simply drops and recreates the table, so every stored row
	 * is lost on any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
		db.execSQL(DROP_TABLE);

		// Create tables again
		onCreate(db);
	}

	/**
	 * Returns every row and column in storage order. The caller owns the cursor and must close it.
	 */
	public Cursor select() {

		SQLiteDatabase db = this.getReadableDatabase();

		// Building select query
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

		return cursor;
	}

	/**
	 * Puts an int into a text column, so SQLite affinity stores it as text: insert(42) stores
	 * '42'. Returns the new row id, or -1 if the insert failed.
	 */
	public long insert(int mpoi_id) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(FIELD_POI_ID, mpoi_id);
		
		// Insert Row
		long row = db.insert(TABLE_NAME, null, cv);

		return row;
	}

	
	/**
	 * Rewrites game_poi_id to number in the row whose _id equals id. A missing id changes nothing,
	 * and the affected-row count is dropped.
	 */
	public void update(int id, int number) {

		SQLiteDatabase db = this.getWritableDatabase();
		
		String where = FIELD_id + " = ?";
		
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		cv.put(FIELD_POI_ID, number);
		
		// Update Row
		db.update(TABLE_NAME, cv, where, whereValue);
	}
}
