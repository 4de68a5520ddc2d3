/*
 * Holds song metadata in fixed-capacity parallel arrays, where one index is one song. setCursor
 * fills a slot from a Cursor's current row, and the get_ methods read one column of a slot back.
 * The logical length in size is set separately by the caller: filling slots doesn't change it, and
 * the getters check only the array bounds against it, not the length. toTime turns a millisecond
 * duration into an mm:ss string.
 */
package com.dorsavik.btmusicplayer.musicservice;

import android.database.Cursor;

class SongFileList  { 
	
	private int size = 0;   
	private int[] _id;    
	private int[] _sizes;    
	private String[] _titles;    
	private String[] _artists;    
	private String[] _path;  
	private String[] _times;  
	private String[] _album;
	private String[] _displayname;
	
	public SongFileList(int listSize) {
		_id = new int[listSize];
		_titles = new String[listSize];
		_artists = new String[listSize];
		_path = new String[listSize];
		_album = new String[listSize];
		_times = new String[listSize];	
		_displayname	= new String[listSize]; 
		_sizes	= new int[listSize];
		size = 0;
	}
	
	void setCursor( int seq,Cursor _cursor) {
		// seq is the slot to fill and must be below the constructor capacity. Data comes from
		// the cursor's current row, and the column numbers 0 to 8 must match the query's column
		// order.
		this._id[seq] = _cursor.getInt(3);
		this._titles[seq] = _cursor.getString(0);
		this._artists[seq] = _cursor.getString(2);
		// Drops the first four characters of column 5; a value shorter than four characters throws
		// StringIndexOutOfBoundsException.
		this._path[seq] = _cursor.getString(5).substring(4); 
		this._album[seq] = _cursor.getString(7);
		// Column 1 is read as milliseconds and stored already formatted, so the raw duration isn't
		// kept.
		int iTime = _cursor.getInt(1);
		this._times[seq] = toTime(iTime);
		this._sizes[seq] = _cursor.getInt(8);
		this._displayname[seq] = _cursor.getString(4);		
	}
	
	
	// 设置 播放列表 的长度 
	void setSongListLength(int len) {
		// Not checked against the capacity given to the constructor.
		size = len;

	}

	// 得到 播放列表 的长度
	int getSongListLength() {
		return size;
	}

	int get_ids(int seq) {
		return _id[seq];
	}	
	
	String get_titles(int seq) {
		return _titles[seq];
	}
	
	String get_artists(int seq) {
		return _artists[seq];
	}
	
	String get_path(int seq) {
		return _path[seq];
	}
	
	String get_times(int seq) {
		return _times[seq];
	}	
	
	String get_album(int seq) {
		return _album[seq];
	}	
	
	int get_sizes(int seq) {
		return _sizes[seq];
	}	

	String get_displayname(int seq) {
		return _displayname[seq];
	}	
	public static String toTime(int time) {
		// Example: 3725000 ms becomes 3725 s, then 62 minutes and 5 seconds; minute %= 60 leaves
		// 2, giving "02:05", so whole hours are dropped.
		time /= 1000;
		int minute = time / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}
}
