/*
 * Contract a job fulfils: its data set, its loader, and whether cached data exists.
 */
package ru.wm.biblecenter.backend.common;

public interface DataLoadingJob<T extends AbstractLoaderData> {

    DataInfo getDataInfo();

    AbstractDataLoader<T> getDataLoader();

    boolean hasCache();

}
