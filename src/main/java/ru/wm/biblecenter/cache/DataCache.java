/*
 * Caches one loader result per data type in files named "ch-<type ordinal>-<MD5 of the registered
 * url>". Names and expiry rules come from the DataTypesConfiguration entry, falling back to the
 * passed DataInfo only for the expiry rule. put first deletes every file for the type, then writes
 * the new one.
 */
package ru.wm.biblecenter.cache;

import java.io.File;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.backend.common.DataInfo;
import ru.wm.biblecenter.backend.common.DataType;
import ru.wm.biblecenter.backend.common.DataTypesConfiguration;

public class DataCache extends AbstractCache
{

        public DataCache(File directory)
        {
                super(directory);
        }

        private static final String PREFIX = "ch";

        private File getCacheFile(DataInfo dataInfo)
        {
                DataInfo dataInfoStored = DataTypesConfiguration.getConfiguration(dataInfo.dataType);
                if (dataInfoStored != null)
                {
                        // A type with ordinal 3 gets the prefix "ch-3", so its file is "ch-3-"
                        // plus the url hash.
                        return cacheFile(PREFIX + "-" + dataInfoStored.dataType.ordinal(), dataInfoStored.url);
                } else
                {
                        // Every type without a registered configuration maps to this one fixed
                        // file.
                        return cacheFile(PREFIX + "-" + "DUMMY", "");
                }
        }

        public void clear()
        {
                // Long.MIN_VALUE makes the age test pass, so every file starting with "ch" is
                // removed.
                super.clear(PREFIX, Long.MIN_VALUE);
        }

        public void clear(DataType dataType)
        {
                // Removes this type's files regardless of age, including one stored under an
                // earlier url.
                super.clear(PREFIX + "-" + dataType.ordinal(), Long.MIN_VALUE);
        }

        public AbstractLoaderData get(DataInfo dataInfo)
        {
                // The expiry rule, like the file name, comes from the registered configuration:
                // the loading jobs pass their own dated DataInfo, which has only the weekly default.
                DataInfo dataInfoStored = DataTypesConfiguration.getConfiguration(dataInfo.dataType);
                return (AbstractLoaderData) get(getCacheFile(dataInfo),
                        (dataInfoStored != null ? dataInfoStored : dataInfo).getInvalidateStrategy());
        }

        public AbstractLoaderData get(DataInfo dataInfo, long cacheExpireTime)
        {
                return (AbstractLoaderData) get(getCacheFile(dataInfo), cacheExpireTime);
        }

        public void put(DataInfo dataInfo, AbstractLoaderData result)
        {
                // Clearing first keeps a single file per type even when the registered url changes
                // between writes.
                clear(dataInfo.dataType);
                put(getCacheFile(dataInfo), result);
        }
}
