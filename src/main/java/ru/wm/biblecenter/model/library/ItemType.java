/*
 * The two kinds of library item. LibraryModelImpl files each kind into its own list.
 */
package ru.wm.biblecenter.model.library;

public enum ItemType
{
    BOOK,
    ARTICLE
}
