/*
 * A MediaStore provider that serves a fixed list of songs, together with playable media info for
 * each one.
 */
package com.dorsavik.btmusicplayer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the phone's media library, which Robolectric does not have: a MediaStore
 * provider for the songs its creator gives, and the MediaPlayer media info that lets each of
 * them play for its duration. It holds music only, so every song matches an is_music selection.
 */
public class MediaLibrary extends ContentProvider {

	public record Song(String title, String artist, int duration) {
	}

	private final List<Map<String, Object>> rows = new ArrayList<>();

	public static void install(Context context, Song... songs) {
		MediaLibrary library = Robolectric.setupContentProvider(MediaLibrary.class, MediaStore.AUTHORITY);
		for (Song song : songs) {
			long id = library.rows.size() + 1;
			Map<String, Object> row = new HashMap<>();
			row.put(MediaStore.Audio.Media._ID, id);
			row.put(MediaStore.Audio.Media.TITLE, song.title());
			row.put(MediaStore.Audio.Media.ARTIST, song.artist());
			row.put(MediaStore.Audio.Media.DURATION, song.duration());
			row.put(MediaStore.Audio.Media.DISPLAY_NAME, song.title() + ".mp3");
			row.put(MediaStore.Audio.Media.DATA, "/storage/emulated/0/Music/" + song.title() + ".mp3");
			row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			library.rows.add(row);
			Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
					new ShadowMediaPlayer.MediaInfo(song.duration(), 0));
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(projection);
		if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			for (Map<String, Object> row : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
