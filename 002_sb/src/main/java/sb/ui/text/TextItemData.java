/*
 * Mutable bean holding a word, its character offset and whether it counts as a keyword, with
 * getters and setters for each and a readable toString.
 */
package sb.ui.text;

/**
 * Java bean to support word information
 */
public class TextItemData {

    protected int offs;
    protected String word;
    protected boolean isKeyword;

    public TextItemData(int offs, String word, boolean keyword) {
        this.offs = offs;
        this.word = word;
        this.isKeyword = keyword;
    }

    public int getOffs() {
        return offs;
    }

    public void setOffs(int offs) {
        this.offs = offs;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public boolean isKeyword() {
        return isKeyword;
    }

    public void setKeyword(boolean keyword) {
        isKeyword = keyword;
    }

    /**
     * Produces TextItemData{word=...,offs=...,isKeyword=...} in that order; a null word appears as
     * the text null.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append("TextItemData");
        buf.append('{');
              buf.append("word=").
              append(word).append(',');
              buf.append("offs=").
              append(offs).append(',');
              buf.append("isKeyword=").
              append(isKeyword);
        buf.append('}');

        return buf.toString();
    }
}
