package ru.wm.biblecenter.model.library;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A book or an article of the library, as the library service lists it. Articles carry their
 * markup in content; books carry their downloadable files in data. Equal items have the same id.
 */
public class LibraryItem implements Serializable {

    private String id;
    private ItemType type;
    private String title;
    private String author;
    private Date creationDate;
    private String content;
    private Map<ContentFormat, FileData> data;

    public String getId() {
        return id;
    }

    public ItemType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getContent() {
        return content;
    }

    public Map<ContentFormat, FileData> getData() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LibraryItem && id != null && id.equals(((LibraryItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    /**
     * One downloadable file: its size in kilobytes and its path on the library's site.
     */
    public static class FileData implements Serializable {

        private long size;
        private String link;

        public long getSize() {
            return size;
        }

        public String getLink() {
            return link;
        }
    }
}
