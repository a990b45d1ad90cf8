/*
 * Downloads the library catalogue as a JSON array of LibraryItem and wraps it in
 * LibraryLoaderData, retrying the request up to the attempt limit. The response is wrapped so
 * progress reaches the caller's listener. It is then read fully into a string and parsed with Gson
 * in one step.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.library;

import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import ru.wm.biblecenter.backend.ProgressMonitorInputStream;
import ru.wm.biblecenter.backend.common.AbstractDataLoader;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataLoadException;
import ru.wm.biblecenter.common.Util;
import ru.wm.biblecenter.model.bible.IBibleInfo;
import ru.wm.biblecenter.model.library.LibraryItem;

public class LibraryLoader extends AbstractDataLoader<LibraryLoaderData> {

	private static final String LOG_TAG = LibraryLoader.class.getCanonicalName();

	@Override
	public String getBaseURL() {
		return Util.serverUrl("https://www.verse-portal.example/libraryservice/");
	}

	@Override
	public final LibraryLoaderData load(DataInfo dataInfo, IBibleInfo bibleInfo,
			OnDataLoadingProgressListener progressListener) throws DataLoadException {
		String urlString = getBaseURL() + dataInfo.url;

		InputStream stream = null;
		LibraryLoaderData loaderData = null;
		Exception exception = null;

		// The loop stops at the first attempt that yields data; a failed attempt clears loaderData
		// so the next one runs.
		for (int attempt = 1; attempt < MAX_ATTEMPTS && loaderData == null; attempt++) {
			try {
				long start = System.currentTimeMillis();
				Log.d(LOG_TAG, "Starting data loading from url '" + urlString
						+ "', type: " + dataInfo.dataType);
				InputStream is = executeRequest(urlString);
				// A null stream skips to the next attempt without recording an exception, so if
				// every attempt ends this way the method returns null instead of throwing.
				if (is == null) {
					continue;
				}

				Log.w(LOG_TAG, "Data loading from url '" + urlString
						+ "', type: " + dataInfo.dataType
						+ " has been started, delay: "
						+ (System.currentTimeMillis() - start));
				stream = new ProgressMonitorInputStream(is,
						new ProgressMonitorInputStream.ProgressListener() {
							@Override
							public void setProgress(int progress) {
								// Each progress value is forwarded together with mContentSize.
								progressListener.onDataLoadingProgress(
										progress, mContentSize);
							}
						});

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(stream));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					out.append(line);
					out.append('\n');
				}

				Gson gson = new Gson();
				LibraryItem[] libraryItems = gson.fromJson(out.toString(),
						LibraryItem[].class);
				loaderData = new LibraryLoaderData();
				// Arrays.asList gives a fixed-size list backed by the parsed array, so entries
				// cannot be added or removed.
				loaderData.entries = Arrays.asList(libraryItems);

				Log.d(LOG_TAG, dataInfo.dataType + ": items loaded");
				// Clearing the error here keeps a failure from an earlier attempt from being
				// thrown after a later success.
				exception = null;
			} catch (Exception ex) {
				exception = ex;
				loaderData = null;
			} finally {
				try {
					if (stream != null) {
						stream.close();
					}
				} catch (Exception ex) {
					// A failure to close stops all retries and is thrown even when this attempt's
					// data was parsed.
					exception = ex;
					break;
				}
			}
		}

		if (exception != null) {
			Log.e(LOG_TAG, "Cannot access and parse data from: " + urlString,
					exception);

			throw new DataLoadException(exception);
		}

		return loaderData;
	}
}
