/*
 * Turns chapter requests for one book into loader calls, either on a cached thread pool through
 * Guava futures or lazily through RxJava. A multi-chapter request is split into the starting
 * chapter's request, whole-chapter requests for each chapter strictly between, and the ending
 * chapter's request when it lies after the start. Each part goes to the matching single-chapter
 * method, and the results are combined. The loader and the bible info given to the constructor are
 * shared by every call.
 */
package ru.wm.biblecenter.model.bible.processor.impl;

import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bible.loader.IChapterRangeLoader;
import ru.wm.biblecenter.model.bible.processor.IBookProcessor;
import ru.wm.biblecenter.model.bible.range.IChapterVersesRange;
import ru.wm.biblecenter.model.bible.request.ChaptersRequest;
import ru.wm.biblecenter.model.bible.request.RangeRequest;
import ru.wm.biblecenter.model.bible.request.SingleChapterRequest;
import ru.wm.biblecenter.model.bible.request.VersesRequest;

public final class BookProcessor
		implements IBookProcessor {

	private static final String LOG_TAG = BookProcessor.class.getCanonicalName();

	IChapterRangeLoader mChapterRangeLoader;
	IBibleInfo bibleInfo;
	ListeningExecutorService mExecutorService;

	public BookProcessor(final IBibleInfo info, final IChapterRangeLoader chapterRangeLoader)
	{

		super();

		bibleInfo = info;
		mChapterRangeLoader = chapterRangeLoader;
		// A cached pool starts threads as loads arrive, but the file loader locks on itself, so
		// loads through one loader instance still run one at a time.
		mExecutorService = MoreExecutors.listeningDecorator(Executors.newCachedThreadPool());
	}

	@Override
	public Observable doRequest(final String bibleId,
	                                               final String bookId,
	                                               final ChaptersRequest request) {

		// For chapters 3 to 6, this yields the request for 3, whole chapters 4 and 5, then the
		// request for 6. For 3 to 3, or an end before the start, only the starting request is
		// kept, so the ending request's verse bound is not used.
		final List<SingleChapterRequest> requests = new ArrayList<>();
		final SingleChapterRequest startingRequest = request.getStartingRequest();
		final SingleChapterRequest endingRequest = request.getEndingRequest();
		final int startingChapter = startingRequest.getChapterNo();
		final int endingChapter = endingRequest.getChapterNo();
		requests.add(startingRequest);
		for (int i = startingChapter + 1; i < endingChapter; i++) {
			// START and END stand for the first and last verse, so middle chapters load whole.
			requests.add(new SingleChapterRequest(i, new VersesRequest(RangeRequest.START, RangeRequest.END)));
		}
		if (endingChapter > startingChapter) {
			requests.add(endingRequest);
		}

		// Each single-chapter doRequest loads on subscribe, one chapter after another, and a chapter
		// that cannot be read ends the Observable with an error.
		Observable observable = Observable.empty();
		for (final SingleChapterRequest singleRequest : requests) {
			observable = observable.mergeWith(doRequest(bibleId,
				bookId,
				singleRequest).toObservable());
		}
		// Nothing is loaded until the returned Observable is subscribed, and the starting request
		// is always in the list, so the merge is never left empty.
		return observable;
	}

	@Override
	public Single doRequest(final String bibleId,
													 final String bookId,
													 final SingleChapterRequest request) {

		// The load runs on subscribe, so a failed one reaches the subscriber as an error.
		return Single.fromCallable(() -> mChapterRangeLoader.loadChapterRange(bibleId, bookId, bibleInfo, request));
	}

	@Override
	public ListenableFuture<List<IChapterVersesRange>> processRequest(final String bibleId,
	                                                                  final String bookId,
	                                                                  final ChaptersRequest request) {

		// Same split as the Observable form, but each chapter is submitted to the pool inside the
		// loop below, so loading begins before the combined future is returned.
		final List<SingleChapterRequest> requests = new ArrayList<>();
		final SingleChapterRequest startingRequest = request.getStartingRequest();
		final SingleChapterRequest endingRequest = request.getEndingRequest();
		final int startingChapter = startingRequest.getChapterNo();
		final int endingChapter = endingRequest.getChapterNo();
		requests.add(startingRequest);
		for (int i = startingChapter + 1; i < endingChapter; i++) {
			requests.add(new SingleChapterRequest(i, new VersesRequest(RangeRequest.START, RangeRequest.END)));
		}
		if (endingChapter > startingChapter) {
			requests.add(endingRequest);
		}

		final List<ListenableFuture<IChapterVersesRange>> resultFutures = new ArrayList<>();
		for (final SingleChapterRequest singleRequest : requests) {
			resultFutures.add(processRequest(bibleId,
				bookId,
				singleRequest));
		}
		// allAsList keeps the request order and fails as a whole if any load throws, as it does
		// for a chapter the loader could not read.
		return Futures.<IChapterVersesRange>allAsList(resultFutures);
	}

	@Override
	public ListenableFuture<IChapterVersesRange> processRequest(final String bibleId,
	                                                            final String bookId,
	                                                            final SingleChapterRequest request) {

		// The task can start as soon as it is submitted, and the loader's result or its
		// RuntimeException completes the returned future.
		return mExecutorService.submit(new Callable<IChapterVersesRange>() {

			@Override
			public IChapterVersesRange call() {

				return mChapterRangeLoader.loadChapterRange(bibleId, bookId, bibleInfo, request);
			}

			public void onFailure(final Throwable thrown) {
				Log.e(LOG_TAG, "Error: " + thrown);
			}

		});

	}

}
