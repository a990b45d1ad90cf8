/*
 * Loads the topics data set: the job reports the topics entry from DataTypesConfiguration as its
 * data description and hands the shared loading flow a TopicsLoader.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.topics;

import android.content.Context;

import ru.wm.biblecenter.backend.common.AbstractDataLoadingJob;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataSetCallback;
import ru.wm.biblecenter.backend.common.DataTypesConfiguration;

public class TopicsLoadingJob extends AbstractDataLoadingJob<TopicsLoaderData>
{
        private TopicsLoader loader;

        public TopicsLoadingJob(Context context, DataSetCallback callback)
        {
                super(context, callback);
        }

        @Override
        public DataInfo getDataInfo()
        {
                return DataTypesConfiguration.topics;
        }

        @Override
        public TopicsLoader getDataLoader()
        {
                // The loader is built on the first request and the same instance is returned by
                // every later call on this job.
                if (loader == null)
                {
                        loader = new TopicsLoader();
                }

                return loader;
        }
}
