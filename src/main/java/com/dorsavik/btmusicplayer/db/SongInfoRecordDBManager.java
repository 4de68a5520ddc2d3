/*
 * Stores and reads song records in a per-device SQLite database named song_list followed by the
 * device ID, so each device gets its own file. The constructor opens one writable handle that
 * every method reuses. closeDB must come last, because later calls would use a closed database.
 * Rows map to SongInfoData through the column names in SongInfoRecordStruct.
 */
package com.dorsavik.btmusicplayer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.ArrayList;
import java.util.List;

/*
 * 歌曲信息数据库管理
 * 数据库名称 song_list + 设备ID
 * 表名 songinfo_record
 * 每个表的结构:
 * (_id INTEGER PRIMARY KEY AUTOINCREMENT, SONGID INTEGER, SONGNAME TEXT, SONGDURATION INTEGER)
 */
public class SongInfoRecordDBManager {
	
	private dbhelpernew helper;
	private SQLiteDatabase db;
	
	private static final String mSQLiteName = "song_list";
	private static final String TAG = "SongInfoRecordDBManager";
	
	public SongInfoRecordDBManager(Context context, String device_ID) {
		// For device ID "A1" the file is song_listA1. The helper creates the table from
		// mRecordDBStruct only when that file is new.
		helper = new dbhelpernew(context, mSQLiteName+device_ID, SongInfoRecordStruct.mRecordDBStruct);
		db = helper.getWritableDatabase();
    	DebugLogger.d(TAG, "SongInfoRecordDBManager Create");
	}
	
	public List<SongInfoData> getRecordedSongInfo(){
		List<SongInfoData> recordDatas = new ArrayList<SongInfoData>();
		SongInfoData recordData;
		Cursor c = queryTheCursor();
		while (c.moveToNext()){
			// Column indexes are looked up by name, so the order of columns in the table does not
			// matter here.
			recordData = new SongInfoData(c.getInt(c.getColumnIndex(SongInfoRecordStruct._songId)), c.getString(c.getColumnIndex(SongInfoRecordStruct._songName)), c.getInt(c.getColumnIndex(SongInfoRecordStruct._songDuration)));
			recordDatas.add(recordData);
		}
		c.close();
		return recordDatas;
	}
	
    public boolean saveSongInfo(SongInfoData songInfo){
    	ContentValues cv = new ContentValues();
    	cv.put(SongInfoRecordStruct._songId, songInfo.getSongId());
    	cv.put(SongInfoRecordStruct._songName, songInfo.getSongName());
    	cv.put(SongInfoRecordStruct._songDuration, songInfo.getSongDuration());
    	// This is a plain insert with no check on SONGID, so saving the same song twice leaves two
    	// rows.
    	db.insert(SongInfoRecordStruct.mRecordTable, null, cv);
		return true;
    }
	
	public void deleteSongInfo(SongInfoData songInfo){
		int i = songInfo.getSongId();
		// Matches on SONGID rather than _id, so every row with that song id is removed.
		db.delete(SongInfoRecordStruct.mRecordTable, SongInfoRecordStruct._songId+"=?", new String[]{i+""});
	}
	
	public void deleteAll(){
		db.delete(SongInfoRecordStruct.mRecordTable, null, null);
	}
	
    private Cursor queryTheCursor() { 
        return db.rawQuery("SELECT * FROM "+SongInfoRecordStruct.mRecordTable, null); 
    } 
    
	public void closeDB(){
		db.close();
		DebugLogger.d(TAG, "closeDB");
	}
}
