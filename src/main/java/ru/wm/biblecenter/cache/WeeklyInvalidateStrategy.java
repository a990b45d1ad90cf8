/*
 * Marks a cache file stale once it is at least one week old by modification time.
 */
package ru.wm.biblecenter.cache;

import java.io.File;
import java.util.Date;

public class WeeklyInvalidateStrategy implements InvalidateStrategy
{
        /**
         * 604800000 milliseconds, which still fits in an int.
         */
        public static final int WEEK = 1000 * 60 * 60 * 24 * 7;

        @Override
        public boolean needInvalidate(File cacheFile)
        {
                Date now = new Date();
                return now.getTime() - cacheFile.lastModified() >= WEEK;
        }
}
