/*
 * SQLiteOpenHelper that creates a database's single table from a SQL string given to the
 * constructor, and does nothing on upgrade.
 */
package com.dorsavik.btmusicplayer.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorsavik.btmusicplayer.utility.DebugLogger;

public class dbhelpernew extends SQLiteOpenHelper {
	
	private static final String TAG = "ConnectRecordDBManager";
	private static final int VERSION = 1;
	// table creation SQL executed in onCreate
	private static String mTableStruct;
	
	/**
	 * The SQL is stored in a static field shared by all instances, so onCreate runs the value set
	 * by the most recently constructed helper.
	 */
	public dbhelpernew(Context context, String name, String tabName) {
		this(context, name, VERSION);
		mTableStruct = tabName;
	}
	
    public dbhelpernew(Context context, String name, int version) {
        this(context, name, null, version);
        
    }

    public dbhelpernew(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	DebugLogger.d(TAG, "create a Database");
    	 try{
             // Runs only when the database file is first created, which happens on the first
             // getWritableDatabase call rather than in the constructor.
             db.execSQL(mTableStruct);
         }catch(SQLException e){

         }
    }

    @Override

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	DebugLogger.d(TAG, "update a Database");
    }

}
