/*
 * Keeps bookmarks in memory and persists them as one XML string in a preferences entry. Each add
 * and remove writes the whole list back with a fresh timestamp. load parses that string with
 * BookmarksParser and replaces the list and update time. prefs and mBibleInfo must be set first,
 * which the generated subclass does.
 */
package ru.wm.biblecenter.model.bookmark;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Class for storing and loading bookmarks
 */
public class LocalBookmarkManager implements BookmarkManager {

	public final static String TAG = LocalBookmarkManager.class.getSimpleName();
	/**
	 * getBookmarks returns this list itself, and a successful load swaps in a new one, so earlier
	 * references keep the old, cleared list.
	 */
	private List<Bookmark> bookmarks = new ArrayList<Bookmark>();
	/**
	 * Only load sets this, either to the stored timestamp or to -1 when it is missing or
	 * unreadable; save leaves it unchanged.
	 */
	private long updateTime;
	
	BCPrefs_ prefs;

	protected IBibleInfo mBibleInfo;

	LocalBookmarkManager() {
	}
	
	@Override
	public void add(Bookmark b) {
		// Duplicates are not rejected, and each add rewrites the whole stored list.
		bookmarks.add(b);
		save(bookmarks);
	}
	
	@Override
	public boolean exist(Bookmark b) {
		return bookmarks.contains(b);
	}
	
	/**
	 * @see ru.wm.biblecenter.model.bookmark.BookmarkManager#getBookmarks()
	 */
	@Override
	public List<Bookmark> getBookmarks() {
		return bookmarks;
	}

	@Override
	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * Loading bookmarks from SharedPreference and save them 
	 * in member variable bookmarks
	 * 
	 * @return - Bookmarks
	 */
	public List<Bookmark> load() {
		Log.d(TAG,"LOAD");
		String result = prefs.bookmarks().get();
		// If parsing fails, the list stays empty after this clear and updateTime keeps its
		// previous value.
		bookmarks.clear();
		if (StringUtils.isNotEmpty(result)) {
			AbstractStatefulParser<BookmarkLoaderData> parser=new BookmarksParser(mBibleInfo);
			try {
				BookmarkLoaderData data = parser.parse((new ByteArrayInputStream(result.getBytes("utf-8"))));


				if (data.lastUpdate != null) {
					this.updateTime = data.lastUpdate.getTime();
				} else {
					updateTime = -1;
				}
				bookmarks = data.bookmarks;
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		return bookmarks;
	}

	@Override
	public void remove(Bookmark b) {
		bookmarks.remove(b);
		save(bookmarks);
	}

	@Override
	public void save() {
		save(bookmarks);
	}
	
	/**
	 * 
	 * Save bookmarks, received as parameter, in SharedPreference
	 * 
	 * @param bookmarks - list of bookmarks to save
	 */
	protected void save(List<Bookmark> bookmarks) {
		StringBuilder builder = new StringBuilder();
		builder.append(String.format("<bookmarks time='%d'>", new Date().getTime()));
		for (Bookmark b : bookmarks) {
			builder.append(b.toXml());
		}
		builder.append("</bookmarks>");
		// apply commits the edit without waiting for the write to storage.
		prefs.edit().bookmarks().put(builder.toString()).apply();
	}

}
