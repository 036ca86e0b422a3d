/*
 * Groups other thingies, keeping them in insertion order and cascading saves and orphan deletes to
 * them. Adding a member takes it off its page and points it back at this group. Add, remove and
 * clear mark the book dirty directly, without the isDirtyChecking test that checkDirty applies.
 * Owner, prime code, size and image changes are pushed down to members, and nested groups are
 * walked recursively.
 */
package sb.model;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Cascade;

import sb.util.IdGen;

@Entity
@DiscriminatorValue("GP")
public class GroupThingy extends Thingy {

  /**
   * Null on an instance made by the no-argument constructor until persistence fills it, which is
   * why setOwner and setPrimePageItemCode test it for null.
   */
  @OneToMany(cascade = CascadeType.ALL)
  @Cascade({
             org.hibernate.annotations.CascadeType.SAVE_UPDATE,
             org.hibernate.annotations.CascadeType.DELETE_ORPHAN,
             org.hibernate.annotations.CascadeType.LOCK})
  @JoinColumn(name = "group_thingy_id")
  private Set<Thingy> groupMembers;


  GroupThingy() {
  }

  public GroupThingy(final String identifier) {
    super(identifier);
    groupMembers = new LinkedHashSet<Thingy>();
  }

	public Set<Thingy> getGroupMembers() {
		return Collections.unmodifiableSet(groupMembers);
	}

  public void removeGroupMember(final Thingy member) {
    groupMembers.remove(member);
    final Selnovik selnovik = getBook();
    if (selnovik != null) {
      selnovik.setDirty();
    }
  }

  public void clearGroupMembers() {
    groupMembers.clear();
    final Selnovik selnovik = getBook();
    if (selnovik != null) {
      selnovik.setDirty();
    }
  }

  /**
   * Each member is cloned with its group reference cleared before addGroupMember points it at the
   * clone; the repeat pattern copied by copyTo is held aside and left null while members are
   * added, then restored.
   */
  public Thingy getClone() {
    final GroupThingy result = new GroupThingy(IdGen.thingy());
    super.copyTo(result);
    final ThingyRepeatPattern pattern = result.getThingyRepeatPattern();
    result.setThingyRepeatPattern(null);
    for (Thingy groupMember : getGroupMembers()) {
      final Thingy clonedMember = groupMember.getClone();
      clonedMember.setGroupThingy(null);
      result.addGroupMember(clonedMember);
    }
    result.setThingyRepeatPattern(pattern);
    return result;
  }

  /**
   * Only a non-null public permission is accepted; anything else throws
   * UnsupportedOperationException.
   */
  public void setUsagePermission(final ObjectPermission usagePermission) {
    if (usagePermission != null && usagePermission.isPublic()) {
      super.setUsagePermission(usagePermission);
    } else {
      throw new UnsupportedOperationException("Group Permissions can only be PUBLIC");
    }
  }

  public void setOwner(final User owner) {
    super.setOwner(owner);
    if (groupMembers != null) {
      for (Thingy member : groupMembers) {
        member.setOwner(owner);
      }
    }
  }

  /**
   * Each member gets its own page item code as its prime code, not the group's code.
   */
  public void setPrimePageItemCode(String primeThingyCode) {
    super.setPrimePageItemCode(primeThingyCode);
    if (groupMembers != null) {
      for (Thingy member : groupMembers) {
        member.setPrimePageItemCode(member.getPageItemCode());
      }
    }
  }

  /**
   * Repeating thingies are rejected before any change; a member on a page is removed from that
   * page first, so after adding it has no page.
   */
  public void addGroupMember(final Thingy memberThingy) {
    if (memberThingy.isRepeating()) {
      throw new IllegalArgumentException("Repeating objects cannot be grouped");
    }
    if (memberThingy.getPage() != null) {
      memberThingy.getPage().removeThingy(memberThingy);
      memberThingy.setPage(null);
    }
    memberThingy.setGroupThingy(this);
    groupMembers.add(memberThingy);
    final Selnovik selnovik = getBook();
    if (selnovik != null) {
      selnovik.setDirty();
    }
  }

  /**
   * Unites the member bounds, then puts the origin at the group's own x and y while keeping the
   * union's extent, e.g. members at (1,1) size 2x2 and (4,2) size 1x3 give a 4x4 area; with no
   * members the area is zero-size.
   */
  public Rectangle2D.Float getGroupArea() {
    Rectangle2D.Float groupArea = null;
    for (Thingy member : groupMembers) {
      if (groupArea == null) {
        groupArea = new Rectangle2D.Float(member.getX(), member.getY(),
                                          member.getWidth(), member.getHeight());
      } else {
        groupArea.add(new Rectangle2D.Float(member.getX(), member.getY(),
                                            member.getWidth(), member.getHeight()));
      }
    }
    if (groupArea == null) {
      groupArea = new Rectangle2D.Float();
    }
    groupArea.x = getX();
    groupArea.y = getY();
    return groupArea;
  }

  /**
   * clearImages runs even when the size ends up unchanged. When both current sides are exactly -1
   * they are simply set; otherwise members scale by new over current size, e.g. 2x4 to 3x2 gives
   * 1.5 and 0.5, moving a member at (1,2) to (1.5,1) and resizing it from 1x2 to 1.5x1, and nested
   * groups recurse through setSize.
   */
  public void setSize(final float width, final float height) {
    clearImages();
    if (Float.compare(getWidth(), -1f) == 0 && Float.compare(getHeight(), -1f) == 0) {
      setWidth(width);
      setHeight(height);
    } else {
      final float dw, dh;
      dw = width / getWidth();
      dh = height / getHeight();

      if (Float.compare(dw, 1f) == 0 && Float.compare(dh, 1f) == 0) {
        return;
      }

      for (Thingy member : groupMembers) {
        member.setX(member.getX() * dw);
        member.setY(member.getY() * dh);

        if (member instanceof GroupThingy) {
          ((GroupThingy) member).setSize(member.getWidth() * dw, member.getHeight() * dh);
        } else {
          member.setWidth(member.getWidth() * dw);
          member.setHeight(member.getHeight() * dh);
        }
      }

      setWidth(width);
      setHeight(height);
    }
  }

  /**
   * Adds text thingies at any depth to the caller's set, so duplicates collapse;
   * getAllTextThingies returns a new list instead.
   */
  public void gatherTextThingies(final Set<TextThingy> thingies) {
    for (Thingy member : groupMembers) {
      if (member instanceof GroupThingy) {
        ((GroupThingy) member).gatherTextThingies(thingies);
      } else if (member instanceof TextThingy) {
        thingies.add((TextThingy) member);
      }
    }
  }

  public Color getForegroundColor() {
    return null;
  }

  public Color getBackgroundColor() {
    return null;
  }

  public boolean hasTextItems() {
    Collection<Thingy> members = this.getGroupMembers();
    for (Thingy thingy : members) {
      if (thingy instanceof TextThingy) {
        if (((TextThingy) thingy).hasTextItems()) {
          return true;
        }
      } else {
        if (thingy instanceof GroupThingy) {
          if (((GroupThingy) thingy).hasTextItems()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public Collection<TextThingy> getAllTextThingies() {
    final Collection<TextThingy> textMembers = new ArrayList<TextThingy>(0);

    for (Thingy member : groupMembers) {
      if (member instanceof TextThingy) {
        textMembers.add((TextThingy) member);
      } else if (member instanceof GroupThingy) {
        textMembers.addAll(((GroupThingy) member).getAllTextThingies());
      }
    }

    return textMembers;
  }

  /**
   * Returns the first direct member in insertion order whose bounds contain the point, without
   * descending into nested groups, or null if none does.
   */
  public Thingy getMemberAt(final Point2D.Float inchPoint) {
    for (Thingy thingy : groupMembers) {
      if (thingy.getBounds().contains(inchPoint))
        return thingy;
    }
    return null;
  }

  /**
   * Calls super.setOwner so that this class's setOwner does not also loop over the members; each
   * member then gets changeOwner, which recurses into nested groups.
   */
  public void changeOwner(final SelnovikUser owner) {
    super.setOwner(owner);
    for (Thingy member : groupMembers) {
      member.changeOwner(owner);
    }
  }

  public void clearImages() {
    for (final Thingy item : groupMembers) {
      if (item instanceof GroupThingy) {
        ((GroupThingy) item).clearImages();
      } else if (item instanceof ImageThingy) {
        ((ImageThingy) item).clearCached();
      }
    }
  }

  /**
   * Editable only when every member is editable; an empty group is editable, and the group's own
   * book check is not consulted.
   */
  public boolean isEditable(final SelnovikUser user, final Level contentKeyLevel,
                         final Level bestBookLevel) {
    for (final Thingy thingy : getGroupMembers()) {
      final boolean editable = thingy.isEditable(user, contentKeyLevel, bestBookLevel);
      if (!editable) return false;
    }
    return true;
  }
}
