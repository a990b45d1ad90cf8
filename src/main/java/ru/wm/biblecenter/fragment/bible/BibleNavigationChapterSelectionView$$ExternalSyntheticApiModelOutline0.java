/*
 * Declares an empty abstract class in the bible fragment package.
 */
package ru.wm.biblecenter.fragment.bible;

public abstract class BibleNavigationChapterSelectionView$$ExternalSyntheticApiModelOutline0 {
}
