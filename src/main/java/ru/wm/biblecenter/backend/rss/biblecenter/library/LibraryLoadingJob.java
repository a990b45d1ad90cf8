/*
 * Binds the library data type configuration to a LibraryLoader, which reads JSON rather than XML,
 * so the shared job base class can run it.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.library;

import android.content.Context;

import ru.wm.biblecenter.backend.common.AbstractDataLoadingJob;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataTypesConfiguration;

public class LibraryLoadingJob extends AbstractDataLoadingJob<LibraryLoaderData> {

	private LibraryLoader loader;
	
	public LibraryLoadingJob(Context context, DataSetCallback callback) {
		super(context, callback);
	}

	@Override
	public DataInfo getDataInfo() {
		return DataTypesConfiguration.library;
	}

	/**
	 * Creates the loader on the first call and returns that instance on every later call.
	 */
	@Override
	public LibraryLoader getDataLoader() {
		if (loader == null) {
			loader = new LibraryLoader();
		}
		return loader;
	}
}
