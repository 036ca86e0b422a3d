package sb.model;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;

import sb.util.IdGen;

@Entity
@Table(name = "booklet")
public class Booklet {
  @Id
  @GeneratedValue(strategy = GenerationType.AUTO)
  @Column(name = "booklet_id")
  private Long id;

  /**
   * This side never writes book_id. The column is only read to fill selnovik.
   */
  @ManyToOne(optional = false)
  @JoinColumn(name = "book_id", nullable = false, updatable = false, insertable = false)
  protected Selnovik selnovik;

  /**
   * page_position stores the list order. Pages dropped from the list are deleted as orphans.
   */
  @OneToMany(cascade = CascadeType.ALL)
  @JoinColumn(name = "booklet_id", nullable = true)
  @Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
  @IndexColumn(name = "page_position")
  protected List<Page> pages = new ArrayList<Page>();

  @OneToMany(mappedBy = "booklet", cascade = CascadeType.ALL)
  @Cascade(value = org.hibernate.annotations.CascadeType.DELETE_ORPHAN)
  private Set<ThingyRepeatPattern> thingyRepeatPatterns = new HashSet<ThingyRepeatPattern>();

  @Column(name = "booklet_type", length = 30, nullable = false)
  @Type(type = "sb.dao.EnumUserType",
      parameters = {@Parameter(name  = "enumClassName", value = "sb.model.BookletType")})
  private BookletType type;

  @Column(name = "page_auto_inserted")
  @NotNull
  private boolean pageAutoInserted;

  @Column(name = "top_margin")
  @NotNull
  protected float topMargin;

  @Column(name = "outside_margin")
  @NotNull
  protected float outsideMargin;

  @Column(name = "bottom_margin")
  @NotNull
  protected float bottomMargin;

  @Column(name = "inside_margin")
  @NotNull
  protected float insideMargin;

  @Column(name = "enable_common_margin")
  @NotNull
  private boolean enableCommonMargin;

  @Column(name = "include_toc")
  @NotNull
  private boolean includeToc;

  @Column(name = "include_glossary_page")
  @NotNull
  private boolean includeGlossaryPage;

  @Column(name = "include_appendix_page")
  @NotNull
  private boolean includeAppendixPage;

  @Column(name = "metric")
  @NotNull
  private boolean metric;

  @Column(name = "motif", length = 50)
  private String motif;

  protected Booklet() {
  }

  public Booklet(Selnovik selnovik, BookletType type) {
    if (selnovik != null) {
      // Only SG and BOOK register themselves with the selnovik. Other types are kept without
      // registration.
      if (type == BookletType.SG)
        selnovik.setStudyGuide(this);
      else if (type == BookletType.BOOK)
        selnovik.setContent(this);
      this.selnovik = selnovik;
    }
    // The selnovik is already assigned here, so these setters go through dirty checking.
    this.setTopMargin(0);
    this.setOutsideMargin(0);
    this.setBottomMargin(0);
    this.setInsideMargin(0);
    this.type = type;
  }

  public Long getId() {
    return id;
  }

  public Selnovik getSelnoVik() {
    return selnovik;
  }

  /**
   * Callers cannot modify this list. Changes go through addPage and removePage, which keep
   * numbering, even page count and the dirty flag consistent.
   */
  public List<Page> getPages() {
    return Collections.unmodifiableList(pages);
  }

  protected void setPages(List<Page> pages) {
    if (selnovik != null)
      selnovik.setDirty();
    this.pages = pages;
  }

  /**
   * Callers cannot modify this set. Changes go through addRepeatPattern and removeRepeatPattern,
   * which mark the selnovik dirty.
   */
  public Set<ThingyRepeatPattern> getThingyRepeatPatterns() {
    return Collections.unmodifiableSet(thingyRepeatPatterns);
  }

  protected void setThingyRepeatPatterns(Set<ThingyRepeatPattern> thingyRepeatPatterns) {
    if (selnovik != null)
      selnovik.setDirty();
    this.thingyRepeatPatterns = thingyRepeatPatterns;
  }

  public void removeRepeatPattern(ThingyRepeatPattern pattern) {
    // Requires an owning selnovik.
    selnovik.setDirty();
    thingyRepeatPatterns.remove(pattern);
  }

  public boolean isPageAutoInserted() {
    return pageAutoInserted;
  }

  public void setPageAutoInserted(boolean pageAutoInserted) {
    checkDirty(this.pageAutoInserted, pageAutoInserted);
    this.pageAutoInserted = pageAutoInserted;
  }

  public float getTopMargin() {
    return topMargin;
  }

  public void setTopMargin(float topMargin) {
    checkDirty(this.topMargin, topMargin);
    this.topMargin = topMargin;
  }

  public float getOutsideMargin() {
    return outsideMargin;
  }

  public void setOutsideMargin(float outsideMargin) {
    checkDirty(this.outsideMargin, outsideMargin);
    this.outsideMargin = outsideMargin;
  }

  public float getBottomMargin() {
    return bottomMargin;
  }

  public void setBottomMargin(float bottomMargin) {
    checkDirty(this.bottomMargin, bottomMargin);
    this.bottomMargin = bottomMargin;
  }

  public float getInsideMargin() {
    return insideMargin;
  }

  public void setInsideMargin(float insideMargin) {
    checkDirty(this.insideMargin, insideMargin);
    this.insideMargin = insideMargin;
  }

  public boolean isEnableCommonMargin() {
    return enableCommonMargin;
  }

  public void setEnableCommonMargin(boolean enableCommonMargin) {
    checkDirty(this.enableCommonMargin, enableCommonMargin);
    this.enableCommonMargin = enableCommonMargin;
  }

  public boolean isIncludeToc() {
    return includeToc;
  }

  public void setIncludeToc(boolean includeToc) {
    checkDirty(this.includeToc, includeToc);
    this.includeToc = includeToc;
  }

  public boolean isIncludeGlossaryPage() {
    return includeGlossaryPage;
  }

  public void setIncludeGlossaryPage(boolean includeGlossaryPage) {
    checkDirty(this.includeGlossaryPage, includeGlossaryPage);
    this.includeGlossaryPage = includeGlossaryPage;
  }
  
  public boolean isIncludeAppendixPage() {
    return includeAppendixPage;
  }
  
  public void setIncludeAppendixPage(boolean includeAppendixPage) {
    checkDirty(this.includeAppendixPage, includeAppendixPage);
    this.includeAppendixPage = includeAppendixPage;
  }
  
  public boolean isMetric() {
    return metric;
  }

  public void setMetric(boolean metric) {
    checkDirty(this.metric, metric);
    this.metric = metric;
  }

  public String getMotif() {
    return motif;
  }

  public void setMotif(String motif) {
    checkDirty(this.motif, motif);
    this.motif = motif;
  }

  public void stopRepeatingThingy(Thingy thingy, Page page) {
    selnovik.stopRepeatingThingy(thingy, page);
  }

  /**
   * Convenience method for repeating a Thingy on the desired page. If the original Thingy is on a
   * page, it is removed from that page and a clone of it will be used.
   * 
   * @param thingy the thingy to repeat
   * @param start the page number the repeat is going to start on
   * @param end the page number the repeat is going to end on
   * @param repeatType the type of repeat
   * @return the repeating Thingy object
   */
  public Thingy repeatThingy(Thingy thingy, int start, int end, RepeatType repeatType) {
    // A thingy that sits on a page is taken off it, and a clone repeats instead. Callers must use
    // the returned object, not the argument.
    Thingy result = thingy;

    if (thingy.getPage() != null) {
      thingy.getPage().removeThingy(thingy);
      result = thingy.getClone();
      result.setPage(null);
    }

    ThingyRepeatPattern thingyRepeatPattern = new ThingyRepeatPattern(result);
    thingyRepeatPattern.setRepeatStart(start);
    thingyRepeatPattern.setRepeatEnd(end);
    thingyRepeatPattern.setRepeatType(repeatType);

    result.setThingyRepeatPattern(thingyRepeatPattern);

    addRepeatPattern(thingyRepeatPattern);

    return result;
  }

  /**
   * as per repeatThingy(Thingy, int, int, RepeatType) but defaults the RepeatType to ALL
   */
  public Thingy repeatThingy(Thingy thingy, int start, int end) {
    return repeatThingy(thingy, start, end, RepeatType.ALL);
  }

  /**
   * A helper method which returns a clone of the repeat patterns of this booklet. Used in cloning
   * the booklet.
   * 
   * @param parentBooklet the booklet which will be set as the parent of the clone
   * @return a set of clones of the ThingyRepeatPattern
   */
  protected Set<ThingyRepeatPattern> cloneRepeatPatterns(Booklet parentBooklet,
      SelnovikUser user) {
    Set<ThingyRepeatPattern> clones = new HashSet<ThingyRepeatPattern>();

    for (ThingyRepeatPattern thingyRepeatPattern : thingyRepeatPatterns) {
      ThingyRepeatPattern clonedThingyRepeatPattern = thingyRepeatPattern.getClone(parentBooklet);
      clones.add(clonedThingyRepeatPattern);
    }

    return clones;
  }

  public void addRepeatPattern(ThingyRepeatPattern pattern) {
    if (selnovik != null)
      selnovik.setDirty();
    // The back reference is set before adding, so the pattern belongs to this booklet once it is
    // in the set.
    pattern.setBooklet(this);
    thingyRepeatPatterns.add(pattern);
  }

  public List<Page> getContentTypePages() {
    return getPagesByType(PageType.CONTENT_PAGE);
  }

  public int getPageTypeCount(PageType pageType) {
    int count = 0;
    for (Page page : pages) {
      if (page.getPageType() == pageType) {
        count++;
      }
    }

    return count;
  }

  public List<Page> getPagesByType(PageType pageType) {
    List<Page> result = new ArrayList<Page>();
    for (Page page : pages) {
      if (page.getPageType().equals(pageType))
        result.add(page);
    }

    return result;
  }

  /**
   * The page number is one-based and counts content pages only. A number past the count returns
   * null, and numbers below 1 are out of range.
   */
  public Page getContentTypePage(int pageNumber) {
    List<Page> contentPages = getContentTypePages();
    if (pageNumber > contentPages.size()) {
      return null;
    }

    return contentPages.get(pageNumber - 1);
  }

  public Page getFirstContentTypePage() {
    return getContentTypePage(1);
  }

  public Page getLastContentTypePage() {
    List<Page> contentPages = getContentTypePages();
    if (contentPages.isEmpty()) {
      return null;
    }

    // The count minus one is the last position in contentPages.
    return contentPages.get(getPageTypeCount(PageType.CONTENT_PAGE) - 1);
  }

  /**
   * Returns a set of all repeating Thingy objects
   */
  public Set<Thingy> getRepeatingThingies() {
    Set<Thingy> repeatingThingies = new HashSet<Thingy>();
    for (ThingyRepeatPattern thingyRepeatPattern : thingyRepeatPatterns) {
      repeatingThingies.add(thingyRepeatPattern.getThingy());
    }

    return repeatingThingies;
  }

  public List<Thingy> getAllThingies() {
    List<Thingy> allThingies = new ArrayList<Thingy>();
    for (Page page : pages) {
      allThingies.addAll(page.getThingies());
    }

    // The thingies are sorted by position across the booklet, not page by page.
    Collections.sort(allThingies, Selnovik.PositionalComparator);

    return allThingies;
  }

  /**
   * A convenience method which returns a set of all text thingies all pages as well as the set of
   * all repeating text thingies.
   */
  public Set<TextThingy> getAllTextThingiesAndRepeatingTextThingies() {
    Set<TextThingy> result = new HashSet<TextThingy>();
    for (Page page : pages) {
      result.addAll(page.getAllTextThingiesAndRepeatingTextThingies());
    }

    return result;
  }

  /**
   * Convenience method which puts the Page in the booklet after the referencePage. Also
   * automatically takes care of adding the blank pages if needed and seen as appropriate by the
   * system.
   */
  public void addPageAfter(Page page, Page referencePage) {
    addPageAt(page, referencePage, false);
  }

  /**
   * Convenience method which puts the Page in the booklet before the referencePage. Also
   * automatically takes care of adding the blank pages if needed and seen as appropriate by the
   * system.
   */
  public void addPageBefore(Page page, Page referencePage) {
    addPageAt(page, referencePage, true);
  }

  /**
   * Default operation for adding a page
   * 
   * @param page page to be added.
   */
  public void addPage(Page page) {
    addPage(page, true);
  }

  /**
   * Add the pages to the pages List.
   * 
   * @param page to be added.
   * @param adjustContentEvenOdd indicates if the added page should be checked in case the added
   *        page makes the number of pages odd (should be false if also adding a second page (to
   *        face the first) to the book.
   */
  public void addPage(Page page, boolean adjustContentEvenOdd) {
    int index;
    // if adding a content page...
    if (page.getPageType().isContentTypePage()) {
      Page lastContentPage = getLastContentTypePage();
      // need to only add at end
      if (adjustContentEvenOdd && this.isPageAutoInserted()) {
        index = pages.indexOf(lastContentPage);
      } else {
        index = pages.indexOf(lastContentPage) + 1;
      }
    } else { // otherwise we are just adding Publication info, TOC, Glossary
      // if the page is already found, throw an exception!
      if (getPagesByType(page.getPageType()).size() > 0) {
        throw new IllegalArgumentException(page.getPageType() + " already added, remove first");
      }
      // Non-content pages are inserted at the front and then placed by the positional sort. Each
      // such type may appear only once.
      index = 0;
    }
    addPage(page, index, adjustContentEvenOdd);
  }

  /**
   * Adds the page to the page list.
   * 
   * @param page is page to added.
   * @param index is the required position in the list.
   * @param adjustContentEvenOdd indicates if the added page should be checked in case the added
   *        page makes the number of pages odd (should be false if also adding a second page (to
   *        face the first)
   */
  protected void addPage(Page page, int index, boolean adjustContentEvenOdd) {
    // set the booklet reference.
    page.setBooklet(this);

    if (index == pages.size() + 1) {
      pages.add(page);
    } else {
      pages.add(index, page);
    }

    // need to renumber the whole book
    renumberContentTypePages();
    // reorder the pages
    Collections.sort(pages, Page.POSITIONAL_COMPARATOR);

    // Numbering and sorting come first, so makePageCountEven sees the final last content page and
    // numbers any filler one past it.
    if (page.getPageType().isContentTypePage() && adjustContentEvenOdd) {
      // need to make the whole array even if only adding 1 page
      makePageCountEven();
    }

    Collections.sort(pages, Page.POSITIONAL_COMPARATOR);

    if (selnovik != null)
      selnovik.setDirty();

    // Only pages carrying ideas fire. Which thingies fall under an idea depends on page order,
    // which this change alters.
    if (page.getIdeas().size() > 0)
      page.fireIdeasChanged();

    return;
  }

  protected void addPageAt(Page page, Page referencePage, boolean before) {
    if (!page.getPageType().isContentTypePage()) {
      throw new IllegalArgumentException(
          "Only pages of type 'content' may have relative position");
    }
    int index = pages.indexOf(referencePage);
    if (before) {
      addPage(page, index, true);
    } else {

      addPage(page, index + 1, true);
    }
  }

  public void removePage(Page page) {
    // This must be computed before the page leaves the list, because afterwards
    // getLastContentTypePage returns a different page.
    boolean autoPageRemoved = isPageAutoInserted() && page.equals(getLastContentTypePage());
    boolean pageRemoved = pages.remove(page);

    if (pageRemoved) {
      breakTextThingyLinks(page);

      PageType pageType = page.getPageType();

      if (pageType.isContentTypePage()) {
        // The flag is cleared before makePageCountEven runs, so an odd count gets a fresh filler
        // instead of losing another real page. Removing the filler from 3 real pages plus 1 filler
        // yields 3 real pages plus a new filler.
        if (autoPageRemoved)
          setPageAutoInserted(false);
        renumberContentTypePages();
        makePageCountEven();
      }

      // Only repeat ends are clamped. A repeat over pages 2 to 6 in a booklet left with 4 content
      // pages becomes 2 to 4.
      makeRepeatedPageSync();

      if (selnovik != null)
        selnovik.setDirty();

      if (page.getIdeas().size() > 0)
        page.fireIdeasChanged();
    }
  }

  private static void breakTextThingyLinks(Page page) {
    Set<TextThingy> thingies = page.getAllTextThingiesAndRepeatingTextThingies();
    for (TextThingy textThingy : thingies) {
      TextThingy child = textThingy.getLinkChild();

      textThingy.breakLinks();

      // Each child is read before breakLinks runs on its parent, so the walk down the chain does
      // not depend on what breakLinks leaves behind.
      while (child != null) {
        textThingy = child;
        child = textThingy.getLinkChild();

        textThingy.breakLinks();
      }
    }
  }

  /**
   * Returns a List of content page objects whose indices in the page list lie in the given range.
   */
  public List<Page> getContentTypePages(int fromIndex, int toIndex) {
    // The range is of list indices, inclusive at both ends, and non-content pages in it are
    // skipped. For example, 2..4 returns the content pages found at indices 2, 3 and 4. Indices
    // outside the list match nothing.
    List<Page> pageList = new ArrayList<Page>();

    for (int i = fromIndex; i <= toIndex; i++) {
      for (int j = 0; j < pages.size(); j++) {
        Page currPage = pages.get(j);
        if (currPage.getPageType().isContentTypePage() && pages.indexOf(currPage) == i) {
          pageList.add(currPage);
        }
      }
    }

    return pageList;
  }

  /**
   * Renumbers all of the content type pages.
   */
  public void renumberContentTypePages() {
    int pageNumber = 1;
    for (Page page : pages) {
      if (!page.getPageType().isContentTypePage()) {
        continue;
      }

      page.setPageNumber(pageNumber);
      pageNumber++;
    }
  }

  /**
   * A convenience method which returns all Thingies not just on a particular page, but for the
   * entire booklet.
   */
  public Set<Thingy> getThingiesAndRepeatingThingies() {
    Set<Thingy> result = new HashSet<Thingy>();
    for (Page page : pages) {
      result.addAll(page.getThingies());
    }

    for (ThingyRepeatPattern thingyRepeatPattern : thingyRepeatPatterns) {
      Thingy thingy = thingyRepeatPattern.getThingy();
      result.add(thingy);
    }

    return result;
  }

  /**
   * A convenience method which returns a set of all text thingies on all pages.
   */
  public Set<TextThingy> getTextThingies() {
    Set<TextThingy> result = new HashSet<TextThingy>();
    for (Page page : pages) {
      result.addAll(page.getAllTextThingiesAndRepeatingTextThingies());
    }

    return result;
  }

  public boolean hasContent() {
    boolean result = false;

    for (Page page : pages) {
      if (page.getThingies().size() > 0) {
        result = true;
        break;
      }
    }

    // still continue checking, there might be repeated thingies
    result = result || !thingyRepeatPatterns.isEmpty();

    return result;
  }

  protected void checkDirty(Object oldValue, Object newValue) {
    if (selnovik != null && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue))
        selnovik.setDirty();
    }
  }

  protected void checkDirty(float oldValue, float newValue) {
    if (selnovik != null && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue))
        selnovik.setDirty();
    }
  }

  protected void checkDirty(boolean oldValue, boolean newValue) {
    if (selnovik != null && selnovik.isDirtyChecking()) {
      if (Dirty.isDirty(oldValue, newValue))
        selnovik.setDirty();
    }
  }

  /**
   * A null second item stands for the end of the booklet.
   */
  public boolean isBefore(PageItem item1, PageItem item2) {
    if (item2 == null)
      return true;

    int index1 = pages.indexOf(item1.getPage());
    int index2 = pages.indexOf(item2.getPage());

    return isBefore(item1, index1, item2, index2);
  }

  /**
   * Only y is compared on the same page, and strictly, so two items at equal y are never before
   * each other.
   */
  protected static boolean isBefore(PageItem item1, int index1, PageItem item2, int index2) {
    if (index1 == index2) {
      return item1.getY() < item2.getY();
    }

    return index1 < index2;
  }

  public void removePage(int index) {
    removePage(pages.get(index));
  }


  /**
   * This method return list of Thingies that are located under an Idea
   */
  public List<Thingy> getThingiesUnderIdea(Idea idea) {
    Idea nextIdeaItem = getNextIdea(idea);

    // index of the page holding the idea
    int fromPgIndex = pages.indexOf(idea.getPage());
    // index of the page holding the next idea, or the end of the booklet
    int toPgIndex = nextIdeaItem == null ? pages.size() : pages.indexOf(nextIdeaItem.getPage());

    List<Thingy> result = new ArrayList<Thingy>();

    List<Page> pageList = getContentTypePages(fromPgIndex, toPgIndex);


    for (Page page : pageList) {
      List<Thingy> sortedThingies = page.getSortedThingies();

      for (Thingy thingy : sortedThingies) {
        // A null nextIdeaItem makes the first check always true, so everything after the last idea
        // is included.
        if (isBefore(thingy, nextIdeaItem) && isBefore(idea, thingy))
          result.add(thingy);
      }
    }

    return result;
  }

  public List<Thingy> getThingiesAboveIdea(Idea idea) {
    List<Thingy> result = new ArrayList<Thingy>();

    // With no content pages both indices are -1 and nothing is returned. A null idea keeps the
    // range over all content pages, and isBefore with null accepts every thingy.
    int fromIndex = pages.indexOf(getFirstContentTypePage());
    int toIndex = pages.indexOf(getLastContentTypePage());

    if (idea != null)
      toIndex = pages.indexOf(idea.getPage());

    for (Page page : getContentTypePages(fromIndex, toIndex)) {
      List<Thingy> pageThingies = page.getSortedThingies();

      for (Thingy thingy : pageThingies) {
        if (isBefore(thingy, idea))
          result.add(thingy);
      }
    }

    return result;
  }

  public List<Thingy> getAllThingiesAboveIdea(Idea idea) {
    List<Thingy> result = new ArrayList<Thingy>();

    int fromIndex = pages.indexOf(getFirstContentTypePage());
    int toIndex = pages.indexOf(getLastContentTypePage());

    if (idea != null)
      toIndex = pages.indexOf(idea.getPage());

    for (Page page : getContentTypePages(fromIndex, toIndex)) {

      Collection<Thingy> pageThingies = page.getAllPageThingiesAndRepeatingThingies();
      for (Thingy thingy : pageThingies) {
        if (isBefore(thingy, idea))
          result.add(thingy);
      }
    }

    return result;
  }

  public Idea getParentIdea(Thingy thingy) {
    Idea result = null;
    // get the page to the beginning of the repeat if the thingy is a repeating one.

    int startpageindex;
    // A repeating thingy is placed at the page where its repeat starts.
    if (thingy.getThingyRepeatPattern() == null) {
      startpageindex = pages.indexOf(thingy.getPage());
    } else {
      // A repeat start past the last content page gives a null page and so an index of -1.
      Page page = getContentTypePage(thingy.getThingyRepeatPattern().getRepeatStart());
      startpageindex = pages.indexOf(page);
    }
    if (startpageindex == -1) {
      // repeat start page out of range
      return null;
    }

    // On the start page an idea counts only if it is at or above the thingy. On any earlier page
    // the lowest idea on that page is taken.
    for (int i = startpageindex; i >= 0; i--) {

      Page contentPage = pages.get(i);

      List<Idea> pageIdeas = new ArrayList<Idea>(contentPage.getIdeas());
      Collections.sort(pageIdeas, PageItem.POSITIONAL_COMPARATOR);

      for (int j = pageIdeas.size() - 1; j >= 0; j--) {

        if (thingy.getY() >= pageIdeas.get(j).getY() || i < startpageindex) {
          return pageIdeas.get(j);
        }
      }
    }

    return result;
  }

  public Idea getNextIdea(Idea idea) {
    Idea result = null;
    List<Idea> ideaItems = new ArrayList<Idea>(getIdeas());
    Collections.sort(ideaItems, Selnovik.PositionalComparator);
    int index = ideaItems.indexOf(idea) + 1;

    if (index < ideaItems.size()) {
      result = ideaItems.get(index);
    }

    if (index == ideaItems.size()) {
      result = null;
    }

    return result;
  }

  public PageItem getPreviousPageItem(PageItem pageItem) {
    Page page;

    if (pageItem instanceof Thingy) {
      page = ((Thingy) pageItem).getPageSafe();
    } else {
      page = pageItem.getPage();
    }
    if (page == null) {
      return null;
    }

    int startPageIndex = pages.indexOf(page);

    // The item itself is skipped. On earlier pages the lowest item after sorting is returned.
    for (int i = startPageIndex; i >= 0; i--) {

      Page currentPage = pages.get(i);

      List<PageItem> pageItems = new ArrayList<PageItem>();
      pageItems.addAll(currentPage.getThingies());
      pageItems.addAll(currentPage.getIdeas());

      Collections.sort(pageItems, PageItem.POSITIONAL_COMPARATOR);

      for (int j = pageItems.size() - 1; j >= 0; j--) {
        PageItem curPageItem = pageItems.get(j);

        if (!curPageItem.equals(pageItem)) {
          if (curPageItem.getY() < pageItem.getY() || i < startPageIndex) {
            return curPageItem;
          }
        }
      }
    }

    return null;
  }

  public Set<Idea> getIdeas() {
    // The ideas are ordered by position across the booklet. Ideas that compare equal under the
    // comparator collapse into one entry.
    Set<Idea> ideas = new TreeSet<Idea>(Selnovik.PositionalComparator);

    for (Page page : pages) {
      ideas.addAll(page.getIdeas());
    }

    return ideas;
  }

  /**
   * Returns true if the Thingy is on the Page under this Idea.
   */
  public boolean isUnderIdea(Idea ideaItem, ThingyRepeatPattern pattern, int pageNumber) {
    if (!pattern.isOnPage(pageNumber)) {
      return false;
    }

    Thingy thingy = pattern.getThingy();

    int ideaPageIndex = pages.indexOf(ideaItem.getPage());
    int thingyPageIndex = pages.indexOf(getContentTypePage(pageNumber));

    boolean isAfterIdeaItem =
        isBefore(ideaItem, ideaPageIndex, pattern.getThingy(), thingyPageIndex);

    if (!isAfterIdeaItem) {
      return false;
    }

    Idea nextIdea = getNextIdea(ideaItem);

    if (nextIdea == null) {
      return true;
    }

    int nextIdeaIndex = pages.indexOf(nextIdea.getPage());

    return isBefore(thingy, thingyPageIndex, nextIdea, nextIdeaIndex);
  }

  public Idea getPreviousIdea(Idea idea) {
    Idea result = null;
    List<Idea> ideaList = new ArrayList<Idea>(getIdeas());
    int index = ideaList.indexOf(idea) - 1;

    if (index > -1) {
      result = ideaList.get(index);
    }

    if (index == ideaList.size()) {
      result = null;
    }

    return result;
  }

  /*
   * Returns the first ideaItem of a group of pageIdea
   */
  public Idea getFirstIdea() {
    for (Page page : pages) {
      if (!page.getIdeas().isEmpty()) {
        return page.getIdeas().iterator().next();
      }
    }

    return null;
  }

  public Set<PageItem> getPageThingiesAndIdeaItems(int pageIndex) {
    Set<PageItem> retList = new HashSet<PageItem>();
    // An out-of-range index yields an empty set rather than an exception.
    if (pageIndex < 0 || pageIndex >= pages.size()) {
      return retList;
    }
    Page page = pages.get(pageIndex);
    retList.addAll(page.getAllPageThingiesAndRepeatingThingies());
    retList.addAll(page.getIdeas());
    return retList;
  }

  /**
   * This method will calculate the number of pages and if it is not an even number it will add the
   * extra content page, or remove a previously auto inserted one.
   * 
   * @return true if an new page is added, false otherwise
   */
  public boolean makePageCountEven() {
    boolean result;

    // A count of 5 content pages, the last numbered 5 at list index 6, gets a filler numbered 6
    // inserted at index 7.
    if (getContentTypePages().size() % 2 == 0) {
      result = false;
    } else {
      // A filler already present is removed rather than a second one being added. This keeps at
      // most one auto-inserted page.
      if (isPageAutoInserted()) { // must remove autoinserted page to make it even
        pages.remove(getLastContentTypePage());
        setPageAutoInserted(false);
        assert (getContentTypePages().size() % 2 == 0);
        return false;
      }

      Page lastPage = getLastContentTypePage();
      int pageNumber = lastPage == null ? 1 : lastPage.getPageNumber() + 1;
      int insertIndex = lastPage == null ? 0 : pages.indexOf(lastPage) + 1;

      Page autoInsertPage = new Page(IdGen.page(), PageType.CONTENT_PAGE, pageNumber);
      autoInsertPage.setBooklet(this);

      pages.add(insertIndex, autoInsertPage);
      Collections.sort(pages, Page.POSITIONAL_COMPARATOR);

      setPageAutoInserted(true);
      assert (getContentTypePages().size() % 2 == 0);
      result = true;
    }

    return result;
  }
  
  public void makeRepeatedPageSync(){
    int pageCount = getContentTypePages().size();
    
    for(ThingyRepeatPattern repeatPattern: thingyRepeatPatterns){
      if(pageCount < repeatPattern.getRepeatEnd()){
        repeatPattern.setRepeatEnd(pageCount);
      }
    }
  }

  /**
   * returns the next page object from the current page.
   */
  public Page getNextPage(Page page) {
    // The last page has no successor, and asking for one throws IndexOutOfBoundsException.
    return pages.get(pages.indexOf(page) + 1);
  }

  /**
   * Returns the width the publication in inches. This it the width of the opened publication.
   */
  public double getWidthInInches() {
    // The width covers the opened spread. A 6 inch page gives 12.
    return selnovik.getBookMetadata().getLayout().getBookPage().getWidth() * 2;
  }

  public double getHeightInInches() {
    return selnovik.getBookMetadata().getLayout().getBookPage().getHeight();
  }

  /**
   * Helper method which heavy lifts the page cloning. Making a copy of all pages contained in this
   * booklet and adding them to the passed in booklet.
   * 
   * @param clonedBooklet booklet which will be the parent of all cloned pages
   */
  protected void clonePages(Booklet clonedBooklet) {
    for (Page page : pages) {
      Page pageClone = page.getClone();

      pageClone.setBooklet(clonedBooklet);
      clonedBooklet.pages.add(pageClone);
    }
  }

  /**
   * A convenience method which returns the Thingies of the given page together with the repeating
   * Thingies shown on it.
   */
  public Collection<Thingy> getAllPageThingiesAndRepeatingThingies(Page page) {
    return page.getAllPageThingiesAndRepeatingThingies();
  }  

  /**
   * Copies all properties of this object to another. Helper method for cloning selnovik.
   * 
   * @param bookletClone booklet object which will receive the copied values
   */
  public void copyTo(Booklet bookletClone) {
    // Pages are appended directly, bypassing addPage, so no renumbering or even-count adjustment
    // happens. pageAutoInserted is copied so the clone still knows its last page is a filler.
    Set<ThingyRepeatPattern> clonedRepeatPatterns = cloneRepeatPatterns(bookletClone, null);
    bookletClone.setThingyRepeatPatterns(clonedRepeatPatterns);

    bookletClone.setTopMargin(getTopMargin());
    bookletClone.setOutsideMargin(getOutsideMargin());
    bookletClone.setBottomMargin(getBottomMargin());
    bookletClone.setInsideMargin(getInsideMargin());
    bookletClone.setEnableCommonMargin(isEnableCommonMargin());
    bookletClone.setIncludeToc(isIncludeToc());
    bookletClone.setIncludeGlossaryPage(isIncludeGlossaryPage());
    bookletClone.setIncludeAppendixPage(isIncludeAppendixPage());
    bookletClone.setPageAutoInserted(isPageAutoInserted());

    bookletClone.setMetric(isMetric());

    bookletClone.setMotif(getMotif());

    clonePages(bookletClone);
  }

  @Override
  public String toString() {
    return new ToStringBuilder(this).append("bookKey", getId()).append("topMargin", getTopMargin())
        .append("outsideMargin", getOutsideMargin()).append("bottomMargin", getBottomMargin())
        .append("insideMargin", getInsideMargin())
        .append("enableCommonMargin", isEnableCommonMargin()).append("includeToc", isIncludeToc())
        .append("includeGlossaryPage", isIncludeGlossaryPage())
        .append("includeAppendixPage", isIncludeAppendixPage())
        .append("pageAutoInserted", isPageAutoInserted()).toString();
  }

  /**
   * Identity is the owning selnovik plus the booklet type, not the database id, so it already
   * holds before the row is saved.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other)
      return true;
    if (other == null)
      return false;
    Booklet castOther = (Booklet) other;
    return new EqualsBuilder().append(this.getSelnoVik(), castOther.getSelnoVik())
        .append(this.getType(), castOther.getType()).isEquals();
  }

  /**
   * This is built from the same two fields as equals.
   */
  @Override
  public int hashCode() {
    return new HashCodeBuilder().append(getSelnoVik()).append(getType()).toHashCode();
  }

  @Deprecated
  public void setLayout(Layout layout) {
    selnovik.getBookMetadata().setLayout(layout);
  }

  public boolean isCorrectlyPlaced(Thingy thingy) {
    int index = 0;
    if (!thingy.isRepeating()) {
      index = pages.indexOf(thingy.getPage());
    }
    double paperWidth = selnovik.getBookMetadata().getLayout().getBookPage().getWidth(); // inches
    double paperHeight = selnovik.getBookMetadata().getLayout().getBookPage().getHeight();

    double leftMargin;
    double rightMargin;

    // Repeating thingies keep index 0 and so are checked like a page at an even list index, with
    // the inside margin on the left. An index of -1 gets the same mapping.
    if (index % 2 == 0 || index == -1) {
      leftMargin = insideMargin;
      rightMargin = outsideMargin;
    } else {
      leftMargin = outsideMargin;
      rightMargin = insideMargin;
    }

    // This is the right-hand limit, not a width. On 8.5 inch paper with a 0.5 right margin the
    // limit is 8.0, so a thingy at x 1.0 with width 7.2 ends at 8.2 and fails.
    double marginWidth = paperWidth - rightMargin;
    double marginHeight = paperHeight - bottomMargin;

    double corr = 0.0; // for horizontal lines the pixel width is meaningless, so
                       // we have to substract a value to bring the line towards inside margins.
    boolean isLine =
        thingy instanceof GraphicsThingy && ((GraphicsThingy) thingy).isLine();
    if (isLine) {
      if (isMetric()) {
        corr = .1;
      } else {
        // Only reached for lines in non-metric booklets. Toolkit.getScreenResolution throws
        // HeadlessException when no display is available.
        int pixelsPerInch = Toolkit.getDefaultToolkit().getScreenResolution();
        // At 96 dots per inch the first term is 1/96, about 0.0104 inch. The correction moves x
        // right and shrinks the height by the same amount.
        corr = 1 / (double) pixelsPerInch + .32 / 1000000; // one pixel is delivered with the screen
                                                           // resolution.
      }
    }

    double coX = thingy.getX() + corr;
    double coY = thingy.getY();
    double coW = thingy.getWidth();
    double coH = thingy.getHeight() - corr;

    if (coX < leftMargin || coY < topMargin) return false;

    if (coY < 0 || coX < 0) return false;

    double rightEdge = coX + coW;
    double bottomEdge = coY + coH;

    if (rightEdge > marginWidth || bottomEdge > marginHeight) return false;

    return true;
  }

  public Booklet getClone(Selnovik parentSelnovik) {
    Booklet clone = new Booklet(parentSelnovik, getType());
    copyTo(clone);

    return clone;
  }

  public BookletType getType() {
    return type;
  }

  public boolean isStudyGuide() {
    return getType().isStudyGuide();
  }
  
  public boolean isBook() {
    return getType().isBook();
  }

  @Deprecated
  public void sortPages() {
    Collections.sort(pages, Page.POSITIONAL_COMPARATOR);
  }
}
