/*
 * Marks a cache file stale once its modification date is not the same date as now, as judged by
 * DateUtil.isSameDate.
 */
package ru.wm.biblecenter.cache;

import java.io.File;
import java.util.Date;

import util.DateUtil;

public class DailyInvalidateStrategy implements InvalidateStrategy
{
        @Override
        public boolean needInvalidate(File cacheFile)
        {
                Date now = new Date();
                Date fileTime = new Date(cacheFile.lastModified());
                return !DateUtil.isSameDate(now, fileTime);
        }
}
