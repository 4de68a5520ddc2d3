/*
 * Feeds a list view from a list of SongInfoData, adding a song only when neither equals() nor a
 * matching song id finds it already there. Each change calls notifyDataSetChanged so the attached
 * view redraws. getView reuses recycled rows through a ViewHolder stored as the row's tag and
 * fills in only the song name, and the item id is just the position. The constructor keeps the
 * caller's list reference rather than a copy, so clearListView and addSongInfo change that same
 * list.
 */
package com.dorsavik.btmusicplayer.mvplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsavik.btmusicplayer.R;
import com.dorsavik.btmusicplayer.db.SongInfoData;
import com.dorsavik.btmusicplayer.utility.DebugLogger;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {

  private static final String TAG = "MyAdapter";

  private final Context mContext;
  private ArrayList<SongInfoData> mSongInfoList;

  public MyAdapter(Context context, ArrayList<SongInfoData> SongListValue) {
		mContext = context;
		mSongInfoList = SongListValue;
	}

public void clearListView() {
		mSongInfoList.clear();
		notifyDataSetChanged();	
}

public void addSongInfo(SongInfoData songInfo) {
		DebugLogger.d(TAG, "addSongInfo name: " + songInfo.getSongName());
		// Two checks: contains uses SongInfoData.equals, and isExist below compares song ids, so a
		// different object with the same id is also rejected.
		if (!mSongInfoList.contains(songInfo)) {
		    // Only add the song if it doesn't match a SongInfoData that already exists
			// to avoid adding duplicates.
			if (!isExist(mSongInfoList, songInfo)) {
				mSongInfoList.add(songInfo);
				notifyDataSetChanged();
			}
		}
	}

private boolean isExist(ArrayList<SongInfoData> list, SongInfoData songInfo) {
	boolean isExist = false;
	// Scans the whole list even after a match, so each add costs one pass over all entries.
	for (int i=0;i<list.size();i++) {
		SongInfoData oneSongInfo = list.get(i);
		if (oneSongInfo.getSongId() == songInfo.getSongId()) {
			isExist = true;
		}
	}
	return isExist;
}


  @Override
  public int getCount() {
    return mSongInfoList.size();
  }

  @Override
  public Object getItem(int position) {
    return mSongInfoList.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are positions, so an id refers to a different song after the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  
	  SongInfoData songfile =  mSongInfoList.get(position);

	  ViewHolder holder;
	  // A row is inflated and its child views looked up only when no recycled view is supplied;
	  // otherwise the cached holder from the tag is reused.
	  if (convertView == null) {
	      convertView = LayoutInflater.from(mContext).inflate(R.layout.music_list_item, null);
	      holder = new ViewHolder();
	      holder.images = (ImageView) convertView.findViewById(R.id.images_album);
	      holder.text_songname = (TextView) convertView.findViewById(R.id.musicname);
	      holder.text_songduration = (TextView) convertView.findViewById(R.id.time);
	      convertView.setTag(holder);
	    } else {
	      holder = (ViewHolder) convertView.getTag();
	    }

	  holder.text_songname.setText(songfile.getSongName());

	    return convertView;
  }
  
  /**
   * Cached child views of one row, kept in the row's tag so findViewById runs once per inflated
   * row.
   */
  public class ViewHolder {
	    public TextView text_songname;
	    public TextView text_songduration;
	    public ImageView images;

	  }  
  
}
