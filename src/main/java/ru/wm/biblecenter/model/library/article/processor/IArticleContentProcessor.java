/*
 * Declares an asynchronous request that turns an article id into a chapter-and-verses range,
 * returned as a Guava ListenableFuture.
 */
package ru.wm.biblecenter.model.library.article.processor;

import com.google.common.util.concurrent.ListenableFuture;

import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;

public interface IArticleContentProcessor {
	ListenableFuture<IChapterVersesRange> processRequest(String articleId);
}
