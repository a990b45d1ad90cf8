package ru.wm.biblecenter.backend.rss.biblecenter.dailyItems;

import java.io.Serializable;
import java.util.Date;

/**
 * Информация об отдельном элементе ежедневных чтений / примечаний к стиху
 */
public class AbstractDailyItem implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both parsers fill programId from the "prg" attribute of each item element.
	 */
	public String programId;
	public Date pubDate;
	public String link;

}
