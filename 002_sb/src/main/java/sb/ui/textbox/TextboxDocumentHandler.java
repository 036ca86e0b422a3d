package sb.ui.textbox;

import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;

import sb.model.Selnovik;
import sb.model.TextItem;
import sb.ui.editor.Editor;
import sb.ui.text.TextItemData;
import sb.util.SBDocumentListener;
import sb.util.SBDocumentTextItemWatchDog;

/**
 * The editor's listener on the documents of its text boxes. Text is typed and deleted freely;
 * when a keyword or weblink is deleted from a text, the text of the box is written into its thingy
 * and an {@link SBDocumentTextItemWatchDog} finds the pages the item is still on: an item found
 * nowhere any more is taken out of the book, and the keyword and weblink tabs show the change.
 */
public class TextboxDocumentHandler implements SBDocumentListener {

    private final Editor editor;

    public TextboxDocumentHandler(Editor editor) {
        this.editor = editor;
    }

    public boolean preInsertString(int offs, String str, AttributeSet attributes) {
        return true;
    }

    public boolean postInsertString(int offs, String str, AttributeSet attributes) {
        return true;
    }

    public boolean preRemove(int offs, int len) {
        return true;
    }

    public boolean postRemove(int offs, int len) {
        return true;
    }

    public boolean textItemRemoved(final List<TextItemData> textItems) {
        final Selnovik book = editor.getActiveBook();
        if (book == null || textItems.isEmpty()) {
            return true;
        }
        // the removal is done when the document has told every listener
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Textbox textbox = editor.getActiveTextbox();
                if (textbox != null) {
                    textbox.saveTextToThingy();
                }
                for (TextItemData data : textItems) {
                    TextItem item = data.isKeyword() ? book.getKeywordByText(data.getWord())
                            : book.getWeblinkByText(data.getWord());
                    SBDocumentTextItemWatchDog watchDog = new SBDocumentTextItemWatchDog();
                    watchDog.setEditor(editor);
                    watchDog.setUpdateContent(true);
                    watchDog.setUpdateStudyguide(true);
                    watchDog.setUpdateKeywords(data.isKeyword());
                    watchDog.setUpdateWeblinks(!data.isKeyword());
                    watchDog.setTextItem(item);
                    watchDog.run();
                }
            }
        });
        return true;
    }
}
