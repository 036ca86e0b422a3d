/*
 * Builds Selnovik books for one user and software version: a new book with cover and content
 * pages, a default study-guide booklet, and three kinds of copy of an existing book. The copies
 * differ in how the parent, prime, owner and resource-edition metadata are set. create fills in
 * the BookMetadata, builds the page sequence of the content booklet, attaches it, and then applies
 * the user's layout and margins through setUsersDefaultParams. copyToDerivativeVersion also walks
 * the pages, repeat patterns and groups of the content and study guide, removing graphics thingies
 * that may not be derived and emptying other such thingies. A static counter shared by all
 * instances numbers default titles.
 */
package sb.biz;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.LanguageInfo;
import sb.model.Layout;
import sb.model.ObjectPermission;
import sb.model.Page;
import sb.model.PageType;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.MotifDecoration;
import sb.util.IdGen;
import sb.util.bundle.LocaleBundle;

/**
 * Each of these methods create a book using a particular method.
 * 
 */
public class BookCreator {
  /**
   * Shared by every BookCreator and appended to each default title. It starts at 1, so the first
   * created book's title ends in "1".
   */
  private static int bookCount = 1;
  private String softwareVersion;
  private SelnovikUser user;

  /**
   * Computed once when the class loads, from the current motif. The string constants below hold
   * packed ARGB ints as decimal text.
   */
  public static final Color frontBackColor = MotifDecoration.getMotifColor(MotifDecoration.getMotifName());
  public static final String frontBackColorString = Integer.toString(frontBackColor.getRGB());
  /**
   * Alpha 255 sets the sign bit, so Color.BLUE (0xFF0000FF) is written as "-16776961".
   */
  public static final String blueColorString = Integer.toString(Color.BLUE.getRGB());
  public static final String grayColorString = Integer.toString(Color.GRAY.getRGB());
  
  public BookCreator(SelnovikUser user, String softwareVersion) {
    this.user = user;
    this.softwareVersion = softwareVersion;
  }

  /**
   * Copies the book as a derivative version. Thingies that may not be derived
   * are removed or emptied, the creator is set to the current user and the
   * metadata of the book is set accordingly.
   */
  public Selnovik copyToDerivativeVersion(Selnovik origSelnovik, String title) {
    // Pruning runs on the copy returned by createCopy, not on origSelnovik.
    Selnovik derSelnovik = origSelnovik.createCopy();
    removeCannotUseThingies(derSelnovik);


    BookMetadata derMetadata = derSelnovik.getBookMetadata();
    // Derived fields are cleared before the new lineage is set. The parent is the original itself,
    // while the prime is inherited from the original's prime, so every derivative in a chain
    // points at the same prime.
    derMetadata.clearDerived();
    derMetadata.setParentBookMetadata(origSelnovik.getBookMetadata());
    derMetadata.setPrimeBookMetadata(origSelnovik.getBookMetadata().getPrimeBookMetadata());
    
    // A derivative is never a resource edition and starts unpublished.
    derMetadata.setResourceEdition(false);
    derMetadata.setPublishedDate(null);
    derMetadata.setTitle(title);
    derMetadata.setSoftwareVersion(softwareVersion);
        
    // keep the original owner
    derMetadata.setOwnerHashId(origSelnovik.getBookMetadata().getOwnerHashId());
    derMetadata.setOwnerUserCode(origSelnovik.getBookMetadata().getOwnerUserCode());
    // Owner stays that of the original while the creator becomes the current user, so owner and
    // creator can differ on derivatives.
    derMetadata.setCreatorUserCode(user.getUserCode());
    
    derMetadata.setCopyrightAddress(user.getParameter("copyright_address"));
    derMetadata.setCopyrightEmail(user.getParameter("copyright_email"));
    derMetadata.setCopyrightHolder(user.getParameter("copyright_holder"));
    derMetadata.setCopyrightUrl(user.getParameter("copyright_url"));
    derMetadata.setCopyrightYear(user.getParameter("copyright_year"));
    derSelnovik.titleUpdated();
    origSelnovik.setClean();
    return derSelnovik;
  }

  /**
   * Clones the book as a new prime (resource) edition owned and created by the
   * current user, without a parent book.
   */
  public Selnovik copyToPrimeVersion(Selnovik origSelnovik, String title) {
    // Unlike copyToDerivativeVersion, no thingies are removed or emptied here.
    Selnovik result = origSelnovik.getClone();
    result.getBookMetadata().setCreatorUserCode(user.getUserCode());
    result.getBookMetadata().setTitle(title);
    result.getBookMetadata().setParentBookMetadata(null);
    // Null parent plus self as prime makes the result the root of a new lineage.
    result.getBookMetadata().setPrimeBookMetadata(result.getBookMetadata());
    result.getBookMetadata().setPublishedDate(null);
    result.getBookMetadata().setSoftwareVersion(softwareVersion);
    result.getBookMetadata().setOwner(user);
    result.getBookMetadata().setResourceEdition(true);
    result.titleUpdated();
    return result;
  }
  
  /**
   * Clones the book with the current user as creator and owner.
   */
  public Selnovik cloneDerivativeVersion(Selnovik origSelnovik, String title) {
    // Parent, prime and resource-edition values are left as getClone produced them; only creator,
    // title, publish date, version and owner change.
    Selnovik copySelnovik = origSelnovik.getClone();
    copySelnovik.getBookMetadata().setCreatorUserCode(user.getUserCode());
    copySelnovik.getBookMetadata().setTitle(title);
    copySelnovik.getBookMetadata().setPublishedDate(null);
    copySelnovik.getBookMetadata().setSoftwareVersion(softwareVersion);
    copySelnovik.getBookMetadata().setOwner(user);
    copySelnovik.titleUpdated();
    return copySelnovik;
  }
  
  /**
   * Creates a new book with a default title, the given LanguageInfo, cover pages
   * and content pages, and applies the user's default layout and margins.
   * @param locale
   * @param numberOfPages
   */
  public Selnovik create(Locale locale, int numberOfPages, LanguageInfo languageInfo) {
    if (locale == null) {
      throw new IllegalArgumentException("locale cannot be null");
    }

    // softwareVersion comes from the constructor; a null there stops creation before any id is
    // generated.
    if (this.softwareVersion == null) {
      throw new IllegalStateException("software version must be set with setSoftwareVersion()");
    }

    // Localized text followed directly by the counter, e.g. with bookCount 3 the title is that
    // text plus "3" with no separator.
    String defaultTitle = LocaleBundle.loadText("btn.BookTitle.Title") + BookCreator.bookCount;

    // A new book is always a resource edition owned by its creator.
    BookMetadata bookMetadata = new BookMetadata(IdGen.book());
    bookMetadata.setCreatorUserCode(user.getUserCode());
    bookMetadata.setLanguageInfo(languageInfo);
    bookMetadata.setSoftwareVersion(softwareVersion);
    bookMetadata.setTitle(defaultTitle);
    bookMetadata.setCopyrightAddress(user.getParameter("copyright_address"));
    bookMetadata.setCopyrightEmail(user.getParameter("copyright_email"));
    bookMetadata.setCopyrightHolder(user.getParameter("copyright_holder"));
    bookMetadata.setCopyrightUrl(user.getParameter("copyright_url"));
    bookMetadata.setCopyrightYear(user.getParameter("copyright_year"));
    bookMetadata.setResourceEdition(true);
    bookMetadata.setOwner(user);

    Selnovik selnovik = new Selnovik(bookMetadata);
    Booklet content = new Booklet(selnovik, BookletType.BOOK);

    Page eastpage;

    //create front covers
    content.addPage(new Page(IdGen.page(), PageType.FRONT_COVER, -1));
    content.addPage(new Page(IdGen.page(), PageType.INSIDE_FRONT_COVER, 0));

    //create examine/use page
    eastpage = new Page(IdGen.page(), PageType.CONTENT_PAGE, 1);
    content.addPage(eastpage);

    //create content pages
    for (int i = 2; i < numberOfPages; i++) {
      content.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, i));
    }
    //create reflect page
    content.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, numberOfPages));

    //create back covers
    content.addPage(new Page(IdGen.page(), PageType.INSIDE_BACK_COVER, 0));
    content.addPage(new Page(IdGen.page(), PageType.BACK_COVER, -1));

    // Content must be attached before setUsersDefaultParams, which reads it back through
    // selnovik.getContent().
    selnovik.setContent(content);

    // set Layout mainly
    setUsersDefaultParams(selnovik);

    // Incremented only after the whole book is built, so an exception above leaves the counter
    // unchanged.
    BookCreator.bookCount++;

    return selnovik;
  }

  /**
   * Creates a default StudyGuide booklet for the book.
   * Six pages are added: front cover, inside front cover, two content pages,
   * inside back cover and back cover.
   * @param selnovik
   */
  public static Booklet createStudyguide(Selnovik selnovik) {
    // Static and uses no user or version data; the numbering follows the same scheme as create.
    Booklet studyguide = new Booklet(selnovik, BookletType.SG);
    studyguide.addPage(new Page(IdGen.page(), PageType.FRONT_COVER, -1));
    studyguide.addPage(new Page(IdGen.page(), PageType.INSIDE_FRONT_COVER, 0));
    studyguide.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, 1));
    studyguide.addPage(new Page(IdGen.page(), PageType.CONTENT_PAGE, 2));
    studyguide.addPage(new Page(IdGen.page(), PageType.INSIDE_BACK_COVER, 0));
    studyguide.addPage(new Page(IdGen.page(), PageType.BACK_COVER, -1));

    return studyguide;
  }

  /**
   * Chooses layout and margins from the user when present, otherwise from a fixed layout.
   */
  private void setUsersDefaultParams(Selnovik selnovik) {
    Booklet content = selnovik.getContent();

    if (user != null) {
      selnovik.getBookMetadata().setLayout(user.getLayout());
      // Flags are stored as "Y"/other strings; only an exact "Y" enables them, so "y" counts as
      // false.
      content.setMetric(user.getParameter("metric").equals("Y"));

      // set margin
      content.setEnableCommonMargin(user.getParameter("common_margin").equals("Y"));
      if (!content.isEnableCommonMargin()) {
        // Margins are parsed from text parameters; a non-numeric value throws
        // NumberFormatException.
        content.setTopMargin(Float.parseFloat(user.getParameter("top_margin")));
        content.setBottomMargin(Float.parseFloat(user.getParameter("bottom_margin")));
        content.setInsideMargin(Float.parseFloat(user.getParameter("inside_margin")));
        content.setOutsideMargin(Float.parseFloat(user.getParameter("outside_margin")));
      }
      else {

        Layout layout = selnovik.getBookMetadata().getLayout();

        // The layout's left margin becomes the outside margin and its right margin the inside
        // margin.
        content.setTopMargin((float) layout.getCommonTopMargin());
        content.setOutsideMargin((float) layout.getCommonLeftMargin());
        content.setBottomMargin((float) layout.getCommonBottomMargin());
        content.setInsideMargin((float) layout.getCommonRightMargin());
      }

    }
    else {



      // Locale.US always has country "US" and language "en", so the US branch is the one taken.
      String localeCountry = Locale.US.getCountry();
      String localeLanguage = Locale.US.getLanguage();

      Layout layout;

      // size of printed pages
      if (localeCountry.equalsIgnoreCase("US") && localeLanguage.equalsIgnoreCase("en")) {
        layout = BookletPageSurface.LAYOUT_US;
      }
      else {
        layout = BookletPageSurface.LAYOUT_UK;
      }

      content.getSelnoVik().getBookMetadata().setLayout(layout);

      // set margin for book-margins
      content.setEnableCommonMargin(true);
      content.setTopMargin((float) layout.getCommonTopMargin());
      content.setOutsideMargin((float) layout.getCommonLeftMargin());
      content.setBottomMargin((float) layout.getCommonBottomMargin());
      content.setInsideMargin((float) layout.getCommonRightMargin());

    }
  }
  
  /**
   * The study guide is optional; when present it is pruned the same way as the content booklet.
   */
  protected void removeCannotUseThingies(Selnovik b) {
    removeCannotUseThingies(b.getContent());
    removeCannotUseRepeatPatterns(b.getContent());
    
    if (b.getStudyGuide() != null) {
      removeCannotUseThingies(b.getStudyGuide());
      removeCannotUseRepeatPatterns(b.getStudyGuide());
    }
  }
  
  private void removeCannotUseRepeatPatterns(Booklet booklet) {
    // Only the thingy held by each pattern is checked; the pattern itself goes only if that thingy
    // is a removable graphic.
    for (ThingyRepeatPattern pattern : booklet.getThingyRepeatPatterns()) {
      Thingy thingy = pattern.getThingy();
      removeIfCannotUse(thingy);
    }
  }
  
  /**
   * Groups are never removed or emptied themselves; only their members are. A forbidden graphic is
   * deleted, while any other forbidden thingy is kept in place but emptied.
   */
  private void removeIfCannotUse(Thingy thingy) {
    if (thingy instanceof GroupThingy)
      removeCannotUseThingiesInGroup((GroupThingy) thingy);
    else
      if (isCannotUse(thingy)) {
        if (thingy instanceof GraphicsThingy) {
          removeThingy(thingy);
        } else {
          emptyThingy(thingy);
        }
      }
  }
  
  private boolean isCannotUse(Thingy thingy) {
    // A no-derivative thingy is kept intact when DrmManager reports the current user owns it.
    if (thingy.getUsagePermission().isNoDerivative() && !DrmManager.hasOwnership(thingy))
      return true;
    else 
      return false;
    
  }

  private void removeCannotUseThingies(Booklet booklet) {
    for (Page page : booklet.getPages()) {
      // Iterates over a copy because removeThingy deletes from the page's own list during the
      // loop.
      List<Thingy> copy = new LinkedList<Thingy>(page.getThingies());
      for (Thingy thingy : copy) 
        removeIfCannotUse(thingy);
    }
  }
  
  private void removeThingy(Thingy thingy) {
    // Detaches from the first container found, in the order page, group, repeat pattern. For a
    // repeat pattern the whole pattern is dropped from its booklet; with no container nothing
    // happens.
    if (thingy.getPage() != null)
      thingy.getPage().removeThingy(thingy);
    else if (thingy.getGroupThingy() != null)
      thingy.getGroupThingy().removeGroupMember(thingy);
    else if (thingy.getThingyRepeatPattern() != null)
      thingy.getThingyRepeatPattern().getBooklet().removeRepeatPattern(thingy.getThingyRepeatPattern());
  }

  private void removeCannotUseThingiesInGroup(GroupThingy groupThingy) {
    // Nested groups are descended recursively, so members at any depth are checked.
    for (Thingy thingy : groupThingy.getGroupMembers()) {
      if (thingy instanceof GroupThingy) {
        removeCannotUseThingiesInGroup((GroupThingy) thingy);
      } else {
        removeIfCannotUse(thingy);
      }
    }
  }

  /*
   * This method is NOT private so it may be reused by other classes.
   * Clears the data, hash and metadata of the thingy and sets usagePermission to PUBLIC.
   */
  protected static void emptyThingy(Thingy thingy) {
    // Setting PUBLIC means the emptied thingy no longer counts as no-derivative on later checks.
    thingy.setUsagePermission(ObjectPermission.PUBLIC);
    thingy.setData((byte[]) null);
    thingy.setDataHash(null);
    thingy.getThingyMetadata().clear();
  }
}
