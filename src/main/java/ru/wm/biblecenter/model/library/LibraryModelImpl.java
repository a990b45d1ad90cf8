package ru.wm.biblecenter.model.library;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps books and articles in two lists, chosen by each item's type. An item that is already
 * present, by equals, is not added again. sortBy records the field and sorts both lists in place,
 * while addItem only appends. A list is therefore in sorted order only until the next add, unless
 * sortBy runs again. resetModel empties both lists but keeps the chosen sort field.
 */
public class LibraryModelImpl implements LibraryModel {

    private List<LibraryItem> books = new ArrayList<>();
    private List<LibraryItem> articles = new ArrayList<>();
    private SortField sortField = SortField.FIELD_DATE;


    @Override
    public synchronized void addItem(LibraryItem item) {
        switch (item.getType()) {
            case BOOK:
                // contains relies on LibraryItem.equals and scans the list, so each add costs time
                // linear in the list size.
                if (!books.contains(item)) {
                    books.add(item);
                }
                break;
            case ARTICLE:
                if (!articles.contains(item)) {
                    articles.add(item);
                }
                break;
        }
    }

    @Override
    public synchronized List<LibraryItem> getAll() {
        // A new list is built with books first and then articles, so the caller can change it
        // without changing the model.
        List<LibraryItem> result = new ArrayList<>();
        result.addAll(books);
        result.addAll(articles);
        return result;
    }

    @Override
    public List<LibraryItem> getArticles() {
        // The stored list itself is returned, so later adds and sorts show through, and changes
        // the caller makes alter the model.
        return articles;
    }

    @Override
    public List<LibraryItem> getBooks() {
        return books;
    }

    @Override
    public synchronized LibraryItem getById(String id) {

        // Articles are searched before books. The id must not be null, because equals is called on
        // it.
        for (LibraryItem item : getArticles()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }

        for (LibraryItem item : getBooks()) {
            if (id.equals(item.getId())) {
                return item;
            }
        }

        return null;
    }

    protected Comparator<LibraryItem> getComparator(SortField field) {
        Comparator<LibraryItem> result;
        switch (sortField) {
            case FIELD_AUTHOR:
                result = new Comparator<LibraryItem>() {
                    @Override
                    public int compare(LibraryItem lhs, LibraryItem rhs) {

                        // Compares by the last space-separated word, lowercased: "first last"
                        // gives "last". A name with no space is compared whole.
                        int lastSpacePos = lhs.getAuthor().lastIndexOf(' ');
                        String lhsAuthor = lhs.getAuthor().toLowerCase().substring(lastSpacePos + 1);
                        lastSpacePos = rhs.getAuthor().lastIndexOf(' ');
                        String rhsAuthor = rhs.getAuthor().toLowerCase().substring(lastSpacePos + 1);
                        return lhsAuthor.compareTo(rhsAuthor);
                    }
                };
                break;
            case FIELD_DATE:
                result = new Comparator<LibraryItem>() {
                    @Override
                    public int compare(LibraryItem lhs, LibraryItem rhs) {
                        // The arguments are swapped so that items with later creation dates come
                        // first.
                        return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                    }
                };
                break;
            case FIELD_NAME:
                result = new Comparator<LibraryItem>() {
                    @Override
                    public int compare(LibraryItem lhs, LibraryItem rhs) {
                        // Titles are lowercased first, so "apple" sorts before "Banana", which a
                        // plain compare would reverse.
                        return lhs.getTitle().toLowerCase().compareTo(rhs.getTitle().toLowerCase());
                    }
                };
                break;
            default:
                // Any other value falls back to the same newest-first order as FIELD_DATE.
                result = new Comparator<LibraryItem>() {
                    @Override
                    public int compare(LibraryItem lhs, LibraryItem rhs) {

                        return rhs.getCreationDate().compareTo(lhs.getCreationDate());
                    }
                };
        }

        return result;
    }

    @Override
    public SortField getSortField() {
        return sortField;
    }

    @Override
    public synchronized void resetModel() {
        // New lists are created while sortField is kept, so the next sortBy call still uses the
        // last chosen field.
        books = new ArrayList<>();
        articles = new ArrayList<>();
    }

    @Override
    public synchronized void sortBy(SortField field) {

        // The field is saved before the comparator is requested, because getComparator chooses by
        // the stored sortField.
        sortField = field;

        Comparator<LibraryItem> comparator = getComparator(sortField);

        // Collections.sort is stable, so items with equal keys keep their previous relative order.
        Collections.sort(articles, comparator);
        Collections.sort(books, comparator);
    }
}
