/*
 * Holds one changelog line, its kind and its text, both public and set by the constructor.
 */
package ru.wm.biblecenter.changelog;

public class ChangelogEntry {
    public ChangelogEntry(ChangelogEntryType entryType, String text) {
        this.entryType = entryType;
        this.text = text;
    }

    public ChangelogEntryType entryType;
    public String text;
}
