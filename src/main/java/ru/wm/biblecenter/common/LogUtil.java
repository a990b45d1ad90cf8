/*
 * Contract for a message log that can be appended to, cleared, flushed and read back.
 */
package ru.wm.biblecenter.common;

public interface LogUtil {
    void add(String message);
    void clear();
    void flush();
    String read();
}
