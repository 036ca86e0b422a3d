/*
 * Builds the left-hand browse pane as four stacked sections: title, topic, collection and
 * language. Each section is a header button above a hidden scrolling list. Clicking a header makes
 * that section active: its list is reloaded through the DAO, shown, and given all the spare
 * vertical space, while the previous section collapses. Selecting a list item, by mouse click or
 * by releasing an up or down arrow key, calls browse. browse dispatches on the list's name, runs
 * the matching search inside a transaction, and passes the resulting book codes to the result pane
 * model. Each list name is copied from its header button, so those names must equal the keys
 * tested in browse.
 */
package sb.ui.lb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import sb.biz.search.Search;
import sb.dao.DaoManager;
import sb.dao.Initializer;
import sb.model.BookMetadata;
import sb.model.LanguageInfo;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * Implements the lefthand pane in the library browser.
 */
class BrowseTab extends JPanel {

  /**
   * Indexes into both the panels array and the header buttons. fetchPanelItems maps each index to
   * its loader.
   */
  private static final int TITLE_IDX = 0;
  private static final int TOPIC_IDX = 1;
  private static final int COLLECTION_IDX = 2;
  private static final int LANGUAGE_IDX = 3;

  /**
   * A reference to the enclosing library browser.
   */
  private final LibraryBrowser browser;

  /**
   * In each section, component 0 is the header button and component 1 is the scroll pane. The
   * highlight methods, getList and setActivePanel all depend on this order.
   */
  private final JPanel[] panels = new JPanel[4];
  /**
   * The currently expanded section. It is null only until init calls setActivePanel(0).
   */
  private JPanel curPanel;

  BrowseTab(LibraryBrowser browser) {
    this.browser = browser;
    init();
  }

  /**
   * Shows a LanguageInfo by its display name; every other value keeps the default text rendering.
   */
  private static class BrowseCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(
        JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value instanceof LanguageInfo) {
        LanguageInfo languageIndex = (LanguageInfo) value;
        label.setText(languageIndex.getDisplayName());
      }
      return label;
    }
  }

  /**
   * Reloads all four lists, including the collapsed ones, so each reflects the current library.
   */
  void refresh() {
    for (int i = 0; i < panels.length; i++) {
      refreshPanel(i);
    }
  }

  /**
   * Replaces the list contents with a snapshot array of the freshly fetched items.
   */
  void refreshPanel(int panelIndex) {
    Collection<? extends Object> displayElements = fetchPanelItems(panelIndex);
    JList list = getCurrentList(panelIndex);
    list.setCellRenderer(new BrowseCellRenderer());
    list.setListData(displayElements.toArray());
  }

  public JList getCurrentList(int panelIndex) {
    return getList(panels[panelIndex]);
  }
  
  /**
   * Each list uses single selection, so this clears the one selected row. When nothing is selected
   * the index is -1, and the default selection model ignores an interval containing -1.
   */
  public void resetAllLists(){
    for(JPanel panel:panels){
      JList l = getList(panel);
      l.removeSelectionInterval(l.getSelectedIndex(), l.getSelectedIndex());
    }
  }

  /**
   * The browse type is the list name. The value is a String for the title, topic and collection
   * lists, and a LanguageInfo for the language list.
   */
  private void browse(String browseType, Object browseVal) {
    List<String> bookCodes;

    Search search = browser.getSearch();
    ResultPaneModel resultPaneModel = browser.getResultPane().getResultPaneModel();
    
    // The search runs inside this transaction, and the transaction is committed on every path,
    // including the unknown-type path, before the result pane is touched.
    DaoManager.startTransaction();
    if (browseType.equals("sb.ui.LibraryBrowser.title")) {
      String allbooks =
        LocaleBundle.loadText("sb.ui.LibraryBrowser.allBooks");
      // loadTitle puts the localized "all books" text first in the title list. Selecting it
      // browses everything, while selecting a letter such as "M" calls browseByTitle("M").
      if (browseVal.equals(allbooks)) {
        bookCodes = search.browseAll();
      } else {
        bookCodes = search.browseByTitle((String) browseVal);
      }
    }
    else if (browseType.equals("sb.ui.LibraryBrowser.topic")) {
      bookCodes = search.browseBySubject((String) browseVal);
    }
    else if (browseType.equals("sb.ui.LibraryBrowser.language")) {
      bookCodes = search.browseByLanguage((LanguageInfo) browseVal);
    }
    else if (browseType.equals("sb.ui.LibraryBrowser.collection")) {
      bookCodes = search.browseByCollection((String) browseVal);
    }
    else if (browseType.matches("sb.ui.LibraryBrowser.library")) {
      bookCodes = search.browseAll();
    }
    else {
      // Committed before throwing, so the transaction opened above does not stay open.
      DaoManager.commitTransaction();
      throw new RuntimeException("unknown browse type");
    }

    DaoManager.commitTransaction();
    // Refreshed only after the commit, with the codes returned by the chosen search.
    resultPaneModel.refresh(bookCodes);
  }

  /**
   * The same three listeners serve every button and list; each one finds its section from the
   * event source. The constraints object is reused for every add, which works because
   * GridBagLayout stores its own copy.
   */
  private void init() {
    MouseListener tml = new ButtonMouseListener();
    MouseListener lml = new ListMouseListener();
    KeyListener lkl = new ListKeyListener();
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.weightx = 1;
    gbc.gridx = 0;
    // RELATIVE stacks each added component below the previous one in a single column.
    gbc.gridy = GridBagConstraints.RELATIVE;

    setLayout(new GridBagLayout());

    JButton[] tabs = new JButton[4];
    tabs[TITLE_IDX] = WidgetManager.getTextButton("sb.ui.LibraryBrowser.title");
    tabs[TOPIC_IDX] = WidgetManager.getTextButton("sb.ui.LibraryBrowser.topic");
    tabs[COLLECTION_IDX] =
      WidgetManager.getTextButton("sb.ui.LibraryBrowser.collection");
    tabs[LANGUAGE_IDX] = WidgetManager.getTextButton("sb.ui.LibraryBrowser.language");

    for (int i = 0; i < panels.length; i++) {
      tabs[i].addMouseListener(tml);

      JList list = WidgetManager.getList(null);
      list.setForeground(Color.BLUE);
      list.addMouseListener(lml);
      list.addKeyListener(lkl);
      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // browse dispatches on this name, so each list name must match the key its header button was
      // created with.
      list.setName(tabs[i].getName());

      JScrollPane scrollPane = WidgetManager.getScrollPane();
      scrollPane.setBorder(BorderFactory.createEmptyBorder());
      scrollPane.setViewportView(list);
      // Every list starts hidden; only the active section shows its list.
      scrollPane.setVisible(false);

      panels[i] = WidgetManager.getPanel();
      panels[i].setLayout(new GridBagLayout());
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.weighty = 0;
      panels[i].add(tabs[i], gbc);
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weighty = 1;
      panels[i].add(scrollPane, gbc);
      panels[i].setName(tabs[i].getName());

      // Each section starts with no vertical weight. setActivePanel later gives the active section
      // a weight of 1 so that it fills the remaining height.
      gbc.weighty = 0;
      gbc.fill = GridBagConstraints.BOTH;
      add(panels[i], gbc);
    }

    // Activating the title section also performs its first load.
    setActivePanel(0);
  }

  /**
   * The list is reloaded before anything is shown. Clicking the header of the section that is
   * already active reloads it, hides its list and then shows it again, so the section stays open
   * and its selection is cleared.
   */
  private void setActivePanel(int panelIndex) {
    JPanel panel = panels[panelIndex];

    refreshPanel(panelIndex);

    JPanel oldPanel = curPanel;

    GridBagLayout layout = (GridBagLayout) getLayout();
    if (oldPanel != null) {
      JScrollPane sp = (JScrollPane) oldPanel.getComponent(1);
      sp.setVisible(false);
      dehighlightPanel(oldPanel);

      // getConstraints returns a copy, so the changed weight only takes effect when it is set back
      // on the layout.
      GridBagConstraints constraints = layout.getConstraints(oldPanel);
      constraints.weighty = 0;
      layout.setConstraints(oldPanel, constraints);
    }

    JScrollPane sp = (JScrollPane) panel.getComponent(1);
    sp.setVisible(true);
    // Clearing the selection means the next click or arrow key triggers a fresh browse.
    getList(panel).clearSelection();
    highlightPanel(panel);

    GridBagConstraints constraints = layout.getConstraints(panel);
    constraints.weighty = 1;
    layout.setConstraints(panel, constraints);

    curPanel = panel;
  }

  /**
   * Bold marks a section as hovered or active. mouseExited removes the bold only from sections
   * that are not active.
   */
  private static void highlightPanel(JPanel panel) {
    JButton b = (JButton) panel.getComponent(0);
    b.setFont(b.getFont().deriveFont(Font.BOLD));
  }

  private static void dehighlightPanel(JPanel panel) {
    JButton b = (JButton) panel.getComponent(0);
    b.setFont(b.getFont().deriveFont(Font.PLAIN));
  }

  /**
   * Case-insensitive ordering. In a TreeSet, topics that differ only in case, such as "History"
   * and "history", collapse to one entry, and the entry added first is kept.
   */
  private static class StringComparator implements Comparator<String> {

    public int compare(String o1, String o2) {
      return o1.compareToIgnoreCase(o2);
    }
  }

  /**
   * Orders languages by display name, ignoring case. Two languages with equal display names
   * collapse to one entry in the set.
   */
  private static class LangComparator implements Comparator<LanguageInfo> {

    public int compare(LanguageInfo o1, LanguageInfo o2) {
      assert o1 != null;
      assert o2 != null;
      return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
    }
  }

  /**
   * Only the four section indices are mapped; any other index yields null.
   */
  private Collection<? extends Object> fetchPanelItems(int panelIndex) {
    if (panelIndex == TITLE_IDX) {
      return loadTitle();
    }
    else if (panelIndex == TOPIC_IDX) {
      return loadTopic();
    }
    else if (panelIndex == COLLECTION_IDX) {
      return loadCollection();
    }
    else if (panelIndex == LANGUAGE_IDX) {
      return loadLanguage();
    }
    return null;
  }

  private Collection<LanguageInfo> loadLanguage() {
    DaoManager.startTransaction();
    Collection<LanguageInfo> languages = DaoManager.getBookMetadataDao().findUsedLanguages();
    DaoManager.commitTransaction();

    // Sorting and removal of duplicates happen after the transaction commits. Each sorted entry is
    // then passed to Initializer.initialize.
    Set<LanguageInfo> sortedLanguages = new TreeSet<LanguageInfo>(new LangComparator());
    sortedLanguages.addAll(languages);
    for (LanguageInfo languageInfo : sortedLanguages) {
      Initializer.initialize(languageInfo);
    }
    return sortedLanguages;
  }

  private Collection<String> loadCollection() {
    DaoManager.startTransaction();
    Collection<String> collections = DaoManager.getBookMetadataDao().findAllCollections();
    DaoManager.commitTransaction();
    // Natural, case-sensitive order with duplicates removed. Blank or whitespace-only names are
    // then dropped through the iterator so that the set is not modified during the loop.
    Set<String> collectionSet = new TreeSet<String>(collections);
    for (Iterator<String> it = collectionSet.iterator(); it.hasNext();) {
      String collection = it.next();
      if (collection.trim().length() == 0) {
        it.remove();
      }
    }
    return collectionSet;
  }

  private Collection<String> loadTopic() {
    DaoManager.startTransaction();
    Collection<BookMetadata> library = DaoManager.getBookMetadataDao().findByLibrary();
    DaoManager.commitTransaction();

    // Merges the topics of every book returned by findByLibrary into one sorted set with
    // duplicates removed.
    Set<String> topicSet = new TreeSet<String>(new StringComparator());
    for (BookMetadata bookMetadata : library) {
      topicSet.addAll(bookMetadata.getTopics());
    }
    return topicSet;
  }

  private Collection<String> loadTitle() {
    DaoManager.startTransaction();
    Collection<String> titles = DaoManager.getBookMetadataDao().findAllTitles();
    DaoManager.commitTransaction();

    // gather up unique first characters of all titles
    Set<String> titleSet = new TreeSet<String>();
    for (String title : titles) {
      // Only the uppercased first character is kept. For example, titles "apple", "Avocado" and
      // "banana" yield "A" and "B".
      titleSet.add(title.substring(0, 1).toUpperCase());
    }
    // A list is needed so that the "all books" entry can sit at index 0, ahead of the sorted
    // letters. With the titles above, the result is ["all books" text, "A", "B"].
    List<String> titleList = new LinkedList<String>(titleSet);
    titleList.add(0, LocaleBundle.loadText("sb.ui.LibraryBrowser.allBooks"));
    return titleList;
  }

  /**
   * Follows the section layout: the scroll pane is component 1, and the list is the first
   * component of its viewport.
   */
  public JList getList(JPanel panel) {
    JScrollPane sp = (JScrollPane) panel.getComponent(1);
    return (JList)sp.getViewport().getComponent(0);
  }

  private class ButtonMouseListener extends MouseAdapter {

    public void mouseEntered(MouseEvent e) {
      highlightPanel(getPanel(e));
    }

    public void mouseExited(MouseEvent e) {
      if (getPanel(e) != curPanel) {
        dehighlightPanel(getPanel(e));
      }
    }

    /**
     * Matches by identity and returns -1 when the panel is not one of the four sections.
     */
    private int getPanelIndex(JPanel panel) {
      for (int i = 0; i < panels.length; i++) {
        JPanel jPanel = panels[i];
        if (jPanel == panel) {
          return i;
        }
      }
      return -1;
    }

    public void mouseClicked(MouseEvent e) {
      setActivePanel(getPanelIndex(getPanel(e)));
    }

    /**
     * A header button's parent is its section panel, which is how a single listener serves all
     * four headers.
     */
    private JPanel getPanel(MouseEvent e) {
      JButton b = (JButton) e.getSource();
      return (JPanel) b.getParent();
    }
  }

  private class ListMouseListener extends MouseAdapter {

    public void mouseClicked(MouseEvent me) {
      JList list = (JList) me.getSource();
      String name = list.getName();
      // A click that leaves nothing selected does not browse.
      if (list.getSelectedValue() != null) {
        BrowseTab.this.browse(name, list.getSelectedValue());
      }
    }
  }

  private class ListKeyListener extends KeyAdapter {

    public void keyReleased(KeyEvent ke) {
      JList list = (JList)ke.getSource();
      // Only arrow-key releases trigger a browse. By then the list has already moved its
      // selection, so the newly selected item is browsed.
      if (((ke.getKeyCode() == KeyEvent.VK_UP) ||
        (ke.getKeyCode() == KeyEvent.VK_KP_UP) ||
        (ke.getKeyCode() == KeyEvent.VK_DOWN) ||
        (ke.getKeyCode() == KeyEvent.VK_KP_DOWN)) &&
          (list.getSelectedValue() != null)) {

        BrowseTab.this.browse(list.getName(), list.getSelectedValue());
      }
    }
  }
}
