/*
 * Groups the changelog entries of one release with its version string and date; all fields are
 * public and set by the constructor.
 */
package ru.wm.biblecenter.changelog;

import java.util.Date;

public class ChangelogSet {
    public ChangelogSet(String versionString, Date date, ChangelogEntry[] changes) {
        this.versionString = versionString;
        this.date = date;
        this.changes = changes;
    }

    public String versionString;
    public Date date;
    public ChangelogEntry[] changes;
}
