/*
 * Mutable value object for one song's id, name and duration. The database manager builds these
 * from query rows and reads them back when saving or deleting.
 */
package com.dorsavik.btmusicplayer.db;

/*
 * 歌曲信息结构体
 */
public class SongInfoData {
	
	private int _songId;
	
	private String _songName;
	
	private int _songDuration;
	
	/**
	 * No checks are made here: a null name or a negative duration is kept as given.
	 */
	public SongInfoData(int songId, String songName, int sognDuration) {
		_songId = songId;
		_songName = songName;
		_songDuration = sognDuration;
	}
	
	public void setSongId(int songId){
		_songId = songId;
	}
	
	public int getSongId(){
		return _songId;
	}
	
	public void setSongName(String songName){
		_songName = songName;
	}
	
	public String getSongName(){
		return _songName;
	}
	
	public void setSongDuration(int songDuration){
		_songDuration = songDuration;
	}
	
	public int getSongDuration(){
		return _songDuration;
	}
	
}
