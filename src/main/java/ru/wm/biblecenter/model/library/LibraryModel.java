/*
 * Contract for a library of books and articles. They can be listed apart or together, looked up by
 * id, and sorted by date, author or name.
 */
package ru.wm.biblecenter.model.library;

import java.util.List;

public interface LibraryModel {


    /**
     * Fields that sortBy can order the library by.
     */
    public enum SortField {
        FIELD_DATE,
        FIELD_AUTHOR,
        FIELD_NAME
    }


    void addItem(LibraryItem item);


    List<LibraryItem> getAll();

    List<LibraryItem> getArticles();

    List<LibraryItem> getBooks();

    LibraryItem getById(String id);

    SortField getSortField();

    void resetModel();

    void sortBy(SortField field);

}
