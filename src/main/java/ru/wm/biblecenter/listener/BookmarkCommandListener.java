/*
 * Callback that a view uses to ask for a bookmark to be deleted.
 */
package ru.wm.biblecenter.listener;

import ru.wm.biblecenter.model.bookmark.Bookmark;

public interface BookmarkCommandListener {

	void onDeleteBookmark(Bookmark bookmark);
	
}
