/*
 * Loader for the daily readings feed: besides the base URL and a new ReadingItemsParser per call,
 * it offers checkDate, which reads the response headers for the same document to get its
 * Last-Modified date and an optional annotation without parsing the body.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems.readings;

import android.util.Log;

import java.net.URLDecoder;
import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.wm.biblecenter.backend.common.AbstractDataLoader;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataLoadException;
import ru.wm.biblecenter.backend.rss.AbstractXMLDataLoader;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Класс, отвечающий за загрузку всех чтений
 */
public class ReadingItemsLoader extends AbstractXMLDataLoader<ReadingItemsLoaderData> {

	private static final String LOG_TAG = ReadingItemsLoader.class.getName();
	
	/**
	 * Response header carrying URL-encoded annotation text.
	 */
	public static final String ANNOTATION_HEADER = "Annotation";

	@Override
	public String getBaseURL() {
		return Util.serverUrl("https://www.daily-readings.example/xmlexport/");
	}

	@Override
	public ReadingItemsParser getParser(IBibleInfo book) {
		return new ReadingItemsParser(book);
	}
	
	/**
	 * Returns the Last-Modified date, or null when the header is missing or unparsable, and
	 * appends a decoded non-empty annotation to resultBody.
	 */
	public final Date checkDate(DataInfo dataInfo, StringBuffer resultBody) throws DataLoadException {
		String url = getBaseURL() + dataInfo.url;
		try {
			Log.d(LOG_TAG, "Starting data checking from url '" + url + "', type: " + dataInfo.dataType);
			Date responseDate = null;
			Map headers = getHeadersFromRequest(url);
			try {
				String date = getHeaderValue("Last-Modified", headers);
				if (date != null) {
					responseDate = AbstractDataLoader.lastModifiedDateFormat.parse(date);
					Log.d(LOG_TAG, "Last modified for '" + url + "': " + responseDate);
				} else {
					Log.e(LOG_TAG, "Response for url '" + url + "' has no last-modified header");
				}
				// The annotation is decoded from UTF-8 URL encoding; any failure here is caught
				// below, so a date already parsed is still returned.
				String content = getHeaderValue(ANNOTATION_HEADER, headers);
				content = URLDecoder.decode(content, "utf-8");
				if (StringUtils.isNotEmpty(content)) {
					resultBody.append(content);
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error accessing last-modified header for url '" + url + "'", e);
			}
			
			return responseDate;
		} catch (Exception e) {
			// A failure to get the headers is logged and reaches the caller as DataLoadException.
			try {
				Log.e(LOG_TAG, "Cannot access and parse data from: " + url, e);
				throw new DataLoadException(e);
			} catch (Exception ex) {
				throw new DataLoadException(ex);
			}
		}
	}
}
