/*
 * Declares the contract for an item placed on a page, extending CuttableItem. It covers codes,
 * name and description, float position and size, links to page, book and booklet, editing and
 * restriction checks per user, colours, geometry views, a proxied object and a study link.
 * Implementations supply every accessor, and the interface shares a single positional comparator.
 */
package sb.model;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import sb.util.FloatDimension;

/**
 * Definition for a page item
 * 
 */
public interface PageItem extends CuttableItem {
    /**
     * Interface fields are implicitly public, static and final, so this one comparator instance is
     * shared by every caller.
     */
    static final PageItemPositionalComparator POSITIONAL_COMPARATOR = new PageItemPositionalComparator();
    
    public abstract String getPageItemCode();
    
    public abstract String getPrimePageItemCode();
    
    public abstract void setPrimePageItemCode(String value);

    public abstract Page getPage();
    
    public abstract void setPage(Page value);

    public abstract String getName(); 
    
    public abstract void setName(String value);

    public abstract float getY();

    public abstract void setY(float value);

    public abstract float getX();
    
    public abstract void setX(float value);

    public abstract float getHeight();

    public abstract void setHeight(float value);

    public abstract float getWidth();

    public abstract void setWidth(float value);

    public abstract Selnovik getBook();
    
    public abstract Booklet getBooklet();
    
    public abstract String getDescription();
    
    public abstract void setDescription(String value);
    
    public abstract PageItem getProxiedObject();
    
    /**
     * Editing depends on the user and two levels together, while restriction below depends on the
     * user alone.
     */
    boolean isEditable(SelnovikUser user, Level currentLvl, Level userLvl);
    
    boolean isRestricted(SelnovikUser user);
    
    public abstract Color getForegroundColor();

    public abstract Color getBackgroundColor();
    
    public abstract Point2D.Float getLocation();
    
    public abstract FloatDimension getSize();
    
    public abstract float getPageHeight();
    
    public abstract float getPageWidth();
    
    public abstract Rectangle2D.Float getBounds();
 
    public abstract PageItem getStudyLink();

    public abstract void setStudyLink(PageItem studyLink);
    
}
