/*
 * Receives load events. AbstractDataLoadingJob sends initiated, then either finished with cached
 * data, or started, progress and finished.
 */
package ru.wm.biblecenter.backend.common;

public interface DataSetCallback {

    void onException(DataInfo dataInfo, Exception e);

    void onFeedLoadInitiated(DataInfo dataInfo);

    void onFeedLoadFinished(DataInfo dataInfo, AbstractLoaderData data);

    void onFeedLoadStarted(DataInfo dataInfo);

    void onFeedLoadProgress(DataInfo dataInfo, long loaded, long contentSize);

}
