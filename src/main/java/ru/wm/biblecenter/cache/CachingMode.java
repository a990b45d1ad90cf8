/*
 * Lists three caching modes: never expire, honour a TTL, always expire.
 */
package ru.wm.biblecenter.cache;

public enum CachingMode
{
        NEVER_EXPIRE,
        HONOUR_TTL,
        ALWAYS_EXPIRE,
}
