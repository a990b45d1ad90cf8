/*
 * Declares an empty cache manager base class with no members.
 */
package ru.wm.biblecenter.cache;

public class CacheManager
{
}
