/*
 * Background job for today's readings: gives the base job a title, a path built from the protocol
 * version and today's date, and the READINGS type, with one loader created lazily.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.wm.biblecenter.backend.common.AbstractDataLoadingJob;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataType;

/**
 * Класс, отвечающий за загрузку чтений
 */
public class ReadingItemsLoadingJob extends AbstractDataLoadingJob<ReadingItemsLoaderData> {
	
	private ReadingItemsLoader loader;

	public ReadingItemsLoadingJob(Context context, DataSetCallback listener) {
		super(context, listener);
	}

	@Override
	public DataInfo getDataInfo() {
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_M_MDD);
		String todayDate = sdf.format(new Date());
		return new DataInfo("Чтения дня", DataInfo.PROTOCOL_VERSION + "/readings/" + todayDate, DataType.READINGS);
	}

	@Override
	public ReadingItemsLoader getDataLoader() {
		// The loader is created once per job and reused for later calls.
		if (loader == null) {
			loader = new ReadingItemsLoader();
		}
		return loader;
	}
}
