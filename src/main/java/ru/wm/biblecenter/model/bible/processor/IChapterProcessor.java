/*
 * Declares an asynchronous load of a verse range, answered through a Guava ListenableFuture of
 * IChapterVersesRange.
 */
package ru.wm.biblecenter.model.bible.processor;

import com.google.common.util.concurrent.ListenableFuture;

import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.VersesRequest;

public interface IChapterProcessor
{

	ListenableFuture<IChapterVersesRange> request(final VersesRequest request);

}
