package ru.wm.biblecenter.fragment.bible;

import java.util.List;

import ru.wm.biblecenter.model.structure.IBookStructure;

/**
 * This interface can be used by classes which want to get notified by
 * changes in navigation UI
 */
public interface NavigationListener {
	/**
	 * Fragment paths are lists of fragment ids within the supplied bookStructure.
	 */
	void onBookSelected(String bookCode);
	void onChapterSelected(String bookCode, int chapterNumber);
	void onFragmentPathSelected(String bookCode, List<String> fragmentPath, IBookStructure bookStructure);

	void onChapterSelectedInContent(String bookCode, int chapterNumber);
	void onFragmentPathSelectedInContent(String bookCode, List<String> fragmentPath, IBookStructure bookStructure);
}
