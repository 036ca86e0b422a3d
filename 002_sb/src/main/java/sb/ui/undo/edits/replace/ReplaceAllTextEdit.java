package sb.ui.undo.edits.replace;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import sb.biz.FindReplaceProcessor;
import sb.model.Booklet;
import sb.model.Idea;
import sb.model.Keyword;
import sb.model.Selnovik;
import sb.model.TextItem;
import sb.model.TextThingy;
import sb.model.Weblink;
import sb.ui.editor.Editor;
import sb.ui.undo.edits.TextContentEdit;
import sb.util.bundle.LocaleBundle;

/**
 * A word replaced everywhere in the book (or in its text boxes only). Undo
 * replaces the new word by the old one again, with a find and replace
 * processor of its own working in undo context; where the word was replaced
 * by nothing, the processor finds the places it recorded. As that also
 * changes the new word where it stood before the replacement, undo then puts
 * back the texts kept before the replacement where they differ. Undo keeps the
 * texts as the replacement had left them, and redo puts them back.
 */
public class ReplaceAllTextEdit extends AbstractUndoableEdit {

    private final Editor editor;

    private final String findWord;

    private final String replaceWord;

    private final boolean allInBook;

    private final Map<Object, Integer> replaceWithEmpty = new HashMap<Object, Integer>();

    /** The texts of the book after the replacement, kept by undo. */
    private Map<Object, String> replaced;

    /** The texts of the book before the replacement. */
    private Map<Object, String> textsBefore;

    public ReplaceAllTextEdit(Editor editor, String findWord, String replaceWord, boolean allInBook) {
        this.editor = editor;
        this.findWord = findWord;
        this.replaceWord = replaceWord;
        this.allInBook = allInBook;
    }

    /**
     * @param positions where in each content the word was replaced by nothing
     */
    public void setReplaceWithEmpty(Map<Object, Integer> positions) {
        replaceWithEmpty.clear();
        replaceWithEmpty.putAll(positions);
    }

    /**
     * @param texts the texts of the book before the replacement, as {@link #getTexts(Selnovik)} gives them
     */
    public void setTextsBefore(Map<Object, String> texts) {
        textsBefore = texts;
    }

    @Override
    public void undo() throws CannotUndoException {
        super.undo();
        replaced = getTexts(editor.getActiveBook());
        FindReplaceProcessor processor = new FindReplaceProcessor(editor);
        processor.init();
        processor.setUndoContext(true);
        processor.setAllInBook(allInBook);
        processor.setCaseSensitive(true);
        processor.setFindWord(replaceWord);
        processor.setReplaceWord(findWord);
        processor.setReplaceByEmpty(replaceWithEmpty);
        processor.resetScopes();
        processor.replaceAll();
        putTexts(textsBefore);
    }

    @Override
    public void redo() throws CannotRedoException {
        super.redo();
        putTexts(replaced);
    }

    /**
     * Gives each content whose text differs the text it had, and shows it.
     */
    private void putTexts(Map<Object, String> texts) {
        boolean keywords = false;
        boolean weblinks = false;
        for (Map.Entry<Object, String> entry : texts.entrySet()) {
            Object content = entry.getKey();
            String text = entry.getValue();
            if (text == null ? getText(content) == null : text.equals(getText(content))) {
                continue;
            }
            if (content instanceof TextThingy) {
                ((TextThingy) content).setData(text);
                TextContentEdit.showText(editor, (TextThingy) content);
            } else if (content instanceof Idea) {
                ((Idea) content).setName(text);
            } else {
                ((TextItem) content).setDescription(text);
                keywords |= content instanceof Keyword;
                weblinks |= content instanceof Weblink;
            }
        }
        if (keywords) {
            editor.getEditorTabPane().getKeywordPane().showKeywords();
        }
        if (weblinks) {
            editor.getEditorTabPane().getWeblinkPane().showWeblinks();
        }
        editor.repaint();
    }

    /**
     * @return the texts of the book a replacement can change: of every text box (the first of a
     *         chain holds the chain's text), idea, keyword and weblink
     */
    public static Map<Object, String> getTexts(Selnovik book) {
        Map<Object, String> texts = new HashMap<Object, String>();
        for (Booklet booklet : new Booklet[] { book.getContent(), book.getStudyGuide() }) {
            if (booklet == null) {
                continue;
            }
            for (TextThingy thingy : booklet.getAllTextThingiesAndRepeatingTextThingies()) {
                if (thingy.getLinkParent() == null) {
                    texts.put(thingy, getText(thingy));
                }
            }
            for (Idea idea : booklet.getIdeas()) {
                texts.put(idea, getText(idea));
            }
        }
        for (TextItem item : book.getKeywords()) {
            texts.put(item, getText(item));
        }
        for (TextItem item : book.getWeblinks()) {
            texts.put(item, getText(item));
        }
        return texts;
    }

    private static String getText(Object content) {
        if (content instanceof TextThingy) {
            return ((TextThingy) content).getDataAsString();
        } else if (content instanceof Idea) {
            return ((Idea) content).getName();
        }
        return ((TextItem) content).getDescription();
    }

    @Override
    public String getPresentationName() {
        return MessageFormat.format(LocaleBundle.getText("sb.ui.undo.edits.replace.ReplaceAllTextEdit"), findWord,
                replaceWord);
    }
}
