package ru.wm.biblecenter.backend.rss;

import android.util.Log;

import java.io.InputStream;

import ru.wm.biblecenter.backend.ProgressMonitorInputStream;
import ru.wm.biblecenter.backend.common.AbstractDataLoader;
import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataLoadException;
import ru.wm.biblecenter.backend.rss.biblecenter.AbstractStatefulParser;
import ru.wm.biblecenter.model.bible.IBibleInfo;

/**
 * Standard data loader that loads data from given server path and parses rss xml into
 * desired data structure.
 * 
 */
public abstract class AbstractXMLDataLoader<T extends AbstractLoaderData> extends AbstractDataLoader<T> {

    private static final String LOG_TAG = AbstractXMLDataLoader.class.getName();

    /**
     * Creates new unique parser for given data type
     * @param bibleInfo - information about bible book
     *
     * @return new parser instance
     */
    public abstract AbstractStatefulParser<T> getParser(IBibleInfo bibleInfo);

    /**
     * Loads data from url into data structure.
     *
     * @param di - data loading descriptor
     * @param bookInfo - information about loaded bible book
     * @param listener - receives loading progress
     * @return loaded data structure or null if nothing could be requested
     * @throws DataLoadException - loading problem
     */
    @Override
    public final T load(DataInfo di, IBibleInfo bookInfo, AbstractDataLoader.OnDataLoadingProgressListener listener) throws DataLoadException {

        // The descriptor path is appended to the base URL as is. No separator is added between
        // them.
        final String url = getBaseURL() + di.url;
        Exception exception = null;
        InputStream inputStream = null;
        T data = null;

        try {
            // at most two attempts, stops as soon as data has been loaded
            for (int i = 1; i < MAX_ATTEMPTS && data == null; i++) {

                try {
                    long time = System.currentTimeMillis();

                    AbstractStatefulParser<T> parser = getParser(bookInfo);

                    Log.d(LOG_TAG, "Starting data loading from url '" + url + "', type: " + di.dataType);
                    InputStream responseStream = executeRequest(url);
                    // A null response counts as neither success nor failure, and the next attempt
                    // runs. If every attempt returns null, the method returns null without
                    // throwing.
                    if (responseStream == null) {
                        continue;
                    }
                    Log.w(LOG_TAG, "Data loading from url '" + url + "', type: " + di.dataType + " has been started, delay: " + (System.currentTimeMillis() - time));

                    inputStream = new ProgressMonitorInputStream(responseStream, new ProgressMonitorInputStream.ProgressListener() {
                        @Override
                        public void setProgress(int progress) {
                            // Each progress update goes to the caller's listener, so listener must
                            // not be null once reading starts.
                            listener.onDataLoadingProgress(progress,  mContentSize);
                        }
                    });
                    data = parser.parse(inputStream);
                    inputStream.close();

                    Log.d(LOG_TAG, di.dataType + ": items loaded");
                    // A success on the second attempt clears the failure left by the first, so
                    // nothing is thrown.
                    exception = null;

                } catch (Exception e) {
                    exception = e;
                    // A result whose stream then failed to close is dropped, which makes the loop
                    // try again.
                    data = null;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            }

            // Only the failure of the last attempt is reported.
            if (exception != null) {
                Log.e(LOG_TAG, "Cannot access and parse data from: " + url, exception);
                throw new DataLoadException(exception);
            }

            return data;

        } catch (Exception e) {
            // Every failure here is wrapped into DataLoadException, including one raised while
            // closing the stream.
            Log.e(LOG_TAG, "Cannot access and parse data from: " + url, e);
            throw new DataLoadException(e);
        }
    }

}
