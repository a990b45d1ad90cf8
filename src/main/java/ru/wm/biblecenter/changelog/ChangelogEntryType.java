/*
 * Kinds of entry that a ChangelogEntry can carry.
 */
package ru.wm.biblecenter.changelog;

public enum ChangelogEntryType{
    MISC, BUGFIX, FEATURE, IMPROVEMENT
}
