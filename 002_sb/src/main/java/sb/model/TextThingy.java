package sb.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Transient;

import org.hibernate.validator.Min;

import sb.util.HashCache;
import sb.util.IdGen;
import sb.util.XmlMarkupUtil;

/**
 * A text thingy.
 * <p>
 * Linked text boxes pass all getData() and setData() calls to the parent object.
 *
 * Connecting text boxes for export as whole data is set to link parent
 * (source of the data) and chain which goes from linkParent to linkChild.
 *
 */
@Entity
@DiscriminatorValue("TX")
public class TextThingy extends Thingy {

  private static final String EMPTY_DOC = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<document />";

  @OneToOne(mappedBy = "linkParent")
  // the thingy this thingy is connected to (child for data export)
  private TextThingy linkChild;

  @ManyToOne
  @JoinColumn(name = "link_parent")
  // the thingy this thingy is connected to (parent for data export)
  private TextThingy linkParent;

  /**
   * Start offset of text in text pane. If linked, relative offset of this thingy in chain.
   */
  @Column(name = "start_offset")
  @Min(0)
  private int startOffset;

  /**
   * End offset of text give to this object by its container. <code>Integer.MAX_VALUE</code> if
   * the object is stand alone.
   */
  @Column(name = "end_offset")
  @Min(0)
  private int endOffset;

  /**
   * The position of the caret in the text pane.
   */
  @Transient
  protected int caretPosition;

  TextThingy() {
  }

  public TextThingy(String thingyCode) {
    super(thingyCode);
    setEndOffset(Integer.MAX_VALUE);
  }

  public TextThingy(String thingyCode, String data) {
    super(thingyCode);
    setData(data);
  }

  public void setData(String data) {
    setData(HashCache.stringToBytes(data));
  }

  @Override
  public void setData(byte[] data) {
    if (getLinkParent() == null) {
      super.setData(data);
    }
    else {
      getLinkParent().setData(data);
    }
  }

  @Override
  public byte[] getData() {
    if (getLinkParent() == null) {
      return super.getData();
    }
    return getLinkParent().getData();
  }

  public String getDataAsString() {
    return HashCache.bytesToString(getData());
  }

  public TextThingy getLinkParent() {
    return linkParent;
  }

  public void setLinkParent(TextThingy linkParent) {
    assert (!this.equals(linkParent));
    checkDirty(getLinkParent(), linkParent);
    this.linkParent = linkParent;
  }

  public TextThingy getLinkChild() {
    return linkChild;
  }

  public void setLinkChild(TextThingy linkChild) {
    assert (!this.equals(linkChild));
    checkDirty(this.linkChild, linkChild);
    this.linkChild = linkChild;
  }

  public int getStartOffset() {
    return startOffset;
  }

  public void setStartOffset(int startOffset) {
    checkDirty(this.startOffset, startOffset);
    this.startOffset = startOffset;
  }

  public int getEndOffset() {
    return endOffset;
  }

  public void setEndOffset(int endOffset) {
    checkDirty(this.endOffset, endOffset);
    this.endOffset = endOffset;
  }

  public int getCaretPosition() {
    return caretPosition;
  }

  public void setCaretPosition(int caretPosition) {
    this.caretPosition = caretPosition;
  }

  @Override
  public Thingy getClone() {
    TextThingy clone = new TextThingy(IdGen.thingy());
    super.copyTo(clone);
    clone.setStartOffset(getStartOffset());
    clone.setEndOffset(getEndOffset());
    clone.setCaretPosition(getCaretPosition());
    if (getLinkParent() != null) {
      clone.setData((byte[])null);
    }
    return clone;
  }

  /**
   * @return true if this text thingy is connected to other text thingies
   */
  public boolean isLinked() {
    return getLinkChild() != null || getLinkParent() != null;
  }

  /**
   * Returns the topmost parent of a connected chain of text thingies
   *
   * @return top of linked list thingy
   */
  public TextThingy getChainTop() {
    TextThingy res = this;
    while (res.getLinkParent() != null) {
      res = res.getLinkParent();
    }
    return res;
  }

  /**
   * Breaks all links on this text thingy. Does nothing when not linked to any other text thingy.
   * The link child and parent will reference null afterwards.
   */
  public void breakLinks() {
    if (getLinkChild() != null) {
      getLinkChild().setLinkParent(null);
    }
    if (getLinkParent() != null) {
      getLinkParent().setLinkChild(null);
    }
    setLinkChild(null);
    setLinkParent(null);
  }

  /**
   * Parses XML markup fields of sbkw/sbwl for keywords and weblinks
   *
   * @return true if text has tagged elements (otherwise false)
   */
  public boolean hasTextItems() {
    String data = getDataAsString();
    Collection keywords = XmlMarkupUtil.getElementsWithAttr(data, "sbkw");
    Collection weblinks = XmlMarkupUtil.getElementsWithAttr(data, "sbwl");
    return !keywords.isEmpty() || ! weblinks.isEmpty();
  }

  /**
   * Tells if this thingy can be a link parent. That is, this thingy has no link child yet and is not repeating.
   *
   * @return true if this thingy can be parenting
   */
  public boolean canBeParent() {
    // no link child and not repeating
    return this.getLinkChild() == null && !isRepeating();
  }

  @Override
  public ObjectPermission getUsagePermission() {
    if (this.getLinkParent() != null) {
      return getLinkParent().getUsagePermission();
    }
    return super.getUsagePermission();
  }

  @Override
  public void setUsagePermission(ObjectPermission usagePermission) {
    if (this.getLinkParent() != null) {
      getLinkParent().setUsagePermission(usagePermission);
    }
    else {
      super.setUsagePermission(usagePermission);
    }
  }

  @Override
  public ThingyMetadata getThingyMetadata() {
    if (this.getLinkParent() != null) {
      return getLinkParent().getThingyMetadata();
    }
    return super.getThingyMetadata();
  }

  @Override
  public void setThingyMetadata(ThingyMetadata thingyMetadata) {
    if (this.getLinkParent() != null) {
      getLinkParent().setThingyMetadata(thingyMetadata);
    }
    else {
      super.setThingyMetadata(thingyMetadata);
    }
  }

  @Override
  public String getOwnerUserCode() {
    if (this.getLinkParent() != null) {
      return getLinkParent().getOwnerUserCode();
    }
    return super.getOwnerUserCode();
  }

  public void setOwner(SelnovikUser owner) {
    if (this.getLinkParent() != null) {
      getLinkParent().setOwner(owner);
    }
    else {
      super.setOwner(owner);
    }
  }

  public void clearObjectProperties(SelnovikUser newOwner) {
    if (getLinkParent() != null) {
      getLinkParent().clearObjectProperties(newOwner);
    }
    else {
      super.clearObjectProperties(newOwner);
    }
  }

  @Override
  public void copySecurityProperties(Selnovik selnovik) {
    if (getLinkParent() != null) {
      getLinkParent().copySecurityProperties(selnovik);
    }
    else {
      super.copySecurityProperties(selnovik);
    }
  }

  public void enforceNoDerivatives(SelnovikUser user) {
    if (getLinkParent() != null) {
      getLinkParent().enforceNoDerivatives(user);
    }
    else {
      super.enforceNoDerivatives(user);
    }
  }

  // checks whether link can be made between this and parent
  public boolean canBeChild(TextThingy parent) {
    // check if it's the same text thingy
    if (this.equals(parent)) {
      return false;
    }
    // check parent idea and this idea if not same return false
    Idea idea = this.getParentIdea();
    Idea parentIdea = parent.getParentIdea();
    if (!(idea == null ? parentIdea == null : idea.equals(parentIdea))) {
      return false;
    }
    // without an idea both must be on compatible pages
    if (idea == null) {
      boolean allowed = true;
      Page thisPage = this.getPage();
      Page parentPage = parent.getPage();
      if (parentPage == null || thisPage == null ||
          !isPageCompatible(parentPage, thisPage)) {
        allowed = false;
      }
      // check this text thingy is not linked already, empty and not repeating
      return allowed && !this.isLinked() && this.isEmpty() &&
             !this.isRepeating();
    }

    // check that this and parent are on compatible page
    Page thisPage = this.getPage();
    Page parentPage = parent.getPage();
    if (parentPage != null && thisPage != null &&
        isPageCompatible(parentPage, thisPage)) {

      // can be linked to the connection chain as long as there
      // is no child already attached.
      return this.getLinkChild() == null && !this.isRepeating();
    }

    return false;
  }

  public static boolean isPageCompatible(Page page1, Page page2) {

    if (page1.getBook() != null && page2.getBook() != null) {
      if (isPageTypesCompatible(page1.getPageType(), page2.getPageType()) &&
          page1.isStudyGuidePage() == page2.isStudyGuidePage()) {
        return true;
      }
    }

    return false;
  }

  public static boolean isPageTypesCompatible(PageType type1, PageType type2) {
    if (type1 == type2) {
      return true;
    }
    else if (type1.isFront() && type2.isFront()) {
      return true;
    }
    else if (type1.isBack() && type2.isBack()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isEmpty() {
    return getDataAsString() == null || getDataAsString().length() == 0 ||
           getDataAsString().equals(EMPTY_DOC);
  }

  public static void filterLinkedObjects(Collection<PageItem> content) {
    Set linkedsToDelete = new HashSet(0);
    for (PageItem target : content) {
      if (target instanceof TextThingy) {
        TextThingy.gatherChilds((TextThingy)target, linkedsToDelete);
      }
    }
    content.removeAll(linkedsToDelete);
  }

  public static void gatherChilds(TextThingy thingy, Set collector) {

    if (!thingy.isLinked()) {
      return;
    }

    // get top of chain
    TextThingy currText = thingy.getChainTop();
    // collect all link children below the top of the chain
    while (currText.getLinkChild() != null) {
      currText = currText.getLinkChild();
      collector.add(currText);
    }
  }
}
