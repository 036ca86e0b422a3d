/*
 * A page item for audio or video that records a media kind (AUDIO = 1, VIDEO = 2) and an optional
 * MIME type. It reports a fixed 0.5 by 0.5 size with no border, and it clones itself under a fresh
 * identifier. It is persisted as a Thingy subclass under discriminator "ME".
 */
package sb.model;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.Range;

import sb.util.IdGen;

/**
 * Thingy that represents media. Ex. Audio / Video
 */
@Entity
@DiscriminatorValue("ME")
public class MediaThingy extends Thingy {
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;


    @Column(name = "mime_type", length = 4)
    @Type(type = "sb.dao.EnumUserType",
            parameters = {@Parameter(name = "enumClassName", value = "sb.model.MimeType")})
    private MimeType mimeType;


    /**
     * Defaults to VIDEO. Both public constructors route through setMediaType, so only 1 or 2 is
     * ever stored through them.
     */
    @Column(name = "media_type")
    @Range(min = AUDIO, max = VIDEO)
    private int mediaType = VIDEO;

    MediaThingy() {
        // for hibernate
    }

    public MediaThingy(String identifier) {
        this(identifier, VIDEO);
    }

    public MediaThingy(String identifier, int mediaType) {
        super(identifier);
        // Throws IllegalArgumentException before the object is usable if the kind is neither AUDIO
        // nor VIDEO.
        setMediaType(mediaType);
    }

    public MimeType getMimeType() {
        return mimeType;
    }

    public void setMimeType(MimeType mimeType) {
        // The dirty check compares the old and new values, so it must run before the field is
        // overwritten.
        checkDirty(this.mimeType, mimeType);
        this.mimeType = mimeType;
    }

    @Override
    public Thingy getClone() {
        // clone the thingy
        MediaThingy clone = new MediaThingy(IdGen.thingy(), mediaType);
        super.copyTo(clone);

        // clone specific stuff
        clone.setMimeType(getMimeType());

        return clone;
    }

    public boolean isAudio() {
        return mediaType == AUDIO;
    }

    public boolean isVideo() {
        return mediaType == VIDEO;
    }

    @Override
    public float getHeight() {
        // The height is constant; the setter below leaves it unchanged, and the width behaves the
        // same way.
        return .5f;
    }

    @Override
    public void setHeight(float height) {
    }

    @Override
    public float getWidth() {
        return .5f;
    }

    @Override
    public void setWidth(float width) {
    }

    @Override
    public int getBorderWidth() {
        return 0;
    }

    /**
     * The message of the thrown exception is just the rejected number, for example "3".
     */
    public void setMediaType(int newType) {
        // check
        if (newType != AUDIO && newType != VIDEO)
            throw new IllegalArgumentException(Integer.toString(newType));

        this.mediaType = newType;
    }

    public int getMediaType() {
        return mediaType;
    }
}
