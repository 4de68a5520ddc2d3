/*
 * Names the record table and its columns, and builds the CREATE TABLE statement from those names
 * so that the manager's queries and the created schema share the same strings.
 */
package com.dorsavik.btmusicplayer.db;

/*
 * 歌曲信息记录数据库表的定义
 * (_id INTEGER PRIMARY KEY AUTOINCREMENT, SONGID INTEGER, SONGNAME TEXT, SONGDURATION INTEGER)
 */
public class SongInfoRecordStruct {

	public static final String mRecordTable = "songinfo_record";

	/**
	 * Using the column names declared below works because they are compile-time constants inlined
	 * here.
	 */
	public static final String mRecordDBStruct = "CREATE TABLE IF NOT EXISTS " + mRecordTable 
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ SongInfoRecordStruct._songId + " INTEGER, " + SongInfoRecordStruct._songName + " TEXT, "
			+ SongInfoRecordStruct._songDuration + " INTEGER)";

	public static final String _songId = "SONGID";

	public static final String _songName = "SONGNAME";

	public static final String _songDuration = "SONGDURATION";

}
