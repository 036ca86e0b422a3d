/*
 * Keeps bullet and numbering markers at the start of paragraphs in a Swing styled document, and
 * keeps them in step with edits. A marked paragraph stores a BNInfo in its paragraph attributes
 * under BN_ATTRIBUTE_NAME. Its marker text is real document text, inserted through the superclass,
 * with an 18-point hanging indent. The overridden insertString and remove adjust edits that touch
 * markers, then call updateBN, which rewrites the markers from one paragraph onward so numbering
 * stays consecutive. When the enabled flag is false, edits do nothing. The userChanges flag is
 * false while marker code edits, and the changed-offset fields record the range touched by bulk
 * marker operations.
 */
package sb.kit;

import java.util.StringTokenizer;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class XMLStyledDocument extends DefaultStyledDocument {
    /**
     * Marker kinds stored in BNInfo.bnType; BNInfo renders TYPE_BULLET as a bullet and any other
     * value as a number.
     */
    public static final int TYPE_BULLET = 0;
    public static final int TYPE_NUMBERING = 1;
    /**
     * Attribute name of line break marker
     */
    public static final String LINE_FEED_ATTRIBUTE = "lineFeed";
    /**
     * Paragraph-attribute key holding a paragraph's BNInfo; insertString strips it from the
     * character attributes it is given.
     */
    public static final String BN_ATTRIBUTE_NAME = "bn-attribute-name";
    /**
     * Bounds of the changed range
     */
    protected int changedStartOffset;
    /**
     * Set to the requested range by clearBN, setBullets and setNumberings, then shifted by
     * moveOffsets as marker text is added or removed.
     */
    protected int changedEndOffset;
    /**
     * Starts true and is set true by every fired change or remove event, and by insert events when
     * not refreshing; only setChanged clears it.
     */
    protected boolean isChanged = true;
    /**
     * Shows whether insert, remove or update
     * was called by user or by methods below
     */
    public boolean userChanges = true;
    /**
     * While true, fireInsertUpdate notifies no listeners and leaves isChanged alone.
     */
    protected boolean isRefresh = false;
    /**
     * When false, the overriding insert, remove and setCharacterAttributes methods and the super*
     * wrappers return without changing anything.
     */
    protected boolean enabled = true;

    /**
     * Shifts each bound of the tracked range that lies strictly after offset by length. Example:
     * with range 10..20, an edit of 2 at 5 gives 12..22, at 15 gives 10..22, and at 20 leaves it
     * unchanged.
     */
    protected void moveOffsets( int offset, int length ) {
        if ( offset < changedStartOffset ) {
            changedStartOffset += length;
        }
        if ( offset < changedEndOffset ) {
            changedEndOffset += length;
        }
    }

    /**
     * Removes bullets and numberings in the given range
     * and renumbers the list that follows it
     *
     * @param offset position to start removing markers from
     * @param len number of symbols to remove markers from
     */
    public void clearBN( int offset, int len ) throws BadLocationException {
        // Marks the edits below as made by marker code rather than by the user; the flag is
        // restored before each return.
        userChanges = false;
        changedStartOffset = offset;
        changedEndOffset = offset + len;

        // Walks every paragraph whose start falls in the range; length shrinks by each removed
        // marker so the range end follows the text that moved left.
        Element par = getParagraphElement( offset );

        int length = len;
        while ( par.getStartOffset() <= offset + length ) {
            BNInfo bn =
                    ( BNInfo ) par.getAttributes().getAttribute( BN_ATTRIBUTE_NAME );
            if ( bn != null ) {
                // Deletes the marker text, bnLength characters from the paragraph start, bypassing
                // this class's remove and its marker handling.
                super.remove( par.getStartOffset(), bn.bnLength );

                MutableAttributeSet attrs =
                        ( MutableAttributeSet ) par.getAttributes();
                float leftIndent = StyleConstants.getLeftIndent( attrs );
                float firstIndent =
                        StyleConstants.getFirstLineIndent( attrs );

                moveOffsets( par.getStartOffset(), par.getStartOffset() );

                // Paragraph attributes are changed in place, outside insert or remove, so the
                // write lock is taken by hand; the indents undo the hanging indent that was added
                // with the marker.
                writeLock();
                attrs.removeAttribute( BN_ATTRIBUTE_NAME );
                attrs.addAttribute( StyleConstants.LeftIndent,
                        new Float( -18 + leftIndent ) );
                attrs.addAttribute( StyleConstants.FirstLineIndent,
                        new Float( 18 + firstIndent ) );
                writeUnlock();

                length -= bn.bnLength;
            }
            // The last paragraph ends past getLength() because of the document's trailing newline,
            // so reaching it ends the method without renumbering anything.
            if ( par.getEndOffset() > getLength() ) {
                userChanges = true;
                return;
            }
            par = getParagraphElement( par.getEndOffset() );
        }

        // The paragraph just after the range: if it is marked, its marker text is removed and it
        // restarts at 1, then updateBN reinserts markers from there on. Example: clearing items 2
        // and 3 of a five-item numbered list turns "4." into "1." and "5." into "2.".
        BNInfo bn =
                ( BNInfo ) par.getAttributes().getAttribute( BN_ATTRIBUTE_NAME );

        if ( bn != null ) {
            super.remove( par.getStartOffset(), bn.bnLength );
            bn.bnNumber = 1;
            // bnLength is cached in BNInfo, so it must be recomputed after bnNumber changes.
            bn.bnLength = bn.getString().length();
            updateBN( par.getStartOffset() );
        }
        userChanges = true;
    }


    /**
     * Applies or removes bullets
     * for the paragraphs of the given range
     *
     * @param offset position to start from
     * @param len number of symbols to apply or remove bullets
     * @param apply if true adds markers, otherwise removes them
     */
    public void setBullets( int offset, int len, boolean apply )
            throws BadLocationException {
        // enter point for marker updates
        userChanges = false;
        // Records the requested range; moveOffsets keeps it aligned as marker text is inserted or
        // removed.
        changedStartOffset = offset;
        changedEndOffset = offset + len;

        Element par = getParagraphElement( offset );
        boolean isFirst = true;

        int length = len;
        // Loops over the paragraphs starting inside the range; length is adjusted per marker so
        // the end bound tracks shifted text.
        while ( par.getStartOffset() <= offset + length ) {
            MutableAttributeSet attrs =
                    ( MutableAttributeSet ) par.getAttributes();
            float leftIndent = StyleConstants.getLeftIndent( attrs );
            float firstIndent =
                    StyleConstants.getFirstLineIndent( attrs );

            if ( apply ) {
                // The first paragraph always gets a marker; later ones only if longer than one
                // character, so blank lines (just a newline) inside the range stay unmarked.
                if ( isFirst || ( par.getEndOffset() -
                        par.getStartOffset() > 1 ) ) {
                    BNInfo bn = new BNInfo( TYPE_BULLET, 0 );
                    // The marker copies the first run's character attributes, minus the keys
                    // removeSystemAttributes strips, so it shares the paragraph's font.
                    SimpleAttributeSet startAttrs =
                            new SimpleAttributeSet( par.getElement( 0 ).getAttributes() );
                    removeSystemAttributes( startAttrs );
                    // Calls the superclass directly so the marker text is not run through this
                    // class's insertString, which would treat it as user text.
                    super.insertString( par.getStartOffset(),
                            bn.getString(),
                            startAttrs );

                    moveOffsets( par.getStartOffset(),
                            bn.getString().length() );
                    // The bullet string is two characters, so the range end moves by 2 to stay on
                    // the same text.
                    length += 2;

                    writeLock();
                    attrs.addAttribute( BN_ATTRIBUTE_NAME, bn );
                    attrs.addAttribute( StyleConstants.LeftIndent,
                            new Float( 18f + leftIndent ) );
                    attrs.addAttribute( StyleConstants.FirstLineIndent,
                            new Float( -18f + firstIndent ) );
                    writeUnlock();
                }
            } else {
                // Removal mirrors clearBN for each marked paragraph, but following paragraphs are
                // not renumbered.
                BNInfo bn =
                        ( BNInfo ) attrs.getAttribute( BN_ATTRIBUTE_NAME );
                if ( bn != null ) {
                    super.remove( par.getStartOffset(),
                            bn.bnLength );

                    moveOffsets( par.getStartOffset(),
                            bn.bnLength );

                    writeLock();
                    attrs.removeAttribute( BN_ATTRIBUTE_NAME );
                    attrs.addAttribute( StyleConstants.LeftIndent,
                            new Float( -18f + leftIndent ) );
                    attrs.addAttribute( StyleConstants.FirstLineIndent,
                            new Float( 18f + firstIndent ) );
                    writeUnlock();

                    length -= bn.bnLength;
                }
            }
            // Stops at the document's last paragraph, whose end passes getLength().
            if ( par.getEndOffset() > getLength() ) {
                break;
            }
            par = getParagraphElement( par.getEndOffset() );
            isFirst = false;
        }
        userChanges = true;
    }

    /**
     * Applies or removes numberings starting from number 1
     * 
     * @param offset position to start from
     * @param len number of symbols to apply or remove numberings
     * @param apply if true adds markers, otherwise removes them
     */
    public void setNumberings( int offset, int len, boolean apply )
            throws BadLocationException {
        // Numbering starts at 1.
        setNumberings( offset, len, apply, 1 );
    }

    /**
     * Same walk as setBullets, but each added marker carries a number. number is incremented only
     * when a marker is added, so skipped blank lines use up no number. Example: startNumber 3 over
     * "a", an empty line and "b" gives "3.\t", nothing, and "4.\t".
     */
    public void setNumberings( int offset, int len,
            boolean apply, int startNumber ) throws BadLocationException {
        userChanges = false;
        changedStartOffset = offset;
        changedEndOffset = offset + len;
        Element par = getParagraphElement( offset );

        int length = len;
        int number = startNumber;
        boolean isFirst = true;
        while ( par.getStartOffset() <= offset + length ) {
            MutableAttributeSet attrs =
                    ( MutableAttributeSet ) par.getAttributes();
            float leftIndent = StyleConstants.getLeftIndent( attrs );
            float firstIndent =
                    StyleConstants.getFirstLineIndent( attrs );

            if ( apply ) {
                if ( isFirst || ( par.getEndOffset() -
                        par.getStartOffset() > 1 ) ) {
                    BNInfo bn = new BNInfo( TYPE_NUMBERING, number );
                    SimpleAttributeSet startAttrs =
                            new SimpleAttributeSet( par.getElement( 0 ).getAttributes() );
                    removeSystemAttributes( startAttrs );
                    super.insertString( par.getStartOffset(),
                            bn.getString(),
                            startAttrs );

                    moveOffsets( par.getStartOffset(),
                            bn.getString().length() );

                    // Adds the marker's real length, e.g. 3 for "3.\t" and 4 for "10.\t".
                    length += bn.bnLength;

                    number++;

                    writeLock();
                    attrs.addAttribute( BN_ATTRIBUTE_NAME, bn );
                    attrs.addAttribute( StyleConstants.LeftIndent,
                            new Float( 18f + leftIndent ) );
                    attrs.addAttribute( StyleConstants.FirstLineIndent,
                            new Float( -18f + firstIndent ) );
                    writeUnlock();
                }
            } else {
                BNInfo bn =
                        ( BNInfo ) attrs.getAttribute( BN_ATTRIBUTE_NAME );

                if ( bn != null ) {
                    super.remove( par.getStartOffset(),
                            bn.bnLength );

                    moveOffsets( par.getStartOffset(),
                            bn.bnLength );

                    writeLock();
                    attrs.removeAttribute( BN_ATTRIBUTE_NAME );
                    attrs.addAttribute( StyleConstants.LeftIndent,
                            new Float( -18f + leftIndent ) );
                    attrs.addAttribute( StyleConstants.FirstLineIndent,
                            new Float( 18f + firstIndent ) );
                    writeUnlock();

                    length -= bn.bnLength;
                }
            }
            if ( par.getEndOffset() > getLength() ) {
                break;
            }
            par = getParagraphElement( par.getEndOffset() );
            isFirst = false;
        }

        userChanges = true;
    }

    /**
     * Inserts without any marker handling, still only when enabled; BadLocationException is
     * rethrown unchecked, so callers need not declare it.
     */
    public void superInsertString( int offs, String text,
            AttributeSet a ) {
        if ( enabled ) {
            try {
                super.insertString( offs, text, a );
            } catch ( BadLocationException e ) {
                throw new RuntimeException( e );
            }
        }
    }

    /**
     * Removes without marker adjustment or renumbering, only when enabled.
     */
    public void superRemove( int offs, int len )
            throws BadLocationException {
        if ( enabled ) {
            super.remove( offs, len );
        }
    }

    /**
     * Sets attributes without the end-of-document extension done by setCharacterAttributes below.
     */
    public void superSetCharacterAttributes( int offset,
            int length, AttributeSet s, boolean replace ) {
        if ( enabled ) {
            super.setCharacterAttributes( offset, length, s,
                    replace );
        }
    }

    /**
     * Inserts text after copying attrs without the line-feed and marker keys, so the caller's set
     * is not mutated. Text containing a newline that lands in a marked paragraph is split so that
     * each new paragraph gets the next marker; other text is inserted unchanged.
     */
    public void insertString( int offs, String text,
            AttributeSet attrs ) throws BadLocationException {
        if ( !enabled ) {
            return;
        }

        SimpleAttributeSet newAttrs;
        if ( attrs != null ) {
            newAttrs = new SimpleAttributeSet( attrs );
            newAttrs.removeAttribute( LINE_FEED_ATTRIBUTE );
        } else {
            newAttrs = new SimpleAttributeSet();
        }

        newAttrs.removeAttribute( BN_ATTRIBUTE_NAME );
        BNInfo bn = getBNInfo( offs );

        // if user inserts a line break
        if ( ( bn != null ) && ( text.indexOf( '\n' ) != -1 ) ) {
            // split lines into several lines
            int offset = offs;
            StringTokenizer tokenizer =
                    new StringTokenizer( text, "\n", true );
            BNInfo nextBN = bn;
            boolean needUpdateBN = true;
            while ( tokenizer.hasMoreTokens() ) {
                String token = ( String ) tokenizer.nextToken();
                // if line break
                if ( text.equals( "\n" ) ) {
                    if ( offset > 0 ) {
                        Element par =
                                getParagraphElement( offset - 1 );
                        int parLen = par.getEndOffset() -
                                par.getStartOffset();
                        BNInfo prevBn = getBNInfo( offs );
                        // A paragraph holding only its marker and newline, e.g. "•\t\n" with
                        // length 3 = 2 + 1, ends the list: the marker text and its attribute are
                        // removed, the newline is inserted, the new paragraph's marker attribute
                        // is cleared too, and no renumbering follows.
                        if ( ( prevBn != null ) &&
                                ( prevBn.getString().length() + 1 ==
                                parLen ) ) {
                            super.remove( par.getStartOffset(),
                                    parLen - 1 );
                            writeLock();
                            ( ( MutableAttributeSet )
                                    par.getAttributes() ).removeAttribute(
                                    XMLStyledDocument.BN_ATTRIBUTE_NAME );
                            writeUnlock();
                            offset -= prevBn.getString().length();
                            needUpdateBN = false;
                            super.insertString( offset, token, newAttrs );

                            par = getParagraphElement( offset );
                            writeLock();
                            ( ( MutableAttributeSet )
                                    par.getAttributes() ).removeAttribute(
                                    XMLStyledDocument.BN_ATTRIBUTE_NAME );
                            writeUnlock();
                        } else {
                            // An ordinary Enter inserts a plain newline; updateBN below then
                            // rewrites the markers from this paragraph onward.
                            super.insertString( offset, token,
                                    newAttrs );
                        }
                    } else {
                        super.insertString( offset, token,
                                newAttrs );
                    }
                } else if ( !token.equals( "\n" ) ) {
                    super.insertString( offset, token, newAttrs );
                    offset += token.length();
                } else {
                    // Each newline is inserted together with the next marker's text; the new
                    // paragraph starts one past offset and receives that BNInfo. Example: typing
                    // "a\nb" in item "2." inserts "a", then "\n3.\t", then "b".
                    nextBN = nextBN.getNextLogicalBN();
                    // insert string with new marker
                    super.insertString( offset,
                            token + nextBN.getString(),
                            newAttrs );
                    // add marker info to paragraph
                    Element par = getParagraphElement(
                            offset + token.length() );
                    writeLock();
                    ( ( MutableAttributeSet )
                            par.getAttributes() ).addAttribute(
                            BN_ATTRIBUTE_NAME, nextBN );
                    writeUnlock();
                    offset +=
                            ( nextBN.getString() + token ).length();
                }
            }
            // Renumbers the following paragraphs so they continue after the markers just added.
            if ( needUpdateBN ) {
                updateBN( offset );
            }
        } else {
            super.insertString( offs, text, newAttrs );
        }
    }

    /**
     * When the range reaches the document end, it is widened by one to include the trailing
     * newline, so the paragraph end takes the style too. Example: in a document of length 10,
     * offset 4 and length 6 apply to 7 characters.
     */
    public void setCharacterAttributes( int offset, int length,
            AttributeSet s, boolean replace ) {
        if ( enabled ) {
            if ( offset + length == getLength() ) {
                super.setCharacterAttributes( offset, length + 1, s,
                        replace );
            } else {
                super.setCharacterAttributes( offset, length, s,
                        replace );
            }
        }
    }

    public void removeCharacterAttribute( int offset,
            int length, Object attrName ) {
        // Walks the leaves covering the range and, for each, replaces the part inside the range
        // with a copy of its attributes minus attrName. Example: leaves 0..5 and 5..12 with range
        // 3..8 are set as 3..5 and then 5..8.
        int start = offset;
        Element leaf =
                getCharacterElement( offset );

        while ( start < offset + length ) {
            SimpleAttributeSet attrs = new SimpleAttributeSet(
                    leaf.getAttributes() );
            attrs.removeAttribute( attrName );
            int end = Math.min( leaf.getEndOffset(),
                    offset + length );
            setCharacterAttributes( start,
                    end - start, attrs, true );
            start = leaf.getEndOffset();
            leaf = getCharacterElement( start );
        }
    }

    /**
     * If the sbkw or sbwl key is present, underline, foreground and bold are also removed; sbpgnm,
     * sbpgref and the line-feed marker are removed in every case.
     */
    public static void removeSystemAttributes( MutableAttributeSet attrs ) {
        if ( attrs.isDefined( "sbkw" ) || attrs.isDefined( "sbwl" ) ) {
            attrs.removeAttribute( "sbkw" );
            attrs.removeAttribute( "sbwl" );
            attrs.removeAttribute( StyleConstants.Underline );
            attrs.removeAttribute( StyleConstants.Foreground );
            attrs.removeAttribute( StyleConstants.Bold );
        }
        attrs.removeAttribute( "sbpgnm" );
        attrs.removeAttribute( "sbpgref" );
        attrs.removeAttribute( LINE_FEED_ATTRIBUTE );
    }

    /**
     * Removes character sequence from AbstractDocument
     *
     * @param offs pos to start removing
     * @param len number of symbols
     * @throws javax.swing.text.BadLocationException
     */
    public void remove( int offs, int len )
            throws BadLocationException {
        // Widens or moves the deletion so markers are never left half-deleted, deletes, then
        // renumbers from the deletion point.
        if ( !enabled ) {
            return;
        }

        Element leaf = getCharacterElement( offs );
        AttributeSet attrs = leaf.getAttributes();

        BNInfo bn = getBNInfo( offs );
        BNInfo lastBn = getBNInfo( offs + len );
        int length = len;
        int offset = offs;
        Element par;
        par = getParagraphElement( offset );
        // Deleting inside a marker widens the deletion back to the previous paragraph's newline,
        // so the paragraph joins the one before it. Example: paragraph start 10, marker length 2,
        // deleting 1 at 11 gives offset 9 and length 3, removing the newline and the whole marker.
        // The length is capped at the document length.
        if ( bn != null ) {
            if ( ( offs >= par.getStartOffset() ) &&
                    ( offs <= par.getStartOffset() + bn.bnLength ) ) {
                offset = Math.max( 0, par.getStartOffset() - 1 );

                length += ( offs - offset );
                if ( offset + length > getLength() ) {
                    length = getLength() - offset;
                }

            } else {
                // Deleting just the newline of a marked paragraph also removes the next
                // paragraph's marker, so its text joins without it. Example: a bullet marker makes
                // the deletion 3 characters.
                if ( ( offs == par.getEndOffset() - 1 ) && ( len == 1 ) ) {
                    BNInfo nextParBN = getBNInfo( offs + len );
                    if ( nextParBN != null ) {
                        length += nextParBN.bnLength;
                    }
                }
            }
        } else {
            // Deleting a blank unmarked one-character paragraph that is followed by a marked one
            // removes the character before it instead: the previous paragraph's newline.
            if ( ( lastBn != null ) && ( len == 1 ) &&
                    ( par.getEndOffset() - par.getStartOffset() == 1 ) ) {
                offset--;
            }
        }

        super.remove( offset, length );
        updateBN( offset );
    }

    /**
     * Starting at the paragraph containing offs, rewrites each marker in a run. The first
     * paragraph keeps its own BNInfo; later ones get successive values from getNextLogicalBN, so
     * they take its type and count on from its number. The run ends at the first non-blank
     * unmarked paragraph or at the last paragraph.
     */
    public void updateBN( int offs )
            throws BadLocationException {
        userChanges = false;

        Element par;
        par = getParagraphElement( offs );

        BNInfo bn = getBNInfo( par.getStartOffset() );
        BNInfo nextBN = bn;

        while ( bn != null ) {
            MutableAttributeSet attrs =
                    ( MutableAttributeSet ) par.getAttributes();
            BNInfo currentBN =
                    ( BNInfo ) attrs.getAttribute( BN_ATTRIBUTE_NAME );

            float leftIndent = StyleConstants.getLeftIndent( attrs );
            float firstIndent =
                    StyleConstants.getFirstLineIndent( attrs );

            if ( currentBN != null ) {
                // check if it's not duplicate string
                AttributeSet charAttrs =
                        par.getElement( 0 ).getAttributes();
                // Old marker text is removed only if the paragraph holds more than the marker and
                // begins with exactly the current marker string. The character lookup finds the
                // paragraph's key through the leaf's parent attributes.
                if ( ( charAttrs.getAttribute( BN_ATTRIBUTE_NAME ) != null ) &&
                        ( par.getStartOffset() + currentBN.bnLength <
                        par.getEndOffset() ) ) {
                    String startText = getText( par.getStartOffset(),
                            currentBN.bnLength );
                    if ( startText.equals( currentBN.getString() ) ) {
                        super.remove( par.getStartOffset(),
                                currentBN.bnLength );
                    }
                }

                // The indent is taken back here and added again below, so a paragraph that was
                // already marked keeps the same indent.
                writeLock();
                attrs.removeAttribute( BN_ATTRIBUTE_NAME );
                attrs.addAttribute( StyleConstants.LeftIndent,
                        new Float( -18f + leftIndent ) );
                leftIndent -= 18f;
                attrs.addAttribute( StyleConstants.FirstLineIndent,
                        new Float( 18f + firstIndent ) );
                firstIndent += 18f;
                writeUnlock();
            }

            MutableAttributeSet startAttrs =
                    new SimpleAttributeSet( par.getElement( 0 ).getAttributes() );

            writeLock();
            attrs.addAttribute( BN_ATTRIBUTE_NAME, nextBN );
            attrs.addAttribute( StyleConstants.LeftIndent,
                    new Float( 18f + leftIndent ) );
            attrs.addAttribute( StyleConstants.FirstLineIndent,
                    new Float( -18f + firstIndent ) );
            removeSystemAttributes( startAttrs );
            writeUnlock();

            // Inserts the new marker text, e.g. "4.\t" where "3.\t" was just removed.
            super.insertString( par.getStartOffset(),
                    nextBN.getString(),
                    startAttrs );

            if ( par.getEndOffset() > getLength() ) {
                break;
            }
            nextBN = nextBN.getNextLogicalBN();
            int parEnd = par.getEndOffset();
            par = getParagraphElement( parEnd );
            // Blank unmarked lines are skipped without ending the run, so numbering continues
            // across them.
            while ( isEmptyParagraph( par ) &&
                    ( par.getEndOffset() <= getLength() ) ) {
                parEnd = par.getEndOffset();
                par = getParagraphElement( parEnd );
            }
            bn = getBNInfo( par.getStartOffset() );
        }
        userChanges = true;
    }

    /**
     * True only for an unmarked paragraph whose whole text is one newline; a failed text read is
     * printed and counts as not empty.
     */
    private boolean isEmptyParagraph( Element par ) {
        try {
            return ( getBNInfo( par.getStartOffset() ) == null ) &&
                    getText( par.getStartOffset(),
                    par.getEndOffset() -
                    par.getStartOffset() ).equals( "\n" );
        } catch ( BadLocationException ex ) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the marker of the paragraph containing offset, or null when it has none.
     */
    public BNInfo getBNInfo( int offset ) {
        Element par = getParagraphElement( offset );
        AttributeSet attrs = par.getAttributes();

        return ( BNInfo ) attrs.getAttribute( BN_ATTRIBUTE_NAME );
    }

    public int getChangedStartOffset() {
        return changedStartOffset;
    }

    public int getChangedEndOffset() {
        return changedEndOffset;
    }

    /**
     * Fires a content-free change event so listeners re-lay out the range; the fireChangedUpdate
     * override also sets isChanged.
     */
    public void refresh( int offset, int len ) {
        fireChangedUpdate( getRefreshEvent( offset, len ) );
    }

    /**
     * @param offset start of the range
     * @param len length of the range
     * @return DocumentEvent instance which can be applied to simulate document update of specified range
     */
    public AbstractDocument.DefaultDocumentEvent getRefreshEvent(
            int offset, int len ) {
        // A CHANGE event with an empty element edit on the root: nothing is removed or added.
        // end() closes the compound edit before it is returned.
        AbstractDocument.DefaultDocumentEvent changes =
                new AbstractDocument.DefaultDocumentEvent( offset, len,
                DocumentEvent.EventType.CHANGE );
        Element root = this.getDefaultRootElement();
        Element[] removed = new Element[ 0 ];
        Element[] added = new Element[ 0 ];
        changes.addEdit( new AbstractDocument.ElementEdit( root, 0,
                removed, added ) );
        changes.end();
        return changes;
    }

    /**
     * Inserts a carriage return carrying the leaf's attributes, with the line-feed flag set true,
     * or negated if the leaf already has one. It calls the superclass directly, so neither enabled
     * nor the marker handling applies.
     */
    public void insertLineBreak( int pos ) throws BadLocationException {
        Element leaf = getCharacterElement( pos );
        MutableAttributeSet attr = new SimpleAttributeSet( leaf.getAttributes() );

        if ( attr.isDefined( LINE_FEED_ATTRIBUTE ) ) {
            Boolean feed = ( Boolean ) attr.getAttribute( LINE_FEED_ATTRIBUTE );
            attr.addAttribute( LINE_FEED_ATTRIBUTE, !feed.booleanValue() );
        } else {
            attr.addAttribute( LINE_FEED_ATTRIBUTE, true );
        }

        super.insertString( pos, "\r", attr );
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged( boolean isChanged ) {
        this.isChanged =  isChanged;
    }

    /**
     * Notifies listeners, then records that the document changed.
     */
    protected void fireChangedUpdate( javax.swing.event.DocumentEvent e ) {
        super.fireChangedUpdate( e );
        setChanged( true );
    }

    /**
     * Notifies listeners, then records that the document changed.
     */
    protected void fireRemoveUpdate( javax.swing.event.DocumentEvent chng ) {
        super.fireRemoveUpdate( chng );
        setChanged( true );
    }

    /**
     * Describes one paragraph marker. bnLength caches the length of getString() and must be
     * recomputed whenever bnNumber or bnType changes.
     */
    public static class BNInfo {
        public int bnLength;
        public int bnType = TYPE_BULLET;
        public int bnNumber = 1;

        public BNInfo( int type ) {
            this( type, 1 );
        }

        public BNInfo( int type, int number ) {
            bnType = type;
            bnNumber = number;
            bnLength = getString().length();
        }

        /**
         * Bullets render as a two-character bullet and tab; numbers render as the number, a period
         * and a tab, e.g. 12 becomes "12.\t" with length 4.
         */
        public String getString() {
            if ( bnType == TYPE_BULLET ) {
                return "\u2022\t";
            }
            return Integer.toString( bnNumber ) + ".\t";
        }

        /**
         * Returns a new object each time, so paragraphs never share one BNInfo: numbering adds 1
         * and a bullet stays a bullet.
         */
        public BNInfo getNextLogicalBN() {
            BNInfo result;
            if ( bnType == TYPE_NUMBERING ) {
                result = new BNInfo( bnType, bnNumber + 1 );
            } else {
                result = new BNInfo( bnType );
            }
            return result;
        }
    }

    /**
     * While a refresh is in progress, insert events are neither delivered nor counted as changes.
     */
    protected void fireInsertUpdate( javax.swing.event.DocumentEvent e ) {
        if ( !isRefresh ) {
            super.fireInsertUpdate( e );
            setChanged( true );
        }
    }

    /**
     * Builds an INSERT event for the whole document that reports the root's first child replaced
     * by all of its children. It is handed straight to each listener's insertUpdate, bypassing
     * fireInsertUpdate, so isRefresh does not block it and isChanged is not set.
     */
    public void fireRefresh() {
        int length = getLength();
        Element root = getDefaultRootElement();

        Element[] removed = new Element[ 1 ];
        removed[ 0 ] = root.getElement( 0 );

        int count = root.getElementCount();
        Element[] added = new Element[ count ];

        for ( int i = 0; i < count; i++ ) {
            added[ i ] = root.getElement( i );
        }

        DefaultDocumentEvent evnt = new DefaultDocumentEvent(
                0, length, DocumentEvent.EventType.INSERT );

        ElementEdit edit = new ElementEdit(
                root, 0, removed, added );

        evnt.addEdit( edit );
        evnt.end();

        DocumentListener[] array = getDocumentListeners();
        for ( int i = 0; i < array.length; i++ ) {
            array[ i ].insertUpdate( evnt );
        }
    }

    /**
     * Sets isRefresh, which fireInsertUpdate checks.
     */
    public void setDocumentRefresh( boolean refresh ) {
        isRefresh = refresh;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Switches the gating that the insert, remove and attribute overrides check.
     */
    public void setEnabled( boolean enabled ) {
        this.enabled = enabled;
    }


}
