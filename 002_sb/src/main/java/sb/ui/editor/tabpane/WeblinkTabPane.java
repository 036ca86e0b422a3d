package sb.ui.editor.tabpane;

import java.util.Collection;

import javax.swing.JOptionPane;

import sb.model.Selnovik;
import sb.model.TextItem;
import sb.model.Weblink;
import sb.ui.editor.Editor;
import sb.util.UrlValidator;
import sb.util.bundle.LocaleBundle;

/**
 * The weblinks of the active book: per weblink its title (the text and its pages), its address
 * and its description.
 */
public class WeblinkTabPane extends TextItemsTable {

    public WeblinkTabPane(Editor editor) {
        super(editor);
    }

    @Override
    public int getRowsPerRecord() {
        return 3;
    }

    @Override
    protected int getRowKind(int rowOfRecord) {
        return rowOfRecord == 0 ? TITLE : (rowOfRecord == 1 ? URL : DESCRIPTION);
    }

    @Override
    protected Collection<? extends TextItem> getTextItems(Selnovik book) {
        return book.getWeblinks();
    }

    @Override
    protected String getValue(TextItem item, int kind) {
        return ((Weblink) item).getUrl();
    }

    /**
     * Sets the address of the weblink (none if empty); an address that is not valid is refused.
     */
    @Override
    protected void setValue(TextItem item, int kind, String value) {
        if (value == null || value.length() == 0) {
            ((Weblink) item).setUrl(null);
            return;
        }
        if (!UrlValidator.isValid(value)) {
            JOptionPane.showMessageDialog(this, LocaleBundle.getText("sb.ui.editor.tabpane.WeblinkTabPane.badUrl"),
                    LocaleBundle.getText("msg.Title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        ((Weblink) item).setUrl(value);
    }

    /**
     * Shows the weblinks of the active book as they are now.
     */
    public void showWeblinks() {
        reload();
    }
}
