/*
 * Caches Serializable values by string key in files named "kb-" plus the MD5 hex of the key. Reads
 * return null once a file is at least the given number of milliseconds old. clear deletes every
 * file whose name starts with "kb".
 */
package ru.wm.biblecenter.cache;

import java.io.File;
import java.io.Serializable;

public class KeyBasedCache extends AbstractCache {

    public KeyBasedCache(File directory) {
        super(directory);
    }

    private static final String PREFIX = "kb";

    private File cacheFileItems(String key) {
        return cacheFile(PREFIX, key);
    }

    public void clear() {
        super.clear(PREFIX, Long.MIN_VALUE);
    }

    public Serializable get(String key, long cacheExpireTime) {
        return get(cacheFileItems(key), cacheExpireTime);
    }

    public void put(String key, Serializable result) {
        put(cacheFileItems(key), result);
    }
}
