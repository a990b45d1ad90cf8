/*
 * Result of one library load: the items decoded from the JSON array, in array order.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.library;

import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.library.LibraryItem;

public class LibraryLoaderData extends AbstractLoaderData {
    public List<LibraryItem> entries;
}
