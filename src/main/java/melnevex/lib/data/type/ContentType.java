/*
 * Enumerates content kinds, each paired with a display name and an integer code. The two parseType
 * methods map a code or free text back to a constant.
 */
package melnevex.lib.data.type;

import java.io.Serializable;

public enum ContentType implements Serializable {
	NONE("None", -1), MAGAZINE("Magazine", 0), BOOK("Book", 1), NEWSPAPER("Newspaper", 2), AUDIO("Audio", 3), COMIC("Comic", 4), DISNEYBOOK("Disneybook", 5), NOVEL("Novel", 6), WRITER(
	        "Writer", 7), SKILLLANE("SkillLane", 8), ARTICLE("Article", 9);

	private String stringValue;
	private int intValue;

	/**
	 * The name is what toString returns, and the integer is the code matched by parseType(int).
	 */
	private ContentType(String toString, int value) {
		stringValue = toString;
		intValue = value;
	}

	@Override
	public String toString() {
		return stringValue;
	}

	public int getIntValue() {
		return intValue;
	}

	/**
	 * Compares val against each constant's code and returns NONE for -1. Any code outside -1 to 9,
	 * such as 42, falls back to BOOK rather than NONE.
	 */
	public static ContentType parseType(int val) {
		ContentType type = NONE;
		if (val == NONE.getIntValue())
			type = NONE;
		else if (val == MAGAZINE.getIntValue()) {
			type = MAGAZINE;
		} else if (val == AUDIO.getIntValue()) {
			type = AUDIO;
		} else if (val == BOOK.getIntValue()) {
			type = BOOK;
		} else if (val == NEWSPAPER.getIntValue()) {
			type = NEWSPAPER;
		} else if (val == DISNEYBOOK.getIntValue()) {
			type = DISNEYBOOK;
		} else if (val == COMIC.getIntValue()) {
			type = COMIC;
		} else if (val == NOVEL.getIntValue()) {
			type = NOVEL;
		} else if (val == WRITER.getIntValue()) {
			type = WRITER;
		} else if (val == SKILLLANE.getIntValue()) {
			type = SKILLLANE;
		} else if (val == ARTICLE.getIntValue()) {
			type = ARTICLE;
		} else {
			type = BOOK;
		}
		return type;
	}

	/**
	 * Matches substrings of the lower-cased text in a fixed order, so earlier checks win.
	 * "AudioBook" gives AUDIO, "Video course" gives SKILLLANE, and text matching nothing gives
	 * MAGAZINE. COMIC, WRITER, ARTICLE and NONE are never produced. val must not be null.
	 */
	public static ContentType parseType(String val) {
		ContentType type = null;
		String t = val.toLowerCase();

		if (t.contains("audio"))
			type = AUDIO;
		else if (t.contains("magazine")) {
			type = MAGAZINE;
		} else if (t.contains("news")) {
			type = NEWSPAPER;
		} else if (t.contains("disney")) {
			type = DISNEYBOOK;
		} else if (t.contains("novel")) {
			type = NOVEL;
		} else if (t.contains("video")) {
			type = SKILLLANE;
		} else if (t.contains("book")) {
			type = BOOK;
		} else {
			type = MAGAZINE;
		}
		return type;
	}
}
