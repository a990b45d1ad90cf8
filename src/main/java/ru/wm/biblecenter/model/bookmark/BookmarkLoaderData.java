/*
 * Holds what BookmarksParser fills in: parsed bookmarks in document order, alongside the inherited
 * lastUpdate.
 */
package ru.wm.biblecenter.model.bookmark;

import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;

public class BookmarkLoaderData extends AbstractLoaderData {

	public List<Bookmark> bookmarks = new ArrayList<Bookmark>();

}
