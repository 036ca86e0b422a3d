/*
 * Builds a book model from the callbacks of a SAX-style XML import. create makes a bare object for
 * each element name, map fills that object's properties from child element text keyed by tag name,
 * and attach hangs the finished object on its parent. Some references point at objects that may
 * appear later in the document: text thingy link parents and study links. These are recorded in
 * maps during mapping and resolved afterwards by relinkTextThingies and relinkStudyLinks, and
 * reset empties those maps between imports. The book created from the "book" element is kept in a
 * field that later creates and maps read, so it must come first. Its metadata comes from a
 * supplied map or from a DAO lookup.
 */
package sb.exim;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.ClassValidator;
import org.hibernate.validator.InvalidValue;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sb.dao.DaoManager;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.BookletType;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Keyword;
import sb.model.LineStyle;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.model.ObjectPermission;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.PageType;
import sb.model.RepeatType;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyMetadata;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;

public class ImportMapperImpl implements ImportMapper
{
	/**
	 * Prefix for the messages create and the map overloads throw when they meet a tag name they do
	 * not recognize.
	 */
	private static final String UNKNOWN_KEY = "Unknown Key: ";
	/**
	 * Element names that isModelObject accepts, filled once in the constructor through the
	 * overridable initModelClassNames.
	 */
	protected final Collection<String> modelClassNames;
	/**
	 * Set by create on the "book" element and read by later steps: the booklet constructor,
	 * keywords, weblinks, idea removal, motif copying and error messages. It must be non-null
	 * before any of those elements are handled.
	 */
	protected Selnovik selnovik;
	final ClassValidator<ThingyMetadata> thingyMetadataValidator = new ClassValidator<ThingyMetadata>(ThingyMetadata.class);
	/**
	 * Thingies keyed by their page item code, filled by registerThingy during create and read for
	 * group membership and text link parents.
	 */
	protected Map<String, Thingy> thingiesByCode = new HashMap<String, Thingy>();
	/**
	 * Keyed by the text thingy itself, with its link parent's code as the value. The parent may
	 * not exist yet when the child is mapped, so relinkTextThingies resolves these entries later.
	 */
	protected Map<Thingy, String> thingyParentCodesByCode = new HashMap<Thingy, String>();
	/**
	 * Maps a thingy or idea to the code of the page item it study-links to; relinkStudyLinks
	 * consumes it.
	 */
	protected Map<PageItem, String> studyLinkCodesByPageItem = new HashMap<PageItem, String>();
	/**
	 * Each thingy's data_hashvalue text, handed out through getHashValuesByThingy.
	 */
	protected Map<Thingy, String> hashValuesByThingy = new HashMap<Thingy, String>();
	/**
	 * When this is null, createBook looks metadata up through the DAO; otherwise it reads this map
	 * by book code.
	 */
	private Map<String, BookMetadata> backingMetadata;

	public ImportMapperImpl()
	{
		// With no backing map, book metadata will be fetched through the DAO.
		this(null);
	}

	public ImportMapperImpl(Map<String, BookMetadata> backingMetadata)
	{
		this.backingMetadata = backingMetadata;
		// A subclass can change which element names count as model objects by overriding
		// initModelClassNames.
		modelClassNames = initModelClassNames();
	}

	/**
	 * Call this after the whole document has been parsed, because a parent may appear after its
	 * child. Each entry sets both directions of the link. Example: if T2 was mapped with
	 * link_parent_code "T1", T2's link parent becomes T1 and T1's link child becomes T2.
	 */
	public void relinkTextThingies()
	{
		for (Thingy thingy : thingyParentCodesByCode.keySet())
		{
			// Only map(TextThingy, ...) puts entries into this map, so every key is a TextThingy;
			// the parent looked up by code is cast the same way.
			TextThingy textThingy = (TextThingy) thingy;
			String parentId = thingyParentCodesByCode.get(textThingy);
			TextThingy parentThingy = (TextThingy) thingiesByCode.get(parentId);
			textThingy.setLinkParent(parentThingy);
			parentThingy.setLinkChild(textThingy);
		}
	}

	/**
	 * For each page item that carries a study link code, scans the keys of the same map for the
	 * item whose page item code equals that code. So a target is found only among items that
	 * themselves have a study link code.
	 */
	public void relinkStudyLinks()
	{
		for (PageItem pageItem : studyLinkCodesByPageItem.keySet())
		{
			String studyLinkCode = studyLinkCodesByPageItem.get(pageItem);
			for (PageItem linkedPageItem : studyLinkCodesByPageItem.keySet())
			{
				if (linkedPageItem.getPageItemCode().equals(studyLinkCode))
				{
					pageItem.setStudyLink(linkedPageItem);
					// The first match in the map's iteration order wins; later items with the same
					// code are not considered.
					break;
				}
			}
		}
	}

	/**
	 * Protected so a subclass can add element names; matching in isModelObject is exact and
	 * case-sensitive.
	 */
	protected List<String> initModelClassNames()
	{
		List<String> ret = new ArrayList<String>();
		ret.add("book");
		ret.add("booklet");
		ret.add("thingy_data");
		ret.add("thingy");
		ret.add("thingy_metadata");
		ret.add("page");
		ret.add("thingy_repeat_pattern");
		ret.add("keyword");
		ret.add("weblink");
		ret.add("idea");
		return ret;
	}

	/**
	 * Empties the per-import lookup maps so one mapper can be reused; selnovik and the backing
	 * metadata are left as they are.
	 */
	public void reset()
	{
		thingiesByCode.clear();
		thingyParentCodesByCode.clear();
		studyLinkCodesByPageItem.clear();
		hashValuesByThingy.clear();
	}

	/**
	 * True only for names in modelClassNames; "Book" and "book" differ.
	 */
	public boolean isModelObject(String name)
	{
		return modelClassNames.contains(name);
	}

	/**
	 * A later thingy with the same code replaces the earlier entry in the lookup map.
	 */
	public void registerThingy(String thingyCode, Thingy thingy, String pageId)
	{
		thingiesByCode.put(thingyCode, thingy);
	}

	public Selnovik getBook()
	{
		return selnovik;
	}

	public Map<Thingy, String> getHashValuesByThingy()
	{
		return hashValuesByThingy;
	}

	public Thingy getThingyById(String id)
	{
		return thingiesByCode.get(id);
	}

	//attach the child to its parent
	public void attach(String name, Object current, Object parent)
	{
		// Dispatches on the element name, and each cast assumes the document nests elements as
		// expected: booklet under book, page under booklet, and so on. Names with no branch, such
		// as "book", which has no parent, are not attached at all.
		if (name.equals("booklet"))
		{
			Booklet booklet = (Booklet) current;
			// The booklet's type decides whether it becomes the book's main content or its study
			// guide; any other type aborts with IllegalArgumentException.
			if (booklet.getType() == BookletType.BOOK)
				((Selnovik) parent).setContent((Booklet) current);
			else if (booklet.getType() == BookletType.SG)
				((Selnovik) parent).setStudyGuide((Booklet) current);
			else
				throw new IllegalArgumentException("invalid booklet type: " + booklet.getType());
		}
		else if (name.equals("thingy_repeat_pattern"))
		{
			((Booklet) parent).addRepeatPattern((ThingyRepeatPattern) current);
		}
		else if (name.equals("thingy"))
		{
			// Under a repeat pattern the thingy is set as that pattern's single thingy; on a page
			// it is added. Under any other parent it is left unattached.
			if (parent instanceof ThingyRepeatPattern)
				((ThingyRepeatPattern) parent).setThingy((Thingy) current);
			else if (parent instanceof Page)
				((Page) parent).addThingy((Thingy) current);
		}
		else if (name.equals("page"))
		{
			((Booklet) parent).addPage((Page) current, false);
		}
		else if (name.equals("idea"))
		{
			((Page) parent).addIdea((Idea) current);
		}
		else if (name.equals("thingy_metadata"))
		{
			((Thingy) parent).setThingyMetadata((ThingyMetadata) current);
		}
		else if (name.equals("keyword"))
		{
			((Selnovik) parent).addKeyword((Keyword) current);
		}
		else if (name.equals("weblink"))
		{
			((Selnovik) parent).addWeblink((Weblink) current);
		}
	}

	//create the new pojo
	public Object create(String qName, Attributes attrs) throws SAXException
	{
		//here we create the bare object
		if (qName.equals("book"))
		{
			// Kept in a field because booklets, keywords, weblinks and ideas created later need
			// the book.
			selnovik = createBook(attrs);
			return selnovik;
		}
		else if (qName.equals("booklet"))
		{
			// booklet_type must exactly match the name of a BookletType constant, or valueOf
			// throws IllegalArgumentException.
			return new Booklet(selnovik, BookletType.valueOf(attrs.getValue("booklet_type")));
		}
		else if (qName.equals("thingy"))
		{
			String type = attrs.getValue("type");
			String thingyCode = attrs.getValue("thingy_code");
			Thingy thingy;
			// The type attribute picks the concrete subclass; an unrecognized type aborts the
			// import with ImportException.
			if (type.equals("text_thingy"))
				thingy = new TextThingy(thingyCode);
			else if (type.equals("media_thingy"))
				thingy = new MediaThingy(thingyCode);
			else if (type.equals("graphics_thingy"))
				thingy = new GraphicsThingy(thingyCode);
			else if (type.equals("image_thingy"))
				thingy = new ImageThingy(thingyCode);
			else if (type.equals("group_thingy"))
				thingy = new GroupThingy(thingyCode);
			else
				throw new ImportException("Unknown thingy type: " + type);
			// Registered under the code the new thingy reports, so later group_thingy_code and
			// link parent references can find it by that code.
			registerThingy(thingy.getPageItemCode(), thingy, attrs.getValue("page_code"));
			return thingy;
		}
		else if (qName.equals("thingy_metadata"))
		{
			return createThingyMetadata(attrs);
		}
		else if (qName.equals("page"))
		{
			String pageCode = attrs.getValue("page_code");
			PageType pageType = PageType.getByName(attrs.getValue("page_type_name"));
			// A page number that is not numeric makes Integer.valueOf throw NumberFormatException.
			int pageNumber = Integer.valueOf(attrs.getValue("page_number"));
			return new Page(pageCode, pageType, pageNumber);
		}
		else if (qName.equals("thingy_repeat_pattern"))
		{
			return createRepeatPattern(attrs);
		}
		else if (qName.equals("keyword"))
		{
			return createKeyword(attrs);
		}
		else if (qName.equals("weblink"))
		{
			return createWeblink(attrs);
		}
		else if (qName.equals("idea"))
		{
			// selnovik must already be set here, because the book's content booklet is read before
			// createIdea runs.
			return createIdea(attrs, selnovik.getContent());
		}
		else
		{
			// Any element name without a branch aborts the import.
			throw new ImportException(UNKNOWN_KEY + qName);
		}
	}

	protected Weblink createWeblink(Attributes attrs)
	{
		// The weblink is bound to the current book and takes only its name from attributes; its
		// other fields arrive through map.
		return new Weblink(selnovik, attrs.getValue("name"));
	}

	protected Keyword createKeyword(Attributes attrs)
	{
		return new Keyword(selnovik, attrs.getValue("name"));
	}

	//map the simple properties to the pojo's
	public Object map(Object object, String qName, String value)
	{
		//here we map the property values 
		if (object instanceof Selnovik)
		{
			// Dispatches on the runtime type, and the cast makes the compiler pick the typed
			// overload. Each Thingy subclass has its own branch, so an object that matches none of
			// them, including a plain Thingy, ends in "No mapping".
			map((Selnovik) object, qName, value);
		}
		else if (object instanceof TextThingy)
		{
			map((TextThingy) object, qName, value);
		}
		else if (object instanceof MediaThingy)
		{
			map((MediaThingy) object, qName, value);
		}
		else if (object instanceof GraphicsThingy)
		{
			map((GraphicsThingy) object, qName, value);
		}
		else if (object instanceof ImageThingy)
		{
			map((ImageThingy) object, qName, value);
		}
		else if (object instanceof GroupThingy)
		{
			map((GroupThingy) object, qName, value);
		}
		else if (object instanceof ThingyMetadata)
		{
			map((ThingyMetadata) object, qName, value);
		}
		else if (object instanceof Weblink)
		{
			// The Weblink and Keyword overloads return the object they were given, so this
			// reassignment keeps the same object.
			object = map((Weblink) object, qName, value);
		}
		else if (object instanceof Keyword)
		{
			object = map((Keyword) object, qName, value);
		}
		else if (object instanceof Idea)
		{
			map((Idea) object, qName, value);
		}
		else if (object instanceof Booklet)
		{
			map((Booklet) object, qName, value);
		}
		else if (object instanceof Page)
		{
			map((Page) object, qName, value);
		}
		else if (object instanceof ThingyRepeatPattern)
		{
			ThingyRepeatPattern thingyRepeatPattern = (ThingyRepeatPattern) object;
			map(thingyRepeatPattern, qName, value);
		}
		else
			throw new ImportException("No mapping for " + object.getClass());
		return object;
	}

	public void map(Selnovik targetSelnovik, String key, String value)
	{
		if (key.equals("usage_permission_key"))
		{
			//ignored for books
		}
		else if (key.equals("scale_printing"))
		{
			// Flags are true only for exactly "Y"; "y", "N", an empty string or untrimmed " Y" all
			// give false.
			targetSelnovik.setScalePrinting(value.equals("Y"));
		}
		else if (key.equals("restrict_setup"))
		{
			targetSelnovik.setRestrictSetup(value.equals("Y"));
		}
		else if (key.equals("default_font"))
		{
			targetSelnovik.setDefaultFont(value);
		}
		else if (key.equals("owner_user_code"))
		{
			targetSelnovik.setDefaultFont(value);
		}
		else
			throw new ImportException(UNKNOWN_KEY + key);
	}

	protected String getExceptionInfo(String key, String value)
	{
		StringBuffer msg = new StringBuffer();
		// Builds text such as "Book Id: B1 Key: xValue: 5 Error: Unknown Key", and reads selnovik,
		// so the book must be set.
		msg.append("Book Id: ").append(selnovik.getBookCode());
		msg.append(" Key: ").append(key).append("Value: ").append(value);
		msg.append(" Error: Unknown Key");
		return msg.toString();
	}

	public Weblink map(Weblink weblink, String key, String value)
	{
		// Trimmed so whitespace around the XML text is not stored. Unlike several thingy mappings
		// below, every key here gets the trimmed value.
		String trimmedValue = value.trim();
		if (key.equals("url"))
		{
			weblink.setUrl(trimmedValue);
		}
		else if (key.equals("book_page_numbers"))
		{
			weblink.setBookPageNumbers(trimmedValue);
		}
		else if (key.equals("studyguide_page_numbers"))
		{
			weblink.setStudyguidePageNumbers(trimmedValue);
		}
		else if (key.equals("text"))
		{
			weblink.setText(trimmedValue);
		}
		else if (key.equals("description"))
		{
			weblink.setDescription(trimmedValue);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + key);
		}

		return weblink;
	}

	public Keyword map(Keyword keyword, String key, String value)
	{
		String trimmedValue = value.trim();
		if (key.equals("identify_all_occurrences"))
		{
			keyword.setIdentifyAllOccurrences(trimmedValue.equals("Y"));
		}
		else if (key.equals("book_page_numbers"))
		{
			keyword.setBookPageNumbers(trimmedValue);
		}
		else if (key.equals("studyguide_page_numbers"))
		{
			keyword.setStudyguidePageNumbers(trimmedValue);
		}
		else if (key.equals("text"))
		{
			keyword.setText(trimmedValue);
		}
		else if (key.equals("description"))
		{
			keyword.setDescription(trimmedValue);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + key);
		}

		return keyword;
	}

	public Idea map(Idea idea, String key, String value)
	{
		String trimmedValue = value.trim();
		if (key.equals("show_in_toc"))
		{
			idea.setShowInToc(trimmedValue.equals("Y"));
		}
		else if (key.equals("anchored"))
		{
			idea.setAnchored(trimmedValue.equals("Y"));
		}
		else if (key.equals("y"))
		{
			//a negative y removes the idea from the first content page
			if (Float.parseFloat(trimmedValue) < 0)
			{
				// Returns before setY, so a removed idea keeps its default y. Example: "-1"
				// removes the idea from the first content page, while "12.5" sets y to 12.5. This
				// needs the content booklet to already have a first content page.
				selnovik.getContent().getFirstContentTypePage().removeIdea(idea);
				return idea;
			}
			else
				idea.setY(Float.parseFloat(trimmedValue));
		}
		else if (key.equals("parent_idea_code"))
		{
			// Replaces the idea's own code, which createIdea stored as its prime page item code.
			idea.setPrimePageItemCode(trimmedValue);
		}
		else if (key.equals("title"))
		{
			idea.setName(trimmedValue);
		}
		else if (key.equals("description"))
		{
			idea.setDescription(trimmedValue);
		}
		else if (key.equals("study_link_code"))
		{
			// Left as a code until relinkStudyLinks runs.
			studyLinkCodesByPageItem.put(idea, trimmedValue);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + key);
		}
		return idea;
	}

	public void map(Booklet booklet, String key, String value)
	{
		String trimmedValue = value.trim();
		if (key.equals("top_margin"))
		{
			// Margins are parsed as floats; non-numeric text throws NumberFormatException.
			booklet.setTopMargin(Float.parseFloat(trimmedValue));
		}
		else if (key.equals("outside_margin"))
		{
			booklet.setOutsideMargin(Float.parseFloat(trimmedValue));
		}
		else if (key.equals("bottom_margin"))
		{
			booklet.setBottomMargin(Float.parseFloat(trimmedValue));
		}
		else if (key.equals("inside_margin"))
		{
			booklet.setInsideMargin(Float.parseFloat(trimmedValue));
		}
		else if (key.equals("enable_common_margin"))
		{
			booklet.setEnableCommonMargin(trimmedValue.equals("Y"));
		}
		else if (key.equals("include_toc"))
		{
			booklet.setIncludeToc(trimmedValue.equals("Y"));
		}
		else if (key.equals("include_glossary_page"))
		{
			booklet.setIncludeGlossaryPage(trimmedValue.equals("Y"));
		}
		else if (key.equals("include_appendix_page"))
		{
			booklet.setIncludeAppendixPage(trimmedValue.equals("Y"));
		}
		else if (key.equals("page_auto_inserted"))
		{
			booklet.setPageAutoInserted(trimmedValue.equals("Y"));
		}
		else if (key.equals("metric"))
		{
			booklet.setMetric(trimmedValue.equals("Y"));
		}
		else if (key.equals("motif"))
		{
			booklet.setMotif(trimmedValue);
			// The motif is copied to the study guide only if the book already has one when this
			// key is mapped.
			if (selnovik.getStudyGuide() != null)
				selnovik.getStudyGuide().setMotif(trimmedValue);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + key);
		}
	}

	public MediaThingy map(MediaThingy mediaThingy, String key, String value)
	{
		if (key.equals("mime_type"))
		{
			// These values are used untrimmed. Any key not handled here falls back to the shared
			// Thingy mapping, and the cast back holds because map(Thingy, ...) returns the object
			// it was given.
			mediaThingy.setMimeType(MimeType.get(value));
		}
		else if (key.equals("media_type"))
		{
			mediaThingy.setMediaType(Integer.parseInt(value));
		}
		else
			return (MediaThingy) map((Thingy) mediaThingy, key, value);
		return mediaThingy;
	}

	public ImageThingy map(ImageThingy imageThingy, String key, String value)
	{
		if (key.equals("preserve_aspect_ratio"))
		{
			// As elsewhere, only exactly "Y" sets true.
			imageThingy.setPreserveAspectRatio(value.equals("Y"));
		}
		else
			return (ImageThingy) map((Thingy) imageThingy, key, value);
		return imageThingy;
	}

	public GraphicsThingy map(GraphicsThingy graphicsThingy, String key, String value)
	{
		if (key.equals("line_direction"))
		{
			// Both keys are parsed as ints; other keys go to the shared Thingy mapping.
			graphicsThingy.setLineDirection(Integer.parseInt(value));
		}
		else if (key.equals("graphic_type"))
		{
			graphicsThingy.setGraphicType(Integer.parseInt(value));
		}
		else
			return (GraphicsThingy) map((Thingy) graphicsThingy, key, value);
		return graphicsThingy;
	}

	public GroupThingy map(GroupThingy groupThingy, String key, String value)
	{
		//NOTE that the mapping of which thingy belongs to which group is handled by map(thingy, key, value)
		return (GroupThingy) map((Thingy) groupThingy, key, value);
	}

	public TextThingy map(TextThingy textThingy, String key, String value)
	{
		if (key.equals("start_offset"))
		{
			// Offsets are parsed as ints without trimming, so surrounding whitespace makes
			// parseInt throw.
			textThingy.setStartOffset(Integer.parseInt(value));
		}
		else if (key.equals("end_offset"))
		{
			textThingy.setEndOffset(Integer.parseInt(value));
		}
		else if (key.equals("link_parent_code"))
		{
			//hmm, we don't really know the parent yet, 
			//but we fill in the blanks later on
			thingyParentCodesByCode.put(textThingy, value);
		}
		else
			return (TextThingy) map((Thingy) textThingy, key, value);
		return textThingy;
	}

	//TODO: use list of expected tags (maybe Thingy instance) 
	//in order to choose which tags trigger an exception.
	public Thingy map(Thingy thingy, String key, String value)
	{
		// Shared by all thingy subtypes. An unknown key throws with the book code in the message,
		// which reads selnovik and its book metadata.
		if (key.equals("x"))
		{
			thingy.setX(Float.parseFloat(value));
		}
		else if (key.equals("y"))
		{
			thingy.setY(Float.parseFloat(value));
		}
		else if (key.equals("z"))
		{
			thingy.setZ(Integer.parseInt(value));
		}
		else if (key.equals("width"))
		{
			thingy.setWidth(Float.parseFloat(value));
		}
		else if (key.equals("height"))
		{
			thingy.setHeight(Float.parseFloat(value));
		}
		else if (key.equals("usage_permission_key"))
		{
			// The stored integer is converted to an ObjectPermission through its legacy value.
			thingy.setUsagePermission(ObjectPermission.getByLegacyValue(Integer.parseInt(value)));
		}
		else if (key.equals("owner_hash_id"))
		{
			thingy.setOwnerHashCode(value);
		}
		else if (key.equals("owner_user_code"))
		{
			thingy.setOwnerUserCode(value);
		}
		else if (key.equals("line_style"))
		{
			thingy.setLineStyle(LineStyle.getByName(value));
		}
		else if (key.equals("foreground_color"))
		{
			// The literal text "null" clears the color. Anything else goes through Color.decode,
			// which accepts decimal, "0x" or "#" hex and leading-zero octal, so "#FF0000" gives
			// red; unparsable text throws NumberFormatException.
			thingy.setForegroundColor(value.equals("null") ? null : Color.decode(value));
		}
		else if (key.equals("background_color"))
		{
			thingy.setBackgroundColor(value.equals("null") ? null : Color.decode(value));
		}
		else if (key.equals("parent_thingy_code"))
		{
			//note, this can be a text thingy as well, as their 
			//hierarchy is only for text linking, and they have 
			//a separate identifying mechanism for that
			thingy.setPrimePageItemCode(value);
		}
		else if (key.equals("object_name"))
		{
			thingy.setName(value);
		}
		else if (key.equals("description"))
		{
			thingy.setDescription(value);
		}
		else if (key.equals("notes"))
		{
			thingy.setNotes(value);
		}
		else if (key.equals("group_thingy_code"))
		{
			// The group must have been created earlier in the document, since only codes
			// registered so far can be found. Example: group G1 is created first, then a thingy
			// with group_thingy_code "G1" is added to G1's members.
			GroupThingy groupParent = (GroupThingy) getThingyById(value);
			groupParent.addGroupMember(thingy);
		}
		else if (key.equals("data_hashvalue"))
		{
			// Stored for callers to read through getHashValuesByThingy.
			hashValuesByThingy.put(thingy, value);
		}
		else if (key.equals("study_link_code"))
		{
			studyLinkCodesByPageItem.put(thingy, value);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + key + " Book Id: " + selnovik.getBookMetadata().getBookCode());
		}
		return thingy;
	}

	public void map(Page page, String key, String value)
	{
		// Pages have no mappable properties, so any property element under a page aborts the
		// import.
		throw new ImportException(UNKNOWN_KEY + key);
	}

	public void map(ThingyMetadata thingyMetadata, String qName, String bufferStr)
	{
		if (qName.equals("copyright_address"))
		{
			thingyMetadata.setCopyrightAddress(bufferStr);
		}
		else if (qName.equals("copyright_email"))
		{
			thingyMetadata.setCopyrightEmail(bufferStr);
			//this enforces our rule against invalid email address
			InvalidValue[] badValues = thingyMetadataValidator.getInvalidValues(thingyMetadata);
			for (InvalidValue badValue : badValues)
			{
				if (badValue.getPropertyName().equals("copyrightEmail"))
					thingyMetadata.setCopyrightEmail(null);
			}
		}
		else if (qName.equals("copyright_url"))
		{
			thingyMetadata.setCopyrightUrl(bufferStr);
		}
		else if (qName.equals("first_publish_year"))
		{
			// Trimmed and cut to at most 20 characters: "  1999 " becomes "1999", and a
			// 25-character string keeps its first 20.
			String trimmed = bufferStr.trim().substring(0, Math.min(20, bufferStr.trim().length()));
			thingyMetadata.setCopyrightYear(trimmed);
		}
		else if (qName.equals("description_of_work"))
		{
			thingyMetadata.setDescriptionOfWork(bufferStr);
		}
		else if (qName.equals("copyright_holder"))
		{
			thingyMetadata.setCopyrightHolder(bufferStr);
		}
		else
		{
			throw new ImportException(UNKNOWN_KEY + qName);
		}
	}

	public void map(ThingyRepeatPattern thingyRepeatPattern, String key, String value)
	{
		if (key.equals("repeat_start"))
		{
			thingyRepeatPattern.setRepeatStart(Integer.parseInt(value));
		}
		else if (key.equals("repeat_end"))
		{
			thingyRepeatPattern.setRepeatEnd(Integer.parseInt(value));
		}
		else if (key.equals("even_odd_both"))
		{
			// even_odd_both must exactly match a RepeatType constant name, or valueOf throws
			// IllegalArgumentException.
			thingyRepeatPattern.setRepeatType(RepeatType.valueOf(value));
		}
		else
			throw new ImportException(UNKNOWN_KEY + key);
	}

	//a new idea is its own prime page item
	protected Idea createIdea(Attributes attrs, Booklet content)
	{
		Idea ret = new Idea(attrs.getValue("idea_code"));
		// Example: idea_code "I7" gives an idea whose prime page item code is "I7" until a
		// parent_idea_code key replaces it.
		ret.setPrimePageItemCode(ret.getPageItemCode());
		return ret;
	}

	protected ThingyRepeatPattern createRepeatPattern(Attributes attrs)
	{
		// No attributes are read; start, end and repeat type arrive through map.
		return new ThingyRepeatPattern();
	}

	protected ThingyMetadata createThingyMetadata(Attributes attrs)
	{
		return new ThingyMetadata();
	}

	protected Selnovik createBook(Attributes attrs)
	{
		// The attribute name comes from getBookCodeLabel, so a subclass can read the code under a
		// different name.
		String bookCode = attrs.getValue(getBookCodeLabel());

		BookMetadata bookMetadata;
		if (backingMetadata == null)
		{
			// With no backing map, the DAO is asked by code. With a backing map, whatever it holds
			// for the code is used, which is null when the code is absent.
			bookMetadata = DaoManager.getBookMetadataDao().findByBookCode(bookCode);
		}
		else
		{
			bookMetadata = backingMetadata.get(bookCode);
		}
		return new Selnovik(bookMetadata);
	}

	protected String getBookCodeLabel()
	{
		return "book_code";
	}

	public Map<String, Thingy> getThingiesByCode()
	{
		// Returns the live field, so changes by the caller affect later lookups and relinking.
		return thingiesByCode;
	}

	public void setBackingMetadata(Map<String, BookMetadata> bookMetadataMap)
	{
		backingMetadata = bookMetadataMap;
	}

	public Map<String, BookMetadata> getBackingMetadata()
	{
		return backingMetadata;
	}
}
