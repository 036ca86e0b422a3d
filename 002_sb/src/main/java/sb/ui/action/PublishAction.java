package sb.ui.action;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.biz.BookPublisher;
import sb.biz.PublishValidater;
import sb.biz.PublishValidater.ValidationInfo;
import sb.dao.DaoManager;
import sb.model.Selnovik;
import sb.ui.editor.Editor;
import sb.ui.metadata.MetadataDialog;
import sb.util.bundle.LocaleBundle;

/**
 * Publishes the active book: its properties must hold what a published book needs ({@link PublishValidater}; the
 * properties open at what is missing), the user confirms, {@link BookPublisher} publishes it and it is stored. A
 * published book can no longer be changed.
 */
public class PublishAction extends SBAction {

    private static final String KEY = "sb.ui.action.PublishAction";

    private final Editor editor;

    public PublishAction(Editor editor) {
        this.editor = editor;
    }

    @Override
    public String getActionKey() {
        return KEY;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Selnovik book = editor.getActiveBook();
        if (book == null || !editor.isEditable(book)) {
            return;
        }
        String title = LocaleBundle.getText(KEY + ".title");
        ValidationInfo info = PublishValidater.validate(book.getBookMetadata());
        if (!info.valid()) {
            String field = LocaleBundle.getText(KEY + ".field." + info.invalidField());
            JOptionPane.showMessageDialog(editor, MessageFormat.format(LocaleBundle.getText(KEY + ".invalid"), field),
                    title, JOptionPane.WARNING_MESSAGE);
            MetadataDialog dialog = editor.getEditorDialogManager().getMetadataDialog();
            dialog.initDialog(editor, book.getBookMetadata(), false, getTab(info.invalidField()));
            dialog.setVisible(true);
            editor.getEditorStateManager().configureUIState();
            return;
        }
        String question = MessageFormat.format(LocaleBundle.getText(KEY + ".confirm"), book.getTitle());
        if (JOptionPane.showConfirmDialog(editor, question, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION) {
            return;
        }
        publish(editor, book);
    }

    /**
     * @return the tab of the metadata dialog holding the field
     */
    private static int getTab(int field) {
        switch (field) {
        case ValidationInfo.COPYRIGHTHOLDER:
        case ValidationInfo.COPYRIGHTYEAR:
        case ValidationInfo.AUTHOR:
            return MetadataDialog.RIGHTS;
        case ValidationInfo.TOPICS:
            return MetadataDialog.TOPICS;
        default:
            return MetadataDialog.GENERAL;
        }
    }

    /**
     * Publishes the book with the text being typed, stores it and shows it again, now read-only.
     *
     * @throws IllegalArgumentException
     *             if the book's properties do not allow publishing it
     */
    public static void publish(Editor editor, Selnovik book) {
        if (book == editor.getActiveBook() && editor.getActiveTextbox() != null) {
            editor.getActiveTextbox().saveTextToThingy();
        }
        BookPublisher.publish(book);
        DaoManager.startTransaction();
        try {
            DaoManager.getBookDao().makePersistent(book);
            DaoManager.commitTransaction();
        } catch (RuntimeException e) {
            DaoManager.rollbackTransaction();
            book.getBookMetadata().setPublishedDate(null);
            throw e;
        }
        Logger.getLogger(PublishAction.class).info("published book " + book.getBookCode());
        if (book == editor.getActiveBook()) {
            editor.setActiveBook(book);
        }
    }
}
