/*
 * Persists a page item as a row of one table shared by all subclasses, told apart by a
 * discriminator column, holding its position, z-order, colors, permission, owner, metadata and
 * group membership. The content bytes are not a mapped column: the transient ThingyData keeps a
 * working content hash, while the persisted dataHash records the saved one, and setDataHash writes
 * both so they start equal. Page, booklet and book are found by walking up through the page, the
 * repeat pattern or the chain of enclosing groups. Setters report changes through checkDirty
 * before assigning, and setY alone also fires a property change event to registered listeners.
 */
package sb.model;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Index;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.Length;
import org.hibernate.validator.Min;
import org.hibernate.validator.NotNull;
import org.hibernate.validator.Range;

import sb.util.HashCache;

/**
 * An item placed on a page, stored in the single "thingy" table.
 */
@Entity(  ) @Table(
      name = "thingy"
) @DiscriminatorColumn(
      name = "thingy_discriminator"
)
@DiscriminatorValue( "TH" )
@Inheritance( strategy = InheritanceType.SINGLE_TABLE )

public abstract class Thingy 
    extends DefaultPageItem
{
    /**
     * Created once in the constructor, so every instance owns exactly one; it holds the working
     * hash that setData changes and isEmpty reads.
     */
    @Transient
    protected final ThingyData thingyData;

    /**
     * Listeners added here receive the "contentobject" event that setY fires.
     */
    @Transient
    private PropertyChangeSupport changesupport = new PropertyChangeSupport( this );

    @Id @GeneratedValue(strategy= GenerationType.AUTO)    @Column(name = "thingy_id"
    )    private Long id;
    /**
     * Z-order on the page; validation allows values down to -1.
     */
    @Column(
          name = "z", nullable = false, length = 10
    ) @NotNull @Min(-1)    private int z;
    /**
     * Stored as the legacy integer of an ObjectPermission, limited to 1 through 4; the getter and
     * setter convert in each direction.
     */
    @Column(
          name = "usage_permission", length = 10, nullable = false
    ) @NotNull  @Range(min=1, max=4)
	private int usagePermission;
    /**
     * Holds the decimal text of Color.getRGB, or null for no color; blank text is read as null.
     */
    @Column(
          name = "foreground_color", length = 50
    ) @Length(min=1, max=50)  private String foregroundColor;	

    @Column(	    


          name = "background_color", length = 50
    ) @Length(min=1, max=50)	private String backgroundColor;

    @Column(
          name = "notes"
    ) @Length(min=0, max=255)    private String notes;

    /**
     * Property access makes Hibernate load this value through setDataHash, which also copies it
     * into ThingyData, so a freshly loaded thingy is not dirty.
     */
    @AccessType("property")
    @Column(
          name = "data_hash"
    ) @Index(name = "idx_data_hash") @Length(min=1)    private String dataHash;

    /**
     * Inverse side of the relation; the repeat pattern owns the foreign key.
     */
    @OneToOne(
          mappedBy = "thingy", fetch = FetchType.EAGER
    )
    private ThingyRepeatPattern thingyRepeatPattern;

    /**
     * Required and cascaded for all operations; the constructor always supplies a fresh instance.
     */
    @OneToOne(
          cascade = CascadeType.ALL, optional = false
    ) @JoinColumn(
          name = "thingy_metadata", nullable = false
    ) @NotNull    private ThingyMetadata thingyMetadata;

    /**
     * Saving or merging a thingy also saves or merges its enclosing group.
     */
    @ManyToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})   
    @Cascade(value = org.hibernate.annotations.CascadeType.SAVE_UPDATE) 
 @JoinColumn(
          name = "group_thingy_id"

    )
    private GroupThingy groupThingy;

    /**
     * The enum is stored as text through the custom enum user type named here.
     */
    @Column(
      name = "line_style" , length = 30
    )
    @Type(
                type = "sb.dao.EnumUserType", parameters = {                @Parameter(name = "enumClassName", value = "sb.model.LineStyle")
            }
    )	
    
    private LineStyle lineStyle;

	@Column(name = "owner_user_code")@Length(min=8,max=12)
    private String ownerUserCode;
 
	@Column(name = "owner_hash_code")@Length(min=1,max=255)
    private String ownerHashCode;
    
    /**
     * Kept mutual by setStudyLink, so both thingies point at each other.
     */
    @OneToOne
    @JoinColumn( name = "study_link_id" )
    private Thingy studyLink;

    protected Thingy() {
        this(null);
    }

    /**
     * Sets defaults in order: code, public permission, new metadata bound to this thingy, a new
     * ThingyData, no line style and no colors.
     */
    protected Thingy(String thingyCode) {
    	this.pageItemCode = thingyCode;
        this.setPrimePageItemCode(thingyCode);
        this.setUsagePermission(ObjectPermission.PUBLIC);
        this.setThingyMetadata(new ThingyMetadata(this));
        this.thingyData = new ThingyData(this);
        this.setLineStyle(LineStyle.NONE);
        this.setForegroundColor(null);
        this.setBackgroundColor(null);
    }

    public Long getId() {
        return this.id;
    }

    @Override
    public void setY(float y) {
    	super.setY(y);
    	// The old value is null and the new one non-null, so PropertyChangeSupport always delivers
    	// this event, even when y did not change.
    	changesupport.firePropertyChange("contentobject", null, this);
    }

    @Override
    public Page getPage() {
        // An item inside a group takes its page from the group, ignoring any page set on itself.
        if((getGroupThingy() != null)) {
        	return getGroupThingy().getPage();
        } 
		return super.getPage();
    }

    /**
     * <p>Return the z-order of this Thingy.</p>
     */
    public int getZ() {
        return this.z;
    }

    public void setZ(int z) {
        this.checkDirty(this.z, z);
        this.z = z;
    }

    /**
     * <p>Return the usage permission of this Thingy, mapped from its
     *         stored legacy value.</p>
     */
    public ObjectPermission getUsagePermission() {
    	return ObjectPermission.getByLegacyValue(this.usagePermission);
    }

    public void setUsagePermission(ObjectPermission usagePermission) {
        // The dirty check is given the old value boxed, compared against the new enum.
        this.checkDirty(Integer.valueOf(this.usagePermission), usagePermission);
        this.usagePermission = usagePermission.getLegacyValue();
    }

    /**
     * <p>Return the foreground color, or null if none is set.</p>
     */
    public Color getForegroundColor() {
    	// A blank stored value is reset to null in the field itself, so the getter can change
    	// state before decoding.
    	if(foregroundColor != null && foregroundColor.trim().length() == 0) {
    		foregroundColor = null;
    	}
        return this.foregroundColor == null?null:Color.decode(this.foregroundColor);
    }

    public void setForegroundColor(Color color) {
        this.checkDirty(this.foregroundColor, color);
        // Color.RED gives getRGB -65536 and is stored as "-65536"; Color.decode reads it back as
        // red 255, green 0, blue 0, always opaque, so an alpha below 255 is lost.
        this.foregroundColor = (color == null?null:String.valueOf(color.getRGB()));
    }

    /**
     * <p>Return the background color, or null if none is set.</p>
     */
    public Color getBackgroundColor() {
    	if(backgroundColor != null && backgroundColor.trim().length() == 0) {
    		backgroundColor = null;
    	}
        return this.backgroundColor == null?null:Color.decode(this.backgroundColor);
    }

    public void setBackgroundColor(Color color) {
        this.checkDirty(this.backgroundColor, color);
        this.backgroundColor = (color == null?null:String.valueOf(color.getRGB()));
    }

    public String getNotes() {
        return this.notes;
    }

    public void setNotes(String notes) {
        // The notes are passed through trim first, so the dirty check and the field both see the
        // trimmed value.
        notes = trim(notes);
        this.checkDirty(this.notes, notes);
        this.notes = notes;
    }

    public String getDataHash() { return dataHash;
    }

    public void setDataHash(String dataHash) {
    	// Writing both hashes makes ThingyData.isDirty false until new bytes are set.
    	this.dataHash = dataHash;
    	thingyData.setCurrentHash(dataHash);
    }

    public ThingyRepeatPattern getThingyRepeatPattern() {
        return this.thingyRepeatPattern;
    }

    public void setThingyRepeatPattern(ThingyRepeatPattern thingyRepeatPattern) {
        this.checkDirty(this.thingyRepeatPattern, thingyRepeatPattern);
        this.thingyRepeatPattern = thingyRepeatPattern;
    }

    public ThingyMetadata getThingyMetadata() {
        return this.thingyMetadata;
    }

    public void setThingyMetadata(ThingyMetadata thingyMetadata) {
        this.checkDirty(this.thingyMetadata, thingyMetadata);
        this.thingyMetadata = thingyMetadata;
        // Keeps the metadata's back reference pointing at this thingy; null clears the field
        // without touching any previous metadata.
        if (this.thingyMetadata != null) {
            this.thingyMetadata.setThingy(this);
        }
    }

    public void setGroupThingy(GroupThingy groupThingy) {
        this.checkDirty(this.groupThingy, groupThingy);
        this.groupThingy = groupThingy;
    }

    public GroupThingy getGroupThingy() {
        return this.groupThingy;
    }

    /**
     * Because getPage already asks the group, the group branch runs only when both lookups yield
     * null, and it then recurses up the enclosing groups.
     */
    public Page getPageRecursive() {
        if (getPage() != null) {
            return this.getPage();
        } else if (groupThingy != null) {
            return groupThingy.getPageRecursive();
        } else {
            return null;
        }
    }

    public LineStyle getLineStyle() {
        return this.lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.checkDirty(this.lineStyle, lineStyle);
        this.lineStyle = lineStyle;
    }

    public String getOwnerUserCode() {
        return this.ownerUserCode;
    }

    public void setOwner(User user){
        setOwnerUserCode(user.getUserCode());
    }
    
    public void setOwnerUserCode(String userCode) {
    	checkDirty(this.ownerUserCode ,userCode);
    	this.ownerUserCode =userCode;
    }
    
    public void changeOwner(String userCode) {
    	setOwnerUserCode(userCode);
    }

    @Override
    public String toString() {
        // Colors are read through their getters, so blank stored colors print as null and are
        // reset in the fields.
        return (new ToStringBuilder( this )).append( "thingyKey", this.getId() ).append( "x", this.getX() ).append( "y", this.getY() ).append( "z", this.getZ() ).append( "width", this.getWidth() ).append( "height", this.getHeight() ).append( "usagePermissionId", this.getUsagePermission() ).append( "identifier", this.getPageItemCode() ).append( "foregroundColor", this.getForegroundColor() ).append( "backgroundColor", this.getBackgroundColor() ).append( "name", this.getName() ).append( "description", this.getDescription() ).append( "notes", this.getNotes() ).toString();
    }


    /**
     * Equality uses only the page item code, regardless of subclass or id; hashCode uses the same
     * code so the two agree.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if ((other == null) || !(other instanceof Thingy)) {
            return false;
        }
        Thingy castOther = (Thingy) other;
        return this.getPageItemCode().equals(castOther.getPageItemCode());
    }

    @Override
    public int hashCode() {
        return (new HashCodeBuilder()).append(this.getPageItemCode()).toHashCode();
    }
    
    public ThingyData getThingyData(){
        return this.thingyData;
    }

    /**
     * Clears the metadata, description and notes, copies the copyright
     * of the current book and makes the given user the owner.
     *
     * @param user the new owner
     */
    public void clearObjectProperties(final User user) {
        this.getThingyMetadata().clear();
        if( null != this.getBook() ) {
            this.getThingyMetadata().setCopyrightToBook(this.getBook().getBookMetadata());
        }
        setOwner(user);
        setDescription(null);
        setNotes(null);
    }

    public boolean isEmpty() {
        // A thingy counts as empty when its working hash is null, whatever the persisted hash is.
        return this.thingyData.getCurrentHash() == null;
    }


    public abstract Thingy getClone();

    /**
     * Copies every shown attribute onto the target, including the same group, but gives it its own
     * metadata copy bound to the target and copies content by bytes, so the target gets its own
     * working hash; the target never carries a repeat pattern.
     */
    public void copyTo(Thingy thingy) {
        thingy.setPrimePageItemCode(this.getPrimePageItemCode());
        thingy.setX(this.getX());
        thingy.setY(this.getY());
        thingy.setZ(this.getZ());
        thingy.setWidth(this.getWidth());
        thingy.setHeight(this.getHeight());
        thingy.setUsagePermission(this.getUsagePermission());
        thingy.setOwnerUserCode(this.getOwnerUserCode());
        thingy.setLineStyle(this.getLineStyle());
        thingy.setForegroundColor(this.getForegroundColor());
        thingy.setBackgroundColor(this.getBackgroundColor());
        thingy.setGroupThingy(this.getGroupThingy());
        thingy.setName(this.getName());
        thingy.setDescription(this.getDescription());
        thingy.setNotes(this.getNotes());
        thingy.setOwnerUserCode(this.getOwnerUserCode());
        thingy.setOwnerHashCode(this.getOwnerHashCode());
        ThingyMetadata metadata = this.getThingyMetadata();
        if(null != metadata) {
            ThingyMetadata copyThingyMetadata = metadata.createCopy(thingy);
            thingy.setThingyMetadata(copyThingyMetadata);
        }
        thingy.setData( this.getData() );
        thingy.setThingyRepeatPattern(null);
    }
    public int getHolderPageNumber(){
        // Items without a page of their own report page number 0.
        int pn = 0;
        if( this.getPage() != null) {
            pn = this.getPage().getPageNumber();
        }
        return pn;
    }

    public void copySecurityProperties(Selnovik selnovik) {
		if (selnovik.getBookMetadata().isPublished()) {
			return;
		}
		BookMetadata bm = selnovik.getBookMetadata();
		this.thingyMetadata.setCopyrightHolder(bm.getCopyrightHolder());
		this.thingyMetadata.setCopyrightAddress(bm.getCopyrightAddress());
		this.thingyMetadata.setCopyrightEmail(bm.getCopyrightEmail());
		this.thingyMetadata.setCopyrightUrl(bm.getCopyrightUrl());
		this.thingyMetadata.setCopyrightYear(bm.getCopyrightYear());
	}

    public boolean isContent(){
    	Booklet booklet = getBooklet();
        return booklet!=null && booklet.getType().isBook();
    }

    public boolean isStudyGuide(){
    	Booklet booklet = getBooklet();
        return booklet!=null && booklet.getType().isStudyGuide();
    }

	public boolean isRepeating() {
		// Inside groups only the outermost group's pattern counts: a thingy in group A inside
		// group B repeats exactly when B has a pattern, even if it has one of its own.
		Thingy parent = getTopGroupThingy();
		if (parent == null) {
			return getThingyRepeatPattern() != null;
		} else {
			return parent.getThingyRepeatPattern() != null;
		}
	}

    @Deprecated
    public boolean isContentRepeating(){
        return isRepeating() && isContent();
    }

    public void stopRepeating() {
        // Callers must check isRepeating first; otherwise this throws.
        if( !isRepeating() ){
            throw new IllegalStateException( "Thingy not repeating" );
        }
        // The pattern is removed from its book before the reference is cleared, because afterwards
        // the book could no longer be reached through it.
        Thingy target = getRepeatTarget();
        target.getThingyRepeatPattern().getBook().removeThingyRepeatPattern( target.getThingyRepeatPattern() );
        target.setThingyRepeatPattern( null );
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
    	changesupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    	changesupport.removePropertyChangeListener(l);
    }

    public void setData(byte[] bytes) {
    	thingyData.setData(bytes);
        // Changing content marks the whole book dirty when the thingy belongs to one.
        if(getBook() != null){
			getBook().setDirty();
       }
    }
    public void setData(InputStream stream) {
        setData(HashCache.streamToBytes(stream));
    }

    public byte[] getData() {
        return getThingyData().getData();
    }


    @Override
    public Selnovik getBook(){
        Booklet booklet = this.getBooklet();
        return booklet == null ? null : booklet.getSelnoVik();
    }

    @Override
    public Booklet getBooklet(){
        // The page is tried first, then the repeat pattern, then the enclosing group.
        if( getPage() != null ){
            return getPage().getBooklet();
        } else if( getThingyRepeatPattern() != null ){
            return getThingyRepeatPattern().getBooklet();
        } else if( getGroupThingy() != null ){
            return getGroupThingy().getBooklet();
        }
        return null;
    }

	@Override
	public boolean keyAllows(SelnovikUser user, Level keyLevel, 
			Level requiredLevel) {
		// The owner is always allowed, and so is everyone when no level is required; otherwise a
		// public item or a key level granting the required level is enough.
		if( user != null && user.getUserCode().equals( getOwnerUserCode() ) ){
			return true;
		} else if( requiredLevel == null){
			return true;
		} 

		return getUsagePermission().isPublic() || 
			( keyLevel != null && keyLevel.allowsAccessTo(requiredLevel) );
	}

	public void enforceNoDerivatives(User user) {
		// Makes the item public, hands ownership to the user, clears name, description, notes and
		// metadata, and passes null bytes to setData.
		setUsagePermission(ObjectPermission.PUBLIC);
		clearObjectProperties(user);
		setName(null);
		setDescription(null);
		setNotes(null);
		getThingyMetadata().clear();
		setData((byte[])null);
	}

    @Override
	public boolean isEditable(SelnovikUser user, Level contentKeyLevel,
			Level bestBookLevel) {
		// The page item's own rule must allow editing first; then ownership, a key reaching the
		// content owner level or public permission each suffices.
		if(!super.isEditable(user, contentKeyLevel, bestBookLevel)){
			return false;
		}

    	boolean isOwner = getOwnerUserCode() != null && getOwnerUserCode().equals(user.getUserCode());
    	boolean keyAllowsOwnership = keyAllows(user, contentKeyLevel, Level.CONTENT_OWNER);

    	return keyAllowsOwnership || isOwner || getUsagePermission().isPublic();
	}

    public GroupThingy getTopGroupThingy() {
        // Follows group links up to the outermost group; null means the thingy is not grouped.
        if(getGroupThingy() != null) {
            GroupThingy parent = getGroupThingy();
            while(parent.getGroupThingy() != null) {
                parent = parent.getGroupThingy();
            }
            return parent;
        } else {
            return null;
        }
    }

	public Booklet getDefaultContent() {
		// A repeating item takes its booklet from the pattern of its repeat target; any other item
		// takes it from the page found by getPageSafe.
		return isRepeating() ? getRepeatTarget().getThingyRepeatPattern().getBooklet()
				: getPageSafe().getBooklet();
	}

	private Thingy getRepeatTarget() {
		GroupThingy top = getTopGroupThingy();
		// The repeat target is the outermost group, or the thingy itself when ungrouped.
		return top == null ? this : top;
	}

	public Idea getParentIdea() {
		return getPageSafe().getBooklet().getParentIdea(this);
	}

	/**
	 * Lower limits for height and width, both 0.1.
	 */
	public float getMinHeight(){
		return .1f;
	}

	public float getMinWidth(){
		return .1f;
	}

	public Page getPageSafe() {
		Thingy target = null;
		if (getGroupThingy() == null) {
			target = this;
		} else {
			target = getTopGroupThingy();
		}

		// For a repeating target the first page the pattern's set yields is returned; an empty set
		// falls through to the target's own page.
		if (target.isRepeating()) {
			@SuppressWarnings("unchecked")
			Set<Page> pages = target.getThingyRepeatPattern().getPages();
			for (Iterator<Page> it = pages.iterator(); it.hasNext();) {
				Page p = it.next();
				return p;
			}
		}
		return target.getPage();
	}

	public String getOwnerHashCode() {
		return ownerHashCode;
	}

	public void setOwnerHashCode(String ownerHashCode) {
		this.ownerHashCode = ownerHashCode;
	}


	public PageItem getStudyLink() {
		return studyLink;
	}


	public void setStudyLink( PageItem studyLink) {
		this.checkDirty(this.studyLink, studyLink);
		// The argument must be a Thingy or null, otherwise the cast throws ClassCastException.
		this.studyLink = (Thingy) studyLink;
		
		// keep the link two-way; the identity check stops the recursion
		if( studyLink != null && studyLink.getStudyLink() != this ) {
			studyLink.setStudyLink( this );
		}
	}
}
