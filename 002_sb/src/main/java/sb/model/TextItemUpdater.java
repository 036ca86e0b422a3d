package sb.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import org.apache.log4j.Logger;

import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.util.XmlMarkupUtil;

/**
 * Implements keyword/weblink updating logic.
 */
public class TextItemUpdater {

  protected static final String SEPARATOR = ", ";
  private static final String DOCUMENT = "<document>";
  private static final SBEditorKit kit = new SBEditorKit();

  protected final Selnovik selnovik;

  protected Map<String, Keyword> keywords = new HashMap<String, Keyword>();
  protected Map<String, Weblink> weblinks = new HashMap<String, Weblink>();
  protected boolean enabled = true;

  /**
   * ctor
   * @param selnovik Selnovik
   */
  public TextItemUpdater(Selnovik selnovik) {
    this.selnovik = selnovik;
  }

  public void updateTextItems(boolean removeUnused) {
    if (!enabled) {
      return;
    }
    updateContentTextItems(false);
    if (selnovik.getStudyGuide() != null) {
      updateStudyguideTextItems(false);
    }
    if (removeUnused) {
      removeUnusedTextItems(selnovik.getKeywords());
      removeUnusedTextItems(selnovik.getWeblinks());
    }
  }

  public void updateTextItems(TextItem textItem, boolean removeUnused) {
    if (!enabled) {
      return;
    }
    updateContentTextItem(textItem, false);
    updateStudyguideTextItem(textItem, false);
    if (removeUnused) {
      removeUnusedTextItems(selnovik.getKeywords());
      removeUnusedTextItems(selnovik.getWeblinks());
    }
  }

  public void updateContentTextItems(boolean removeUnused) {
    updateTextItems(selnovik.getContent().getPages(), true, removeUnused);
  }

  public void updateContentTextItem(TextItem textItem, boolean removeUnused) {
    updateTextItem(textItem, selnovik.getContent().getPages(), true, removeUnused);
  }

  public void updateStudyguideTextItems(boolean checkRemoved) {
    if (selnovik.getStudyGuide() != null) {
      updateTextItems(selnovik.getStudyGuide().getPages(), false, checkRemoved);
    }
  }

  public void updateStudyguideTextItem(TextItem textItem, boolean checkRemoved) {
    if (selnovik.getStudyGuide() != null) {
      updateTextItem(textItem, selnovik.getStudyGuide().getPages(), false, checkRemoved);
    }
  }

  /**
   * Updates keywords and weblinks on current text objects
   *
   * @param pages   page list whereby the updater will go through
   * @param content true if content, false if study guide
   * @param checkRemoved checks if keyword/weblink is removed, removes from selnovik
   */
  private void updateTextItems(Collection<? extends Page> pages, boolean content, boolean checkRemoved) {
    if (!enabled) {
      return;
    }
    clearTextItems(selnovik.getKeywords(), content, !content);
    clearTextItems(selnovik.getWeblinks(), content, !content);
    keywords.clear();
    weblinks.clear();

    updateByPage(pages);

    if (checkRemoved) {
      removeUnusedTextItems(selnovik.getKeywords());
      removeUnusedTextItems(selnovik.getWeblinks());
    }
  }

  /**
   * Updates keyword and/or weblink on current text objects
   *
   * @param textItem keyword or weblink
   * @param pages pages to update
   * @param content true if content, false if study guide
   * @param checkRemoved checks if keyword/weblink is removed, removes from selnovik
   */
  private void updateTextItem(TextItem textItem, Collection<? extends Page> pages, boolean content, boolean checkRemoved) {
    if (!enabled) {
      return;
    }
    if (content) {
      textItem.getContentPages().clear();
    } else {
      textItem.getStudyguidePages().clear();
    }
    if (content) {
      textItem.setBookPageNumbers("");
    } else {
      textItem.setStudyguidePageNumbers("");
    }
    keywords.clear();
    weblinks.clear();

    updateByPage(pages, textItem);

    if (checkRemoved && !textItem.isReferenced()) {
      selnovik.removeTextItem(textItem);
    }
  }

  public void updateTextItemsTocGeneration(int tocPages) {
    if (!enabled) {
      return;
    }
    updateTextItemsTocGeneration(selnovik.getKeywords(), tocPages);
    updateTextItemsTocGeneration(selnovik.getWeblinks(), tocPages);
  }

  private static void updateTextItemsTocGeneration(Set<? extends TextItem> textItems, int tocPages) {
    StringTokenizer tokenizer;
    StringBuffer pagesBuffer = new StringBuffer();
    String currPage;
    int currNum;

    for (TextItem textItem : textItems) {
      tokenizer = new StringTokenizer(textItem.getBookPageNumbers(), SEPARATOR);
      pagesBuffer.delete(0, pagesBuffer.length());
      while (tokenizer.hasMoreTokens()) {
        currPage = tokenizer.nextToken();
        try {
          currNum = Integer.parseInt(currPage);
          currNum += tocPages;
          pagesBuffer.append(currNum);
        }
        catch (NumberFormatException e) {
          pagesBuffer.append(currPage);
        }
        pagesBuffer.append(SEPARATOR);
      }
      if (pagesBuffer.length() - 2 >= 0) {
        pagesBuffer.deleteCharAt(pagesBuffer.length() - 2);
      }
      textItem.setBookPageNumbers(pagesBuffer.toString());
    }
  }

  private static void clearTextItems(Set<? extends TextItem> textItems,
                                     boolean content,
                                     boolean studyguide) {
    for (TextItem textItem : textItems) {
      if (content) {
        textItem.getContentPages().clear();
        textItem.setBookPageNumbers("");
      }
      if (studyguide) {
        textItem.getStudyguidePages().clear();
        textItem.setStudyguidePageNumbers("");
      }
    }
  }

  /**
   * Traverses all text objects on all pages and updates the keywords including page numbers
   *
   * @param pages page list
   */
  private void updateByPage(Collection<? extends Page> pages) {

    for (Page page : pages) {
      Set<PageItem> textThingies = new HashSet<PageItem>(
          page.getAllTextThingiesAndRepeatingTextThingies());
      TextThingy.filterLinkedObjects(textThingies);
      for (PageItem thingy : textThingies) {
        updateTextItemsForPage((TextThingy)thingy, page, Keyword.class);
        updateTextItemsForPage((TextThingy)thingy, page, Weblink.class);
      }
    }
  }

  /**
   * Traverses all text objects on all pages and updates the keywords including page numbers
   *
   * @param pages page list
   */
  private static void updateByPage(Collection<? extends Page> pages, TextItem textItem) {

    for (Page page : pages) {
      Set<PageItem> textThingies = new HashSet<PageItem>(
          page.getAllTextThingiesAndRepeatingTextThingies());
      TextThingy.filterLinkedObjects(textThingies);
      for (PageItem thingy : textThingies) {
        updateTextItemForPage((TextThingy)thingy, page, textItem);
      }
    }
  }

  private static void updateTextItemForPage(TextThingy textThingy, Page page, TextItem textItem) {

    String xmlMarkupType = textItem instanceof Keyword ? "sbkw" : "sbwl";
    Collection<String> words = XmlMarkupUtil.getWordsWithAttribute(
        textThingy.getDataAsString(), xmlMarkupType);

    Set<String> counted = new HashSet<String>();
    for (String word : words) {
      // avoid adding to page multiple times
      if (counted.contains(word)) {
        continue;
      }
      if (textItem.getText().equals(word)) {
        textItem.addPage(page);
      }
      counted.add(word);
    }
  }

  private Set<String> updateTextItemsForPage(TextThingy thingy, Page page, Class klass) {

    String xmlMarkupType = klass.equals(Keyword.class) ? "sbkw" : "sbwl";
    Collection<String> words = XmlMarkupUtil.getWordsWithAttribute(
        thingy.getDataAsString(), xmlMarkupType);

    Set<String> counted = new HashSet<String>();
    for (String word : words) {
      // avoid adding to page multiple times
      if (counted.contains(word)) {
        continue;
      }
      TextItem textitem = getTextItem(word, klass);
      if (textitem != null) {
        textitem.addPage(page);
      }
      counted.add(word);
    }

    return counted;
  }

  private TextItem getTextItem(String word, Class klass) {
    TextItem textitem;
    if (klass.equals(Weblink.class)) {
      if (weblinks.containsKey(word)) {
        textitem = weblinks.get(word);
      } else {
        textitem = selnovik.getWeblinkByText(word);
      }
      weblinks.put(word, (Weblink)textitem);
    } else {
      if (keywords.containsKey(word)) {
        textitem = keywords.get(word);
      } else {
        textitem = selnovik.getKeywordByText(word);
      }
      keywords.put(word, (Keyword)textitem);
    }
    return textitem;
  }

  private void removeUnusedTextItems(Collection<? extends TextItem> textitems) {
    // checks if keywords/weblinks have been deleted from text objects, removes from selnovik

    Object[] items = textitems.toArray();
    for (Object item : items) {
      TextItem textitem = (TextItem)item;
      if (!textitem.isReferenced()) {
        selnovik.removeTextItem(textitem);
      }
    }
    if (textitems.size() > 0) {
      selnovik.keywordsChanged();
      selnovik.weblinksChanged();
    }
  }

  /**
   * Quick check whether text object contains text items.
   *
   * @return true if text items are present (otherwise false)
   */
  public static boolean hasTextItems(String content) {

    if (content == null) {
      return false;
    }

    // check if data contains tokenized keywords or weblinks
    try {
      SBDocument doc = (SBDocument) kit.createDefaultDocument();
      if (content.contains(DOCUMENT)) {
        kit.read(new StringReader(content), doc, 0); // read tagged text
      } else {
        doc.insertString(0, content, SimpleAttributeSet.EMPTY); // read plain text
      }
      List<Element> textItems = doc.getElementsWithAttr("sbkw");
      textItems.addAll(doc.getElementsWithAttr("sbwl"));

      return textItems.size() > 0;
    } catch (IOException e) {
      Logger.getLogger(TextItemUpdater.class).debug("", e);
    } catch (BadLocationException e) {
      Logger.getLogger(TextItemUpdater.class).debug("", e);
    }

    return false;
  }

  /**
   * Analyzes the data text of a <code>TextThingy</code> object for keywords
   * and weblinks. All found keywords will be added to the given collection.
   *
   * @param selnovik the current book object
   * @param textThingy the data text to parse
   * @param result   the result (collection) where the found keywords
   *                 are added
   */
  private static void fetchTextItems(Selnovik selnovik, TextThingy textThingy, List<TextItem> result) {

    if (selnovik != null) {
      try {
        SBDocument document = (SBDocument) kit.createDefaultDocument();
        StringReader reader = new StringReader(textThingy.getDataAsString());
        kit.read(reader, document, 0);

        // get elem for weblink attribute
        List<Element> elements = document.getElementsWithAttr("sbwl");
        for (Element element : elements) {
          String currWord = document.getText(
              element.getStartOffset(),
              element.getEndOffset() - element.getStartOffset());
          result.add(selnovik.getWeblinkByText(currWord));
        }
        // get elem for keyword attribute
        elements = document.getElementsWithAttr("sbkw");
        for (Element element : elements) {
          String currWord = document.getText(
              element.getStartOffset(),
              element.getEndOffset() - element.getStartOffset());
          result.add(selnovik.getKeywordByName(currWord));
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Finds all text boxes in children of the parent if parent is a group box.
   * If parent is a text box, it is the only entry of the returned list.
   *
   * @param parent the containing group box
   * @return a list with all encountered text boxes, an empty array if none
   */
  private static List<TextThingy> gatherTextThingies(PageItem parent) {

    List<TextThingy> textThingies = new ArrayList<TextThingy>(0);

    if (parent instanceof TextThingy) {
      textThingies.add((TextThingy)parent);
    }
    else if (parent instanceof GroupThingy) {
      GroupThingy groupBox = (GroupThingy)parent;
      // recursive process group members
      Set<Thingy> members = groupBox.getGroupMembers();
      for (Thingy member : members) {
        if (member instanceof  TextThingy) {
          textThingies.add((TextThingy)member);
        }
        else if (member instanceof GroupThingy) {
          textThingies.addAll(gatherTextThingies(member));
        }
      }
    }
    return textThingies;
  }

  /**
   * Analyzes the given object for text items and collects the text items in the result collection.
   * If the PageItem is a group, all children are processed for their text items as well.
   *
   * @param selnovik The current book instance
   * @param target    the object to gather text items for
   * @param result    the collection where the text items are collected
   */
  public static void gatherTextItems(Selnovik selnovik, PageItem target, List<TextItem> result) {
    List<TextThingy> textThingies = gatherTextThingies(target);
    for (TextThingy textbox : textThingies) {
      if (textbox.hasTextItems()) {
        fetchTextItems(selnovik, textbox, result);
      }
    }
  }

}
