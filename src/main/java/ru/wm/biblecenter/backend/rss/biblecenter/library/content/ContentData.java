/*
 * Holds the HTML built by ContentParser for one library article.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.library.content;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;

public class ContentData extends AbstractLoaderData {
    public String html;
}
