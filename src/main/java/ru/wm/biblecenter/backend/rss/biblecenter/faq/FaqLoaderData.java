/*
 * Result of one FAQ load: the entries, added in document order by FaqParser.
 */
package ru.wm.biblecenter.backend.rss.biblecenter.faq;

import java.util.List;

import ru.wm.biblecenter.backend.common.AbstractLoaderData;
import ru.wm.biblecenter.model.faq.FaqEntry;

public class FaqLoaderData extends AbstractLoaderData {

	public List<FaqEntry> entries;
}
