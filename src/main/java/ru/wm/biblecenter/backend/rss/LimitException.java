package ru.wm.biblecenter.backend.rss;

import org.xml.sax.SAXException;

/**
 * Thrown if some limitation detected and parsing should be stopped
 */
public class LimitException extends SAXException {

    /**
     * Thrown from handler callbacks to end parsing early. parse() catches it and returns the data
     * gathered so far.
     */
    private static final long serialVersionUID = 1L;
}
