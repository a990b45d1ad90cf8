/*
 * Checked exception for load and date-check failures, wrapping a cause or carrying a message.
 */
package ru.wm.biblecenter.backend.common;

/**
 * Exception related to data loading process.
 */
public class DataLoadException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataLoadException(Exception e) {
        super(e);
    }

    public DataLoadException(String string) {
        super(string);
    }

}
