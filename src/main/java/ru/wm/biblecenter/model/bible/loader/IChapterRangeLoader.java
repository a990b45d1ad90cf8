package ru.wm.biblecenter.model.bible.loader;

import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;

/**
 * Implementations throw when a chapter cannot be read.
 */
public interface IChapterRangeLoader
{
	/**
	 *
	 * @param bibleId	id of bible to load
	 * @param bookId	book id
	 * @param bibleInfo	bible's aliases
	 * @param request	chapter/verses request
	 * @return loaded to IChapterVersesRange container
	 */
	IChapterVersesRange loadChapterRange(final String bibleId,
	                                     final String bookId,
	                                     final IBibleInfo bibleInfo,
	                                     final SingleChapterRequest request);
}
