/*
 * Implements Provider by running each request on AsyncTask's shared executor with a fresh job
 * object. processUpdate starts five feed jobs and an account load in parallel and records the six
 * pending types in the static set progressInfo. Proxy callbacks remove each type as its job
 * finishes or fails. When the set empties, onLoadFinish fires, and until then further
 * processUpdate calls are ignored. isRefreshNeeded only checks whether the disk cache holds an
 * entry for a type.
 */
package ru.wm.biblecenter.backend.provider;

import android.content.Context;
import android.os.AsyncTask;

import java.util.HashSet;
import java.util.Set;

import ru.wm.biblecenter.BCPrefs_;
import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.common.DataTypesConfiguration;
import ru.wm.biblecenter.backend.json.AccountJob;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.backend.json.SearchJob;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes.NoteItemsLoadingJob;
import ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings.ReadingItemsLoadingJob;
import ru.wm.biblecenter.backend.rss.biblecenter.faq.FaqLoadingJob;
import ru.wm.biblecenter.backend.rss.biblecenter.library.LibraryLoadingJob;
import ru.wm.biblecenter.backend.rss.biblecenter.topics.TopicsLoadingJob;
import ru.wm.biblecenter.cache.DataCache;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.account.AccountInfo;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.bookmark.BookmarkManager;

public class ProviderImpl implements Provider {
	private BookmarkManager localBookmarkManager;
	private BCPrefs_ prefs;
	private Context context;
	private LoadProgressListener loadProgressListener;
	private DataCache cache;
	IBibleInfo bibleInfo;
	
	public ProviderImpl(Context context, BCPrefs_ prefs,
			BookmarkManager localBookmarkManager, IBibleInfo bibleInfo) {
		this.prefs = prefs;
		this.localBookmarkManager = localBookmarkManager;
		this.context = context;
		// Start and finish are reported only if the context itself implements
		// LoadProgressListener.
		if (context instanceof LoadProgressListener)
			loadProgressListener = (LoadProgressListener) context;
		// The cache lives in the app's cache directory and is consulted only by isRefreshNeeded.
		cache = new DataCache(context.getCacheDir());
		this.bibleInfo = bibleInfo;
	}

	@Override
	public void createAccount(final AccountInfo account,
			final DataLoadProcessListener dataLoadProcessListener) {
		AsyncTask.execute(() -> new AccountJob(prefs, localBookmarkManager).createAccountInfo(account, dataLoadProcessListener));
		
	}
	
	@Override
	public void processUpdate(final DataSetCallback callback,
			final DataLoadProcessListener listener, boolean forceUpdate) {
		// Checking and filling the set under one class lock keeps two concurrent calls from both
		// starting a refresh; the set is static, so this holds across instances.
		synchronized (ProviderImpl.class) {
			if(isLoadingInProgress())
				return;
			initLoadingProgress();
		}
		// onLoadStart runs on the calling thread before any job is submitted.
		if (loadProgressListener != null)
			loadProgressListener.onLoadStart();
		// The proxies forward to the caller's callbacks and also clear the matching type from
		// progressInfo.
		final DataLoadProcessListener accountListener = new DataLoadProcessListenerProxy(listener); 
		final DataSetCallback dataSetCallback = new DataSetCallbackProxy(callback);
		// The jobs run concurrently, so their callbacks can arrive in any order and on different
		// threads.
		AsyncTask.execute(() -> new NoteItemsLoadingJob(context, dataSetCallback).checkForUpdate(bibleInfo, forceUpdate));
		AsyncTask.execute(() -> new ReadingItemsLoadingJob(context, dataSetCallback).checkForUpdate(bibleInfo, forceUpdate));
		AsyncTask.execute(() -> new FaqLoadingJob(context, dataSetCallback).checkForUpdate(bibleInfo, forceUpdate));
		AsyncTask.execute(() -> new TopicsLoadingJob(context, dataSetCallback).checkForUpdate(bibleInfo, forceUpdate));
		AsyncTask.execute(() -> new LibraryLoadingJob(context, dataSetCallback).checkForUpdate(bibleInfo, forceUpdate));
		// If no credentials are stored, the job reports an error at once, which still clears
		// ACCOUNT through the proxy.
		AsyncTask.execute(() -> new AccountJob(prefs, localBookmarkManager).loadAccountInfo(accountListener));
		
	}

	/**
	 * Holds the types still pending, and empty means idle. The six types added below must match
	 * the six jobs launched, because a type that never gets a callback keeps the set non-empty and
	 * blocks every later refresh.
	 */
	private static Set<DataType> progressInfo = new HashSet<DataType>();
	private synchronized void initLoadingProgress() {
		progressInfo.add(DataType.FAQ);
		progressInfo.add(DataType.ACCOUNT);
		progressInfo.add(DataType.LIBRARY);
		progressInfo.add(DataType.NOTES);
		progressInfo.add(DataType.READINGS);
		progressInfo.add(DataType.TOPICS);
		
	}
	private synchronized boolean isLoadingInProgress() {
		return !progressInfo.isEmpty();
	}
	/**
	 * Example: after the five feeds finish, the set holds only ACCOUNT; the account callback
	 * empties it, and onLoadFinish fires on whichever worker thread delivered that callback.
	 */
	private synchronized void updateLoadingProgress(DataType dataType) {
		progressInfo.remove(dataType);
		// Removing an absent type is harmless, so repeated callbacks for one type (onDataLoaded
		// followed by onException) cannot fire onLoadFinish early.
		if(progressInfo.isEmpty() && loadProgressListener != null)
			loadProgressListener.onLoadFinish();
	}
	
	@Override
	public void loadAccount(final String account, final String password,
			final DataLoadProcessListener dataLoadProcessListener) {
		AsyncTask.execute(() -> new AccountJob(prefs, localBookmarkManager).loadAccountInfo(account, password, dataLoadProcessListener, false));
	}
	
	@Override
	public void saveAccount(AccountInfo account,
			final DataLoadProcessListener dataLoadProcessListener) {
		AsyncTask.execute(() -> new AccountJob(prefs, localBookmarkManager).updateAccountInfo(account, dataLoadProcessListener));
	}
	
	@Override
	public boolean isRefreshNeeded() {
		DataType[] dataTypes = DataType.getBasicTypes(); 
		for (DataType dataType : dataTypes) {
			// Returns true as soon as any basic type has no cached entry.
			if (isRefreshNeeded(dataType))
					return true;
		}
		return false;
	}

	@Override
	public boolean isRefreshNeeded(DataType dataType) {
		DataInfo dataInfo = DataTypesConfiguration.getConfiguration(dataType);
		// Only presence in the cache is checked, not the age of the entry.
		if (cache.get(dataInfo) == null) {
			return true;
		}
		else
			return false;
	}

	@Override
	public void checkForUpdates() {
        AsyncTask.execute(() -> {
        });

	}

	@Override
	public void search(SearchOptions searchOptions,
			final DataLoadProcessListener listener) {
		// Each search gets its own SearchJob, so concurrent searches share no state.
		AsyncTask.execute(() -> new SearchJob().search(searchOptions, listener));
	}

	@Override
	public void search(SearchOptions searchOptions, int firstItemIndex,
			final DataLoadProcessListener listener) {
		AsyncTask.execute(() -> new SearchJob().search(searchOptions, firstItemIndex, listener));
	}

	/**
	 * Only onException and onFeedLoadFinished count as completion; the initiated, started and
	 * progress events are just forwarded.
	 */
	private class DataSetCallbackProxy implements DataSetCallback {
		DataSetCallback instance;

		DataSetCallbackProxy(DataSetCallback instance) {
			this.instance = instance;
		}
		
		@Override
		public void onException(DataInfo dataInfo, Exception ex) {
			instance.onException(dataInfo, ex);
			// The caller's callback runs first, so onLoadFinish follows the caller's handling of
			// the last result.
			updateLoadingProgress(dataInfo.dataType);
		}
		@Override
		public void onFeedLoadFinished(DataInfo dataInfo,
				AbstractLoaderData result) {
			instance.onFeedLoadFinished(dataInfo, result);
			updateLoadingProgress(dataInfo.dataType);
		}
		@Override
		public void onFeedLoadInitiated(DataInfo dataInfo) {
			instance.onFeedLoadInitiated(dataInfo);
		}
		@Override
		public void onFeedLoadProgress(DataInfo dataInfo, long prevStatus,
				long status) {
			instance.onFeedLoadProgress(dataInfo, prevStatus, status);
		}
		@Override
		public void onFeedLoadStarted(DataInfo dataInfo) {
			instance.onFeedLoadStarted(dataInfo);
		}
	}

	/**
	 * Any of the three account outcomes marks ACCOUNT as done.
	 */
	private class DataLoadProcessListenerProxy implements DataLoadProcessListener {
		DataLoadProcessListener instance;

		DataLoadProcessListenerProxy(DataLoadProcessListener instance) {
			this.instance = instance;
		}

		@Override
		public void onDataLoadError(String message) {
			instance.onDataLoadError(message);
			updateLoadingProgress(DataType.ACCOUNT);
		}

		@Override
		public void onDataLoaded(Object message) {
			instance.onDataLoaded(message);
			updateLoadingProgress(DataType.ACCOUNT);
		}

		@Override
		public void onException(Exception e) {
			instance.onException(e);
			updateLoadingProgress(DataType.ACCOUNT);
		}
	}
}
