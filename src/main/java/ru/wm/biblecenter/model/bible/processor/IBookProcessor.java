/*
 * Declares two ways to load chapters of one book: processRequest returns Guava futures and
 * doRequest returns RxJava sources, each in a single-chapter form and a chapter-range form. In the
 * implementation shown, the range forms split a ChaptersRequest into per-chapter requests and pass
 * them to the single-chapter form.
 */
package ru.wm.biblecenter.model.bible.processor;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.ChaptersRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;

public interface IBookProcessor {

	ListenableFuture<List<IChapterVersesRange>> processRequest(final String version,
	                                                           final String bookId,
	                                                           final ChaptersRequest bookRequest);

	ListenableFuture<IChapterVersesRange> processRequest(final String version,
	                                                     final String bookId,
	                                                     final SingleChapterRequest chapterRequest);

	/**
	 * A raw Single; the implementation emits one IChapterVersesRange when it is subscribed.
	 */
	Single doRequest(final String version, String bookId, SingleChapterRequest chapterRequest);

	Observable doRequest(final String version, final String bookId, final ChaptersRequest bookRequest);
}
