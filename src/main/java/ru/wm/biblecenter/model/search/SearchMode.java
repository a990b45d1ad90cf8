/*
 * Lists search modes, each carrying a short string that toString returns.
 */
package ru.wm.biblecenter.model.search;

import com.google.gson.annotations.SerializedName;

public enum SearchMode {
	@SerializedName("bibletext")
	TEXT("bibletext"),

	@SerializedName("topic")
	TOPIC("topic"),

	DICTIONARY("dict"),

	ARTICLE("article"),

	@SerializedName("note")
	NOTE("note"),

	@SerializedName("faq")
	FAQ("faq"),

	LOCAL("local"),
	
	NONE("none"),

	;

	private String value;

	private SearchMode(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
