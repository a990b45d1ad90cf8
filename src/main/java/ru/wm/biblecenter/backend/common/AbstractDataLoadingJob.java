/*
 * Runs one refresh cycle for the data set from getDataInfo, using the loader from getDataLoader, a
 * DataCache under the app cache directory and a DataSetCallback. checkForUpdate fetches the
 * server's Last-Modified date and reuses the cached copy when that copy is at least as new.
 * Otherwise it loads fresh data, stamps it with that date and caches it. Both steps synchronize on
 * the job, and loadChannel re-enters the same monitor from checkChannel, so one instance runs one
 * refresh at a time.
 */
package ru.wm.biblecenter.backend.common;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.wm.biblecenter.cache.DataCache;
import ru.wm.biblecenter.model.bible.IBibleInfo;

public abstract class AbstractDataLoadingJob<T extends AbstractLoaderData> implements DataLoadingJob {

    public static final String YYYY_M_MDD = "yyyyMMdd";

    private DataSetCallback callback;

    private DataCache fileCache;

    private static final DateFormat lastModifiedDateFormat = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    private static final String LOG_TAG = AbstractDataLoadingJob.class.getName();

    private Context context;

    public AbstractDataLoadingJob(Context context, DataSetCallback callback) {
        this.context = context;
        this.callback = callback;
        this.fileCache = new DataCache(context.getCacheDir());
    }

    private void checkChannel(
            final DataInfo dataInfo, final IBibleInfo bibleInfo, final DataSetCallback callback, boolean force) {
        synchronized (this) {
            if (callback != null) {
                callback.onFeedLoadInitiated(dataInfo);
            }
            Date lastModifiedDate;
            // A failed date check is not fatal: the null date just forces a full load below.
            try {
                lastModifiedDate = getDataLoader().checkDate(dataInfo);
            } catch (DataLoadException e) {
                lastModifiedDate = null;
            }

            final AbstractLoaderData cached = fileCache.get(dataInfo);
            Date lastUpdatedDate = null;
            // The cache wins only when not forced, both dates are known and the cached stamp is
            // not older. For example, cached 1000 ms against server 900 ms reuses the cache, while
            // server 1100 ms reloads.
            if (!force && cached != null &&
                    (lastModifiedDate != null) && (lastUpdatedDate = cached.lastUpdate) != null &&
                    lastUpdatedDate.getTime() >= lastModifiedDate.getTime()) {

                if (callback != null) {
                    callback.onFeedLoadFinished(dataInfo, cached);
                }
            } else {
                loadChannel(dataInfo, bibleInfo, callback, lastModifiedDate);
            }
        }
    }

    private void loadChannel(
            final DataInfo dataInfo,
            final IBibleInfo bibleInfo,
            final DataSetCallback callback,
            final Date lastUpdatedDate) {

        synchronized (this) {
            if (callback != null) {
                callback.onFeedLoadStarted(dataInfo);
            }
            AbstractDataLoader<T> loader = getDataLoader();
            AbstractLoaderData data = null;
            try {
                data = loader.load(dataInfo, bibleInfo, new AbstractDataLoader.OnDataLoadingProgressListener() {
                    @Override
                    public void onDataLoadingProgress(long loaded, long contentSize) {
                        if (callback != null) {
                            callback.onFeedLoadProgress(dataInfo, loaded, contentSize);
                        }
                    }
                });
                // A null result goes through the same catch as a load failure.
                if (data == null) {
                    throw new DataLoadException("Empty data!!!");
                }
                // Stamps the data with the server date that the next check compares against. A
                // null date leaves lastUpdate null, so the next check reloads.
                data.lastUpdate = lastUpdatedDate;
                dataInfo.loading = false;
                fileCache.put(dataInfo, data);
                if (callback != null) {
                    callback.onFeedLoadFinished(dataInfo, data);
                }
            } catch (DataLoadException e) {
                dataInfo.loading = false;
                if (callback != null) {
                    callback.onFeedLoadFinished(dataInfo, fileCache.get(dataInfo));
                }
            }
        }
    }

    public void checkForUpdate(IBibleInfo bibleTranslation, boolean forceLoad) {
        checkChannel(getDataInfo(), bibleTranslation, callback, forceLoad);
    }

    @Override
    public boolean hasCache() {
        return fileCache.get(getDataInfo(), Long.MAX_VALUE) != null;
    }

}
