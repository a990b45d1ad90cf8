/*
 * Backend facade used by the app. It covers creating, loading and saving accounts, a bulk refresh
 * of cached feeds together with the account, cache staleness checks, and paged search. Results
 * come back through DataLoadProcessListener or DataSetCallback, and LoadProgressListener brackets
 * the whole bulk refresh.
 */
package ru.wm.biblecenter.backend.provider;

import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.json.DataLoadProcessListener;
import ru.wm.biblecenter.model.SearchOptions;
import ru.wm.biblecenter.model.account.AccountInfo;

public interface Provider {

	void createAccount(final AccountInfo account,
			final DataLoadProcessListener dataLoadProcessListener);

	void processUpdate(DataSetCallback callback, final DataLoadProcessListener listener, boolean forceUpdate);

	void loadAccount(String account, String password,
			final DataLoadProcessListener dataLoadProcessListener);

	void saveAccount(AccountInfo account,
			final DataLoadProcessListener dataLoadProcessListener);

	boolean isRefreshNeeded();
	boolean isRefreshNeeded(DataType dataType);

	void checkForUpdates();

	void search(SearchOptions searchOptions,
			final DataLoadProcessListener listener);

	void search(SearchOptions searchOptions, int firstItemIndex,
			final DataLoadProcessListener listener);

	/**
	 * Notified once when a bulk refresh begins and once when every part of it has reported back.
	 */
	public interface LoadProgressListener {
		void onLoadStart();
		void onLoadFinish();
	}
	
}
