/*
 * Contract for keeping bookmarks: add, remove, membership test, listing, last update time and
 * saving.
 */
package ru.wm.biblecenter.model.bookmark;

import java.util.List;

public interface BookmarkManager {

	public void add(Bookmark b);
	public boolean exist(Bookmark b);
	public List<Bookmark> getBookmarks();
	public long getUpdateTime();
	public void remove(Bookmark b);
	public void save();
	

}
