/*
 * Serializable enum listing four document formats: EPUB, FB2, MOBI and PDF.
 */
package ru.wm.biblecenter.model.library;

import java.io.Serializable;

public enum ContentFormat
    implements Serializable
{
    EPUB,
    FB2,
    MOBI,
    PDF
}
