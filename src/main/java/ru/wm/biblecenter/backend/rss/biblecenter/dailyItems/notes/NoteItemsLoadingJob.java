/*
 * Background job for today's notes: gives the base job a title, a path built from the protocol
 * version and today's date, and the NOTES type, with one loader created on first use and then
 * reused.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.notes;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.wm.biblecenter.backend.common.AbstractDataLoadingJob;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataType;

/**
 * Класс, отвечающий за загрузку примечаний ко всем чтениям
 */
public class NoteItemsLoadingJob extends AbstractDataLoadingJob<NoteItemsLoaderData> {
	
	private NoteItemsLoader loader;

	public NoteItemsLoadingJob(Context context, DataSetCallback listener) {
		super(context, listener);
	}

	@Override
	public DataInfo getDataInfo() {
		// The date in the path makes each day's request address a different document.
		SimpleDateFormat sdf = new SimpleDateFormat(YYYY_M_MDD);
		String todayDate = sdf.format(new Date());
		return new DataInfo("Мысли вслух", DataInfo.PROTOCOL_VERSION + "/notes/" + todayDate, DataType.NOTES);
	}

	@Override
	public NoteItemsLoader getDataLoader() {
		if (loader == null) {
			loader = new NoteItemsLoader();
		}
		return loader;
	}
	
}
