/*
 * A bookmark is a content position, a navigation position and a caption, with equality and hashing
 * based on the content position alone. toXml writes it as a bookmark element with escaped
 * attributes and caption, which BookmarksParser reads back.
 */
package ru.wm.biblecenter.model.bookmark;

import java.io.Serializable;

public class Bookmark implements Serializable {
	
	private String caption;
	private String contentPosition;
	private String navigationPosition;

	
	public Bookmark () {
	}

	public Bookmark(String contentPos, String navigationPos, String caption) {
		this.contentPosition = contentPos;
		this.navigationPosition = navigationPos;
		this.caption = caption;
	}
	
	/**
	 * Copies the three string references into a new bookmark.
	 */
	public Bookmark(Bookmark bookmark) {
		this(bookmark.contentPosition, bookmark.navigationPosition, bookmark.caption);
	}
	

	
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof Bookmark))
			return false;
		Bookmark bookmark = ((Bookmark) object);
		// Bookmarks differing only in caption or navigation count as equal, and a null content
		// position on this object throws NullPointerException.
		return getContentPosition().equals(bookmark.getContentPosition());
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getContentPosition() {
		return contentPosition;
	}
	
	public String getNavigationPosition() {
		return navigationPosition;
	}
	
	@Override
	public int hashCode() {
		return getContentPosition().hashCode();
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setContentPosition(String position) {
		this.contentPosition = position;
	}
	
	public void setNavigationPosition(String navigationPos) {
		this.navigationPosition = navigationPos;
	}
	
	/**
	 * A null field comes back null from escapeXml and is written as the text null by both format
	 * and concatenation.
	 */
	public String toXml() {
		return String.format("<bookmark position=\"%s\" navigation=\"%s\">",
                escapeXml(getContentPosition()),
                escapeXml(getNavigationPosition()))+
                "<caption>" + escapeXml(getCaption()) +
                "</caption></bookmark>";
	}

	/**
	 * Escapes XML special characters; null stays null.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// Ampersands are replaced first so the entities added by later replacements are not
		// escaped again; a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}
