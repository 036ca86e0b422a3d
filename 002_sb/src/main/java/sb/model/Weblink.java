package sb.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.validator.Length;

import sb.util.UrlValidator;

@Entity
@DiscriminatorValue("weblink")
public class Weblink extends TextItem implements Serializable {

    @Column(name = "url")
    @Length(min=1)
    private String url;

    Weblink() {
        this((Selnovik) null, null);
    }

    public Weblink(final Selnovik selnovik, final String name) {
        super(selnovik, name);
    }

    public Weblink(final Weblink original) {
        this(original, null);
    }

    public Weblink(final Weblink original, final String name) {
        super(original, name);
        url = original.url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        if (!UrlValidator.isValid(url)) {
            throw new IllegalArgumentException("invalid url: " + url);
        }

        checkDirty(this.url, url);
        this.url = url;
    }

    /**
     * Create a new Weblink that is a copy of this one.
     * 
     * @param parentSelnovik
     *            the selnovik to associate with the new object
     * @return the new object
     */
    public Weblink createCopy(final Selnovik parentSelnovik) {
        final Weblink weblink = new Weblink(parentSelnovik, name);
        super.copyTo(weblink);
        weblink.url = url;

        return weblink;
    }

    /**
     * Copy this object (and all of our fields) to a target TextItem instance
     * 
     * @param target
     *            where to copy
     */
    @Override
    public void copyTo(final TextItem target) {
        super.copyTo(target);
        target.selnovik = selnovik;
        ((Weblink) target).url = url;
    }

    /**
     * Create a set of references to any pages that contain this weblink.
     * 
     * @param pages
     *            the pages to search from
     * @return the set of referring Page instances
     */
    @Override
    protected Set<? extends Page> searchPages(final List<? extends Page> pages) {
        return super.searchPages(pages, "sbwl");
    }

}
