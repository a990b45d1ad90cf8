/*
 * Holds a user's account settings: contact details, the mail hour and delivery format, an off
 * flag, passwords, the reading programs they follow and a timestamped bookmark list. The copy
 * constructor makes a deep copy by copying each ReadingProgram and Bookmark, so edits to the
 * copy's lists leave the source untouched. Reading programs are matched by Program identity, and
 * bookmark data lives in the nested BookmarksInfo holder.
 */
package ru.wm.biblecenter.model.account;

import java.util.ArrayList;
import java.util.List;

import ru.wm.biblecenter.model.Program;
import ru.wm.biblecenter.model.bookmark.Bookmark;

/**
 * User settings model
 */
public class AccountInfo {

    private String name;
    private String email;
    private int mailHour;
    private DeliveryFormat deliveryFormat;
    /**
     * Defaults to true; the copy constructor carries the source value over.
     */
    private boolean turnOff = true;
    private String password;
    private String newPassword;
    private List<ReadingProgram> readings = new ArrayList<ReadingProgram>();
    /**
     * Package-private so the copy constructor can read the source's bookmarks directly; it is
     * non-null after either constructor.
     */
    BookmarksInfo bookmarks = new BookmarksInfo();

    public AccountInfo() {
    }

    public AccountInfo(AccountInfo source) {
        // A null source leaves the defaults: empty readings and bookmarks, and turnOff true.
        if (source == null) return;
        this.name = source.getName();
        this.email = source.getEmail();
        this.mailHour = source.mailHour;
        this.password = source.getPassword();
        this.deliveryFormat = source.getDeliveryFormat();
        this.turnOff = source.isTurnOff();
        if (source.getReadings() != null) {
            for (ReadingProgram rProg : source.getReadings()) {
                readings.add(new ReadingProgram(rProg));
            }
        }
        this.newPassword = source.getNewPassword();
        this.bookmarks = new BookmarksInfo(source.bookmarks);
    }

    /**
     * Returns the live list, so changes made by callers alter this account.
     */
    public List<Bookmark> getBookmarks() {
        return bookmarks.bookmarks;
    }

    public long getBookmarksSaveTimestamp() {
        return bookmarks.time;
    }

    public DeliveryFormat getDeliveryFormat() {
        return deliveryFormat;
    }

    public String getEmail() {
        return email;
    }

    public int getMailHour() {
        return mailHour;
    }

    public String getName() {
        return name;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getPassword() {
        return password;
    }

    public ReadingProgram getReadingProgram(Program program) {
        // Compares with == and returns the first reading for that exact Program value, or null if
        // there is none.
        for (ReadingProgram rp : readings) {
            if (rp.getProgram() == program) return rp;
        }
        return null;
    }

    public List<ReadingProgram> getReadings() {
        return readings;
    }

    public boolean isTurnOff() {
        return turnOff;
    }

    /**
     * Removes only the first matching entry; the loop stops right after the removal, so shifted
     * indices never matter.
     */
    public void removeProgram(Program program) {
        for (int i = 0; i < readings.size(); i++) {
            ReadingProgram rProg = readings.get(i);
            if (rProg.getProgram() == program) {
                readings.remove(i);
                break;
            }
        }
    }

    public void setBookmarksSaveTimestamp(long time) {
        this.bookmarks.time = time;
    }

    public void setDeliveryFormat(DeliveryFormat deliveryFormat) {
        this.deliveryFormat = deliveryFormat;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMailHour(int mailHour) {
        this.mailHour = mailHour;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Stores the given list itself rather than a copy.
     */
    public void setReadings(List<ReadingProgram> readings) {
        this.readings = readings;
    }

    public void setTurnOff(boolean turnOff) {
        this.turnOff = turnOff;
    }

    /**
     * Pairs the bookmark list with the time it was saved; the outer class reads and sets that time
     * through its timestamp accessors.
     */
    public static class BookmarksInfo {
        private long time;
        private List<Bookmark> bookmarks = new ArrayList<Bookmark>();

        BookmarksInfo() {
        }

        BookmarksInfo(BookmarksInfo source) {
            // With a null source or a null source list, the result has an empty bookmark list.
            if (source == null) return;
            this.time = source.time;
            if (source.bookmarks != null) {
                for (Bookmark mark : source.bookmarks) {
                    this.bookmarks.add(new Bookmark(mark));
                }
            }
        }
    }

}
