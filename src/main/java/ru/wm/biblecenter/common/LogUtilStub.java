/*
 * No-op LogUtil that drops every message; read always returns a fixed notice string.
 */
package ru.wm.biblecenter.common;

public class LogUtilStub implements LogUtil {

    @Override
    public void add(String msg) {}

    @Override
    public void clear() {}

    @Override
    public void flush() {}

    @Override
    public String read()  {
        return "IT IS STUB VERSION!!!";
    }
}
