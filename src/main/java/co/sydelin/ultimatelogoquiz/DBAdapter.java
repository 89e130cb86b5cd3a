package co.sydelin.ultimatelogoquiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 *  Database Helper
 */
public class DBAdapter {
	
	// Database creation sql statement
	private static final String DATABASE_CREATE =
			"create table logos (" +
					"_id integer primary key autoincrement, " +
					"name text, " +
					"acronym text, "  +
					"image_name text, " +
					"hint1 text, "+
					"hint2 text, "+
					"hints_used integer, " +
					"level integer, " +
					"status integer, " +
					"points  integer, " +
					"version string);";
	
	// Keys
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_ACRONYM = "acronym";
	public static final String KEY_IMAGE_NAME = "image_name";
	public static final String KEY_HINT1 = "hint1"; 
	public static final String KEY_HINT2 = "hint2";
	public static final String KEY_HINTS_USED = "hints_used";
	public static final String KEY_LEVEL = "level"; 
	public static final String KEY_STATUS = "status";
	public static final String KEY_POINTS = "points";
	public static final String KEY_VERSION = "version";
	
	public static final String KEY_THUMB_LOGO = "thumb_logo";
	public static final String KEY_LOGO = "logo";  
	
	
	
	// Other
	public static final String DATABASE_NAME = "ultlogoquiz";
	private static final String DATABASE_TABLE = "logos";
	private static final int DATABASE_VERSION = 1;
	
	//Other variables
	private static Context myContext;
	/**
	 * checkDataBase opens this path directly, at the file DatabaseHelper creates.
	 */
	private static String DB_PATH = "/data/data/co.sydelin.ultimatelogoquiz/databases/";
	private static String DB_NAME = DATABASE_NAME;

	private final Context mCtx;

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	// Checks if db exists
	public static boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		String myPath = DB_PATH + DB_NAME;
		try {
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {
			// database does't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}
	
	
	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A failure here is swallowed. The helper still records version 1, so onCreate does
			// not run again on later opens.
			try {
				db.execSQL(DATABASE_CREATE);
			}
			catch (SQLiteException e) {
				//Could not create the database
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			db.execSQL("DROP TABLE IF EXISTS notes");
			onCreate(db);
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public DBAdapter(Context ctx) {
		this.mCtx = ctx;
		// myContext is static, so every new DBAdapter overwrites it. copyDatabase uses whichever
		// context was set last.
		myContext = ctx;
		
	}

	/*
	 * Creates database
	 * 
	 */   
	public boolean createDatabase(){
		
		boolean created = false;
		mDbHelper = new DatabaseHelper(mCtx);
		
		//Open a reference to the database.
		mDb = mDbHelper.getWritableDatabase();
		
		try {
			// Returns false on IOException or when the fetch reports failure. The created table
			// stays in place either way.
			created = copyDatabase();
		} catch (IOException e) {
			//Could not create the db.
			mDbHelper.close();
			return created;
		}

		mDbHelper.close();
		//Returns true only if the database could be filled.
		return created;
	}
	
	
	public boolean isOpen(){
		return mDb.isOpen();
		
	}

	/**
	 * Open the database.
	 * @return this (self reference), allowing this to be chained in an
	 *         initialisation call.
	 * @throws SQLException if the database could be neither opened or created
	 */
	public DBAdapter open() throws SQLException {
		
		// Every call builds a new helper, so each open needs its own close. ImageDisplay opens and
		// closes around every single update.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		
		return this;
	}

	public void close() {
		mDbHelper.close();
	
	}
	
		
	/*
	 * Gets the number of logos solved per level
	 * @return int number of logos in the specified level
	 * 
	 */
	public int getLogosSolvedInLevel(int level){
		int solved;
		// status and level have integer affinity, so SQLite converts the quoted '1' and level
		// literals to numbers before comparing.
		Cursor c = mDb.rawQuery("SELECT COUNT(name) from logos WHERE status = '1' AND level = '" + level + "'", null);
		if (c != null)
		    c.moveToFirst(); 
		
		solved = c.getInt(0);
		c.close();
		

		return solved;
		
		
	}
	
	/*
	 * Gets the highest level that has a solved logo
	 * @return int level 
	 * 
	 */
	public int getLastUnlockedLevel(){
		int unlockedLevel;
		
		// An aggregate over no matching rows still returns one row holding NULL, not an empty
		// result.
		Cursor c2 = mDb.rawQuery("SELECT MAX(level) from logos WHERE status = '1' LIMIT 1", null);
		if (c2 != null)
			c2.moveToFirst();
		
		unlockedLevel = c2.getInt(0);
		c2.close();
		
		return unlockedLevel;
		
		
	}
	
	
	/*
	 * Gets the total points per level
	 * @return int total number of points in the level
	 * 
	 */
	public int getTotalLevelPoints(int level){
		int total;
		// SUM over a level with no solved logos yields a single NULL row.
		Cursor c = mDb.rawQuery("SELECT SUM(points) from logos WHERE status = '1' AND level = '" + level + "'", null);
		if (c != null)
		    c.moveToFirst(); 
		
		total = c.getInt(0);
		c.close();
		
		
		return total;
	}
	
	
 	/*
	 * Gets the total number of levels in the database
	 * @return int total number of levels
	 * 
	 */
	public int getTotalLevels(){
		
		int levels = 0;
		
		
		try {
			// Any failure, such as the table not existing yet, leaves levels at 0.
			Cursor c2 = mDb.rawQuery("SELECT MAX(level) from logos LIMIT 1", null);
			if (c2 != null)
				c2.moveToFirst();
			levels = c2.getInt(0);
			c2.close();
		} catch(Exception ex){
			//No data
		}
		
		
		return levels;
		
	}

 	/*
	 * Gets the total number of logos solved accross all the levels
	 * @return int total number of logos 
	 * 
	 */
	public int getTotalLogoSolved(){
		
		int totalLogosSolved = 0;
		//Gets the number of solved logo for the overall game.
		try {
			// Counts the solved rows on the client through getCount instead of with COUNT in SQL.
			Cursor c3 = mDb.query(DATABASE_TABLE, new String[] {
					KEY_ROWID}, KEY_STATUS + "= '1'" ,
					null, null, null, null);
			
			totalLogosSolved = c3.getCount();
			c3.close();
					
		} catch(Exception ex){
			//No data
		}
		
		return totalLogosSolved;
		
	}
	
	/**
	 * Return a Cursor over the logos of the given level
	 * @param level 
	 * @return Cursor over the level's logos
	 */
	public Cursor fetchLevelThumbs(int level) throws SQLException {
		// The cursor is left on the first row. It is unpositioned when the level has no logos, so
		// callers check before reading and own closing it.
		Cursor mCursor = mDb.query(true ,DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_NAME, KEY_ACRONYM, KEY_IMAGE_NAME, KEY_STATUS, KEY_POINTS }, KEY_LEVEL + "=" + level, null,
				null, null, null, null);
		
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;		
		
	}

	/**
	 * Return a Cursor positioned at the logo that matches the given level and name
	 * @param level level to retrieve image from
	 * @param selectedName name of the logo to retrieve
	 * @return Cursor positioned to matching logo, if found
	 * @throws SQLException if logo could not be found/retrieved
	 */
	public Cursor fetchImage(int level, String selectedName) throws SQLException {
		Cursor c = null;
		
		// Bound parameters let names that contain quotes or backslashes match exactly as stored.
		String where = KEY_LEVEL + "=?" + " AND " + KEY_NAME + "=?";
		String[] parms = {Integer.toString(level), selectedName};
		
		c = mDb.query(DATABASE_TABLE, new String[] {
				KEY_ROWID, KEY_IMAGE_NAME, KEY_HINT1, KEY_HINT2
				, KEY_HINTS_USED, KEY_STATUS, KEY_POINTS}, where,
				parms, null, null, null);
	
		if (c != null) {
			c.moveToFirst();
		}

		return c;
		
	}
		
	
	 	/*
		 * Gets the total points earned accross all the levels
		 * @return int total points of solved logos 
		 * 
		 */
		public int TotalPointsEarned() throws SQLException{
			
			int totalPointsEarned;
			Cursor c3 = mDb.rawQuery("SELECT SUM(points) from logos WHERE status = '1'", null);
			if (c3 != null)
			    c3.moveToFirst(); 
			
			totalPointsEarned = c3.getInt(0);
			c3.close();
			
			return totalPointsEarned;
			
		}

		
	/**
	 * Marks the logo with the given name as solved.
	 * 
	 * @param name Name of logo to change its status attribute
	 * @return true if the row was successfully updated, false otherwise
	 */
	public boolean UpdateRowStatus(String name) {
		try {
			ContentValues args = new ContentValues();
			
			args.put(KEY_STATUS, 1);
			String where = KEY_NAME + "=?";
			String[] parms = {name};
			// Matches on name only, across every level, so all logos sharing a name are marked
			// solved together.
			int rows = mDb.update(DATABASE_TABLE, args, where, parms);
			if (rows > 0)
				return true;
			else
				return false;
		} catch (SQLException ex) {
			return false;
		}
	}
	
	/**
	 * Resets status and hints used to 0 and points to 100 for all the rows in the table
	 * 
	 */
	public boolean resetDatabase() {
			ContentValues args = new ContentValues();
			
			args.put(KEY_STATUS, 0);
			args.put(KEY_HINTS_USED, 0);
			args.put(KEY_POINTS, 100);
			
			// No where clause, so every row is reset. The result is false only when the table is
			// empty. The 100 matches the starting points set in insertLogo.
			int rows = mDb.update(DATABASE_TABLE, args, null, null);
			return rows > 0;
			
	}
	
	
	/**
	 * Update the points attributte using the details provided.
	 * The row to be update is specified using the logo name.
	 * 
	 * @param name Name of logo to change points attribute
	 * @param points new points atributte value
	 * @return true if row points attr. were updated, false otherwise
	 */
	public boolean UpdatePoints(String name, int points) {

			ContentValues args = new ContentValues();
			
			args.put(KEY_POINTS, points);
			String where = KEY_NAME + "=?";
			String[] parms = {name};
			int rows = mDb.update(DATABASE_TABLE, args, where, parms);
			return rows > 0;

	}
	
		
	/**
	 * Update the hints used attributte using the details provided.
	 * The row to be update is specified using the logo name.
	 * 
	 * @param name Name of logo to update 
	 * @param hints_used number of hints used
	 * @return true if row was successfully updated, false otherwise
	 */
	public boolean updateHintsUsed(String name, int hints_used) {
			ContentValues args = new ContentValues();
			
			args.put(KEY_HINTS_USED, (hints_used));
			String where = KEY_NAME + "=?";
			String[] parms = {name};
			int rows =  mDb.update(DATABASE_TABLE, args, where, parms);
			return rows > 0;			

	}
	
	/**
	 * Create a new logo using the name, acronym, image name and hints
	 * provided. If the logo is successfully created return the new
	 * rowId for that note, otherwise return a -1 to indicate failure.
	 * 
	 * @param txtName logo name as in parameter field
	 * @param txtAcronym acronym of logo name
	 * @param txtImage image name 
	 * @param txtHint1 first hint
	 * @param txtHint2 second hint
	 * @param status logo is solved = 1; unsolved = 0
	 * @return rowId or -1 if failed
	 */
	public long insertLogo(String txtName, String txtAcronym, String txtImage, String txtHint1, String txtHint2, int hintsUsed, int level, int status, String dbVersion) { 

		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, txtName);
		initialValues.put(KEY_ACRONYM, txtAcronym);
		initialValues.put(KEY_IMAGE_NAME, txtImage);
		initialValues.put(KEY_HINT1, txtHint1);
		initialValues.put(KEY_HINT2, txtHint2);
		initialValues.put(KEY_HINTS_USED, hintsUsed); 
		initialValues.put(KEY_LEVEL, level); 
		initialValues.put(KEY_STATUS, status); 
		// Every logo starts at 100 points regardless of the arguments. ImageDisplay deducts from
		// this value.
		initialValues.put(KEY_POINTS, 100);
		initialValues.put(KEY_VERSION, dbVersion);
			
		long iInsert;
		try{
			iInsert =  mDb.insert(DATABASE_TABLE, "0",	initialValues);
		} catch(SQLiteException ex){
			iInsert =  mDb.insert(DATABASE_TABLE, null,	initialValues);
		
		}
		
		return iInsert;
	}

	/*
	 * Fills the database through MySQLFetch
	 * @return boolean true if database was successfully 
	 * filled, false otherwise 
	 */
	public static boolean copyDatabase() throws IOException { 

		// Static, so it relies on myContext from the most recently built DBAdapter.
		MySQLFetch mysql = new MySQLFetch();
		return mysql.queryDB(myContext, "1");
		

	}  

}
