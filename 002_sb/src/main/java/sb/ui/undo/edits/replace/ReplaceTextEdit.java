package sb.ui.undo.edits.replace;

import java.text.MessageFormat;

import sb.ui.undo.edits.NamedCompoundEdit;
import sb.util.bundle.LocaleBundle;

/**
 * One replacement of the find and replace dialog: the edits of the text box,
 * idea or keyword the word was replaced in.
 */
public class ReplaceTextEdit extends NamedCompoundEdit {

    public ReplaceTextEdit(String findWord, String replaceWord) {
        super(MessageFormat.format(LocaleBundle.getText("sb.ui.undo.edits.replace.ReplaceTextEdit"), findWord,
                replaceWord));
    }
}
