package sb.ui.editor.toolbar;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import sb.model.Booklet;
import sb.model.Page;
import sb.model.Selnovik;
import sb.ui.action.TurnPageAction;
import sb.ui.action.TurnPageAction.Direction;
import sb.ui.editor.BookletState;
import sb.ui.editor.Editor;
import sb.ui.surface.StudyGuideSurface;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * Tool bar turning the pages of the active book's study guide: first,
 * previous, next and last page, and a field showing the numbers of the pages
 * shown, where a page number can be typed to go to that page. The study
 * guide is shown a page at a time, or as spreads when it is double sided.
 */
public class PageNavigationToolBar extends JToolBar {

    protected final Editor editor;

    private final TurnPageAction firstAction;

    private final TurnPageAction previousAction;

    private final TurnPageAction nextAction;

    private final TurnPageAction lastAction;

    private final JTextField gotoField = new JTextField(5);

    private final JLabel pageCountLabel = new JLabel();

    public PageNavigationToolBar(Editor editor) {
        this.editor = editor;
        firstAction = new TurnPageAction(this, Direction.FIRST);
        previousAction = new TurnPageAction(this, Direction.PREVIOUS);
        nextAction = new TurnPageAction(this, Direction.NEXT);
        lastAction = new TurnPageAction(this, Direction.LAST);

        add(WidgetManager.getToolbarButton(firstAction));
        add(WidgetManager.getToolbarButton(previousAction));
        gotoField.setHorizontalAlignment(JTextField.CENTER);
        gotoField.setMaximumSize(new Dimension(60, gotoField.getPreferredSize().height));
        gotoField.setToolTipText(LocaleBundle.getText("sb.ui.editor.toolbar.PageNavigationToolBar.goto"));
        gotoField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                goTo(gotoField.getText().trim());
            }
        });
        gotoField.setEnabled(false);
        add(gotoField);
        add(pageCountLabel);
        add(WidgetManager.getToolbarButton(nextAction));
        add(WidgetManager.getToolbarButton(lastAction));
        setFloatable(false);
        setRollover(true);
    }

    public Editor getEditor() {
        return editor;
    }

    /**
     * @return the booklet this tool bar turns, or null if no book is open
     */
    public Booklet getBooklet() {
        Selnovik book = editor.getActiveBook();
        return book == null ? null : book.getStudyGuide();
    }

    /**
     * @return true if the booklet is shown as spreads of two pages
     */
    public boolean isSpread() {
        return editor.getSurfaceManager().isSGDoubleSided();
    }

    /**
     * @return the surface type PagesHandler.turn needs for this booklet
     */
    public Class getSurfaceType() {
        return StudyGuideSurface.class;
    }

    /**
     * @return the index of the page shown (the west page of a spread)
     */
    public int getCurrentIndex() {
        BookletState state = editor.getStudyGuideState(editor.getActiveBook());
        return isSpread() ? state.getWestPageIndex() : state.getActivePageIndex();
    }

    /**
     * @return the index the first page turns to: the front cover alone on the
     *         east side of a spread (-1), else the first page
     */
    public int getFirstIndex() {
        return isSpread() ? -1 : 0;
    }

    /**
     * @return the index the last page turns to: the west index of the last
     *         spread, else the last page
     */
    public int getLastIndex() {
        int last = getBooklet().getPages().size() - 1;
        if (isSpread() && last % 2 == 0) {
            last--;
        }
        return last;
    }

    /**
     * @return pages turned by one step: two for spreads, else one
     */
    public int getStep() {
        return isSpread() ? 2 : 1;
    }

    /**
     * @return the west index of the spread that holds the page (PagesHandler
     *         passes either page of a spread), else the index itself
     */
    private int toSpreadIndex(int pageIndex) {
        return (isSpread() && pageIndex % 2 == 0) ? pageIndex - 1 : pageIndex;
    }

    /**
     * Turns to the page with the given index.
     */
    public void turn(int pageIndex) {
        editor.getPagesHandler().turn(pageIndex, getSurfaceType());
    }

    /**
     * Shows the numbers of the pages shown at the given index: both pages of
     * a spread, covers have no number.
     *
     * @param pageIndex
     *            the index turned to (the west index of a spread)
     */
    public void refreshGotoField(int pageIndex) {
        pageIndex = toSpreadIndex(pageIndex);
        Booklet booklet = getBooklet();
        if (booklet == null) {
            gotoField.setText("");
            pageCountLabel.setText("");
            gotoField.setEnabled(false);
            return;
        }
        List<Page> pages = booklet.getPages();
        StringBuffer text = new StringBuffer();
        int shown = isSpread() ? 2 : 1;
        for (int i = pageIndex; i < pageIndex + shown; i++) {
            if (i >= 0 && i < pages.size() && !pages.get(i).getPageType().isCover()) {
                if (text.length() > 0) {
                    text.append('-');
                }
                text.append(pages.get(i).getPageNumber());
            }
        }
        gotoField.setText(text.toString());
        gotoField.setEnabled(true);
        pageCountLabel.setText(" / " + booklet.getContentTypePages().size() + " ");
    }

    /**
     * Enables the buttons that can turn from the given index.
     *
     * @param pageIndex
     *            the index turned to (the west index of a spread)
     */
    public void setButtonStatus(int pageIndex) {
        pageIndex = toSpreadIndex(pageIndex);
        boolean open = getBooklet() != null;
        boolean back = open && pageIndex > getFirstIndex();
        boolean forward = open && pageIndex < getLastIndex();
        firstAction.setEnabled(back);
        previousAction.setEnabled(back);
        nextAction.setEnabled(forward);
        lastAction.setEnabled(forward);
    }

    /**
     * Turns to the page with the number typed.
     */
    protected void goTo(String number) {
        Booklet booklet = getBooklet();
        if (booklet == null) {
            return;
        }
        int pageNumber;
        try {
            pageNumber = Integer.parseInt(number.split("-")[0].trim());
        } catch (NumberFormatException e) {
            pageNumber = -1;
        }
        List<Page> pages = booklet.getPages();
        for (int i = 0; i < pages.size(); i++) {
            Page page = pages.get(i);
            if (!page.getPageType().isCover() && page.getPageNumber() == pageNumber) {
                turn(i);
                return;
            }
        }
        Toolkit.getDefaultToolkit().beep();
        refreshGotoField(getCurrentIndex());
    }

    public TurnPageAction getFirstAction() {
        return firstAction;
    }

    public TurnPageAction getPreviousAction() {
        return previousAction;
    }

    public TurnPageAction getNextAction() {
        return nextAction;
    }

    public TurnPageAction getLastAction() {
        return lastAction;
    }
}
