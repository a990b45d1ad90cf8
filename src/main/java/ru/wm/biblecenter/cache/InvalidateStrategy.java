/*
 * Decides, from a cache file, whether its stored content is stale and must be ignored.
 */
package ru.wm.biblecenter.cache;

import java.io.File;

public interface InvalidateStrategy
{
        boolean needInvalidate(File cacheFile);
}
