/*
 * A serializable key pairing a font family name with AWT style bits, with equality and hashing on
 * both so it works in hash-based collections.
 */
package sb.biz.font;

import java.awt.Font;
import java.io.Serializable;

class FontToFileEntry implements Serializable {
	private String name;
	private int style;

	FontToFileEntry(String fontFamilyName, int _style) {
		name = fontFamilyName;
		style = _style;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FontToFileEntry) {
			FontToFileEntry entry = (FontToFileEntry) o;
			if (entry.name.equals(name) && entry.style == style) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Name hash plus style, e.g. BOLD (1) and ITALIC (2) entries for one family differ by one.
		return name.hashCode() + style;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append(name);
		// Plain style (0) or any other value appends nothing, so only the name is shown.
		switch (style) {
			case Font.BOLD:
				buf.append(": Bold");
				break;
			case Font.ITALIC:
				buf.append(": Italic");
				break;
			case Font.BOLD | Font.ITALIC:
				buf.append(": Bold Italic");
				break;
		}
		return buf.toString();
	}
}
