/*
 * Keeps the player's state as plain fields with package-private getters and setters: mode, play
 * state, link byte, EQ, volume, counts, folder and file position, file name and play times. No
 * setter checks its input, so a getter returns whatever was last stored or the field's start
 * value. Two methods step a value instead of setting it: next_playmode_cur wraps back to 0 once it
 * reaches 3, and next_file_seq simply adds one.
 */
package com.dorsavik.btmusicplayer.musicservice;

public class SongClass {
	private int rep_cur = 0;
	private int total_playtime = 0;
	private int curr_playtime = 0;    
	private int mode_cur = 0;
	private int playState = 0;
	private byte device_link = 0;
	private int EQ_cur = 0;
	private int vol_cur = 0;
	private byte playmode_cur = 0;
	private int folder_sum = 0;
	private int file_sum = 0;
	
	private int folder_root = 0x01;
	/**
	 * Field initializers run in declaration order, so folder_cur starts as folder_root's value,
	 * 0x01.
	 */
	private int folder_cur = folder_root;
	private int folder_seq = -1;
	private int file_seq = 0;	
	private int file_seq_back = 0xff;

	private String file_name = null;
	
	void setmode_cur(int state) {
		mode_cur = state;
	}

	int getmode_cur() {
		return mode_cur;
	}
	
	void set_device_link(byte state) {
		device_link = state;
	}

	byte get_device_link() {
		return device_link;
	}
	
	void set_playstate(int state) {
		playState = state;
	}

	int get_playstate() {
		return playState;
	}
	
	void set_EQ_cur(int state) {
		EQ_cur = state;
	}

	int get_EQ_cur() {
		return EQ_cur;
	}
	
	void set_vol_cur(int state) {
		vol_cur = state;
	}

	int get_vol_cur() {
		return vol_cur;
	}	
	
	void set_playmode_cur(byte state) {
		playmode_cur = state;
	}

	byte get_playmode_cur() {
		return playmode_cur;
	}
	
	// Cycles through the three play modes
	void next_playmode_cur() {
		playmode_cur ++;
		// Example: 2 becomes 3, which fails the test, so it resets to 0. A value stored through
		// set_playmode_cur above 2, such as 5, also goes straight to 0 on the next call.
		if(playmode_cur >= 3) playmode_cur = 0;
	}
	void set_folder_sum(int state) {
		folder_sum = state;
	}

	int get_folder_sum() {
		return folder_sum;
	}
	
	void set_file_sum(int state) {
		file_sum = state;
	}

	int get_file_sum() {
		return file_sum;
	}

	void set_file_name(String val) {
		file_name = val;
	}

	String get_file_name() {
		return file_name;
	}
	
	void set_folder_cur(int val) {
		folder_cur = val;
	}

	int get_folder_cur() {
		return folder_cur;
	}	
	
	void set_file_seq(int val) {
		file_seq = val;
	}

	int get_file_seq() {
		return file_seq;
	}
	
	void next_file_seq() {
		// No upper bound is applied here; the sequence is never compared with file_sum, so the
		// caller must keep it in range.
		file_seq ++;
	}

	void set_total_playtime(int val) {
		total_playtime = val;
	}

	int get_total_playtime() {
		return total_playtime;
	}
	
	void set_curr_playtime(int val) {
		curr_playtime = val;
	}

	int get_curr_playtime() {
		return curr_playtime;
	}

}
