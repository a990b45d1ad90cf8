/*
 * Binds the FAQ data type configuration to a FaqLoader so the shared loading-job base class can
 * run it.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.faq;

import android.content.Context;

import ru.wm.biblecenter.backend.common.AbstractDataLoadingJob;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataTypesConfiguration;

public class FaqLoadingJob extends AbstractDataLoadingJob<FaqLoaderData> {

	private FaqLoader loader;
	
	public FaqLoadingJob(Context context, DataSetCallback callback) {
		super(context, callback);
	}

	@Override
	public DataInfo getDataInfo() {
		return DataTypesConfiguration.faq;
	}

	/**
	 * Creates the loader on the first call and returns that same instance on every later call.
	 */
	@Override
	public FaqLoader getDataLoader() {
		if (loader == null) {
			loader = new FaqLoader();
		}
		return loader;
	}
}
