/*
 * Maps the elements of an import file to model objects, overriding the create and map hooks of
 * ImportMapper9 for element and attribute names that differ there. A content object starts as a
 * placeholder; once its data_type_id or identifier arrives, a new object is built and swapped into
 * the thingies-by-code registry. Pages, ideas and thingies are indexed by the integer keys the
 * file uses, so later elements can refer to them by key. A thingy's page_key is only recorded at
 * first, and the thingy is added to the page when registerSefPageByKey runs for that key.
 */
package sb.exim;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import sb.biz.UnimplementedException;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.Keyword;
import sb.model.Layout;
import sb.model.MediaThingy;
import sb.model.MimeType;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;
import sb.util.IdGen;
import sb.util.bundle.LocaleBundle;

public class ImportMapper8 extends ImportMapper9 {

	/**
	 * Read when a thingy's owner_key is mapped; a key missing here gives the thingy a null owner
	 * code.
	 */
	protected Map<Integer, String> ownerHashIdsByKey = new HashMap<Integer, String>();
	/**
	 * Filled by a thingy's page_key and scanned by getThingiesForPageKey when the matching page is
	 * registered.
	 */
	protected Map<String, Integer> thingyPageKeyByThingyId = new HashMap<String, Integer>();
	/** Page by Key */
	protected Map<Integer, Page> pagesByKey = new HashMap<Integer, Page>();
	/** Idea by Key */
	private Map<Integer, Idea> ideasByKey = new HashMap<Integer, Idea>();
	/** Thingy Id by Key */
	protected Map<Integer, String> thingyIdsByKey = new HashMap<Integer, String>();

	@Override
	public void reset() {
		// The parent state is cleared first, then the key indexes of this mapper.
		super.reset();

		thingyPageKeyByThingyId.clear();
		pagesByKey.clear();
		ideasByKey.clear();
		thingyIdsByKey.clear();
	}

	@Override
	public Object map(Object currentObject, String qName, String value) {
		// A Selnovik is updated in place, and the mapper's own selnovik field is returned rather
		// than the argument.
		if (currentObject instanceof Selnovik) {
			this.map((Selnovik) currentObject, qName, value);
			return selnovik;
		} else if (currentObject instanceof Thingy) {
			return this.map((Thingy) currentObject, qName, value);
		} else
			return super.map(currentObject, qName, value);
	}

	@Override
	protected List<String> initModelClassNames() {
		// Element names this mapper builds objects for; content_co and properties are created in
		// create below, and the rest by the parent.
		List<String> ret = new ArrayList<String>();

		ret.add("book");
		ret.add("content");
		ret.add("content_object_data");
		ret.add("content_object");
		ret.add("content_page");
		ret.add("content_co");
		ret.add("keyword");
		ret.add("weblink");
		ret.add("idea");
		ret.add("studyguide_page");
		ret.add("thingy_repeat_pattern");
		ret.add("properties");

		return ret;
	}

	@Override
	protected String getBookCodeLabel() {
		// The book code is read from the identifier attribute.
		return "identifier";
	}

	@Override
	protected Page createPage(String qName, Attributes attrs) throws SAXException {
		// The element name and attributes are not used; the page gets a generated id and is
		// indexed by its page code.
		final Page ret = new Page(IdGen.page());
		pagesByPageCode.put(ret.getPageCode(), ret);
		return ret;
	}

	@Override
	public Object create(String qName, Attributes attrs) throws SAXException {
		Object ret;

		if (qName.equals("content_co")) {
			ret = createRepeatPattern(attrs);
		} else if (qName.equals("content_object")) {
			//cannot figure out what kind of Thingy at this point yet
			ret = new UnknownThingy(attrs.getValue("identifier"));
			// Registered under its identifier so that replaceThingy can later swap in the typed
			// object under the same code.
			getThingiesByCode().put(((Thingy) ret).getPageItemCode(), (Thingy) ret);
		} else if (qName.equals("properties")) {
			ret = createThingyMetadata(attrs);
		} else
			ret = super.create(qName, attrs);

		return ret;
	}

	@Override
	protected ThingyRepeatPattern createRepeatPattern(Attributes attrs) {
		// An empty pattern is returned, and its links are filled in later by
		// map(ThingyRepeatPattern, ...).
		return new ThingyRepeatPattern();
	}

	void registerSefThingy(int sefThingyKey, Thingy thingy) {
		// Stores the code rather than the object, so getThingyByKey resolves through the registry
		// and returns whatever object is current for that code, including one swapped in later.
		thingyIdsByKey.put(sefThingyKey, thingy.getPageItemCode());
	}

	void registerSefIdea(Idea idea, int sefIdeaKey) {
		ideasByKey.put(sefIdeaKey, idea);
	}

	/** Mapper unrelated static method */
	protected static Thingy instantiateThingy(Class<? extends Thingy> thingyClass, String id) {
		final Class[] constructorArgsClasses = new Class [] {String.class};
		// Needs a public constructor that takes a single String. Any failure, including an
		// exception thrown by the constructor itself, is wrapped in an ImportException.
		try {
			final Constructor<? extends Thingy> constructor = thingyClass.getConstructor(constructorArgsClasses);
			final Object[] constructorArgs = new Object[] {id};
			final Thingy returnThingy = constructor.newInstance(constructorArgs);
			return returnThingy;
		} catch (Throwable ex) {
			throw new ImportException(ex);
		}
	}

	void registerSefPageByKey(Page page, int sefKey) {
		pagesByKey.put(sefKey, page);

		// dole out any existing Thingies
		for (Thingy thingy : getThingiesForPageKey(sefKey)) {
			page.addThingy(thingy);
		}
	}

	@Override
	public Idea map(Idea idea, String key, String value) {
		if (key.equals("page_key")) {
			// The page must already be registered under this key; otherwise get returns null and
			// addIdea fails.
			Page contentPage = pagesByKey.get(Integer.parseInt(value));
			contentPage.addIdea(idea);
		} else if (key.equals("idea_code") || key.equals("identifier")) {
			// The idea is rebuilt with the new code, and the caller receives the clone instead of
			// the original.
			return idea.getClone(value);
		} else if (key.equals("always_on_top")) {
			// ignore
		} else if (key.equals("parent_idea_identifier")) {
			idea.setPrimePageItemCode(value);
		} else if (key.equals("idea_key")) {
			// ignore
		} else
			return super.map(idea, key, value);

		return idea;
	}

	public Map<Integer, Page> getPagesByKey() {
		return pagesByKey;
	}

	private Collection<Thingy> getThingiesForPageKey(Integer pageKey) {
		// The set collapses duplicate entries, and the order of the result is not defined.
		final Set<Thingy> thingies = new HashSet<Thingy>();

		for (Map.Entry<String, Integer> entry : thingyPageKeyByThingyId.entrySet()) {
			// The key is compared with equals on the boxed Integer, because == would only match
			// values inside the Integer cache.
			if (entry.getValue().equals(pageKey)) {
				final Thingy thingy = (Thingy) getThingiesByCode().get(entry.getKey());
				thingies.add(thingy);
			}
		}

		return thingies;
	}

	@Override
	public void map(ThingyRepeatPattern thingyRepeatPattern, String key, String value) {
		if (key.equals("book_studyguide")) {
			// "B" adds the pattern to the book content and "S" adds it to the study guide. Any
			// other value aborts the import.
			if (value.equals("B"))
				selnovik.getContent().addRepeatPattern(thingyRepeatPattern);
			else if (value.equals("S"))
				selnovik.getStudyGuide().addRepeatPattern(thingyRepeatPattern);
			else
				throw new ImportException("Invalid repeat pattern");
		} else if (key.equals("thingy_key")) {
			Thingy thingy = getThingyByKey(value);
			// The link is set in both directions; content_object_key below does the same.
			thingyRepeatPattern.setThingy(thingy);
			thingy.setThingyRepeatPattern(thingyRepeatPattern);
		} else if (key.equals("content_thingy_key")) {
			// ignore
		} else if (key.equals("content_object_key")) { // Oddly named alias
			Thingy thingy = getThingyByKey(value);
			thingyRepeatPattern.setThingy(thingy);
			thingy.setThingyRepeatPattern(thingyRepeatPattern);
		} else if (key.equals("book_key")) {
			// unnecessary
		} else
			super.map(thingyRepeatPattern, key, value);
	}

	protected Thingy getThingyByKey(String value) {
		// Two lookups are chained here: the import key is parsed, mapped to a code through
		// thingyIdsByKey, and then the code is mapped to the current object.
		return (Thingy) getThingiesByCode().get(thingyIdsByKey.get(Integer.parseInt(value)));
	}

	@Override
	protected Idea createIdea(Attributes attrs, Booklet content) {
		final Idea ret = new Idea(attrs.getValue("identifier"));
		// The prime code starts as the idea's own code, and a later parent_idea_identifier
		// overwrites it.
		ret.setPrimePageItemCode(ret.getPageItemCode());
		return ret;
	}

	@Override
	public Thingy map(Thingy thingy, String key, String value) {
		if (key.equals("data_type_id")) {
			// Convert Thingy to correct subclass and register it in its place.
			Thingy newThingy = createThingyForDataType(Integer.parseInt(value), thingy.getPageItemCode());
			thingy.copyTo(newThingy);

			replaceThingy(newThingy);
			return newThingy;
		} else if (key.equals("data_object_key") || key.equals("content_object_key")) {
			// ignore
		} else if (key.equals("content_page_key") || key.equals("studyguide_page_key")) {
			// This adds the thingy to the page at once, unlike page_key, which only records it;
			// the page must already be registered.
			Page page = pagesByKey.get(Integer.parseInt(value));
			page.addThingy(thingy);
		} else if (key.equals("page_key")) {
			thingyPageKeyByThingyId.put(thingy.getPageItemCode(), Integer.parseInt(value));
		} else if (key.equals("parent_co_identifier")) {
			thingy.setPrimePageItemCode(value);
		} else if (key.equals("owner_key")) {
			final String user = ownerHashIdsByKey.get(Integer.parseInt(value));
			thingy.setOwnerUserCode(user);
		} else if (key.equals("identifier")) {
			// The same class is rebuilt with the new code; a placeholder stays a placeholder,
			// because its private constructor is not reached through getConstructor.
			final Thingy newThingy = thingy instanceof UnknownThingy ? new UnknownThingy(value) : instantiateThingy(thingy.getClass(), value);
			thingy.copyTo(newThingy);
			replaceThingy(newThingy);
			return newThingy;
		} else if (key.equals("start_offset")) {
			// Checks the exact class, so the value is dropped for UnknownThingy and for every
			// other class except Thingy and TextThingy. The same pattern guards end_offset,
			// line_direction and mime_type.
			if (thingy.getClass() != Thingy.class && thingy.getClass() != TextThingy.class) {
				return thingy;
			}
			((TextThingy) thingy).setStartOffset(Integer.parseInt(value));
			return thingy;
		} else if (key.equals("end_offset")) {
			if (thingy.getClass() != Thingy.class && thingy.getClass() != TextThingy.class) {
				return thingy;
			}
			((TextThingy) thingy).setEndOffset(Integer.parseInt(value));
		} else if (key.equals("line_direction")) {
			if (thingy.getClass() != Thingy.class && thingy.getClass() != GraphicsThingy.class) {
				return thingy;
			}
			((GraphicsThingy) thingy).setLineDirection(Integer.parseInt(value));
		} else if (key.equals("mime_type")) {
			if (thingy.getClass() != Thingy.class && thingy.getClass() != MediaThingy.class) {
				return thingy;
			}
			((MediaThingy) thingy).setMimeType(MimeType.get(value));
		} else
			return super.map(thingy, key, value);

		return thingy;
	}

	/** Replace the registered Thingy having the same code with {@code newThingy}. */
	private void replaceThingy(Thingy newThingy) {
		// Entries are keyed by page item code, so this swaps the object stored under newThingy's
		// code.
		getThingiesByCode().remove(newThingy.getPageItemCode());
		getThingiesByCode().put(newThingy.getPageItemCode(), newThingy);
	}

	@Override
	public void map(Booklet content, String key, String value) {
		if (key.equals("paper_size")) {
			content.setLayout(Layout.getInstance(value));
		} else if (key.equals("portrait")) {
			// Only "Y" means portrait, so "N", an empty string or any other value gives landscape.
			// The paper and the pages per sheet are kept from the current layout.
			final boolean landscape = !value.equals("Y");
			final Layout oldLayout = content.getSelnoVik().getBookMetadata().getLayout();
			final Layout newLayout = Layout.get(oldLayout.getPaper(), landscape, oldLayout.getPagesPerSheet());
			selnovik.getBookMetadata().setLayout(newLayout);
		} else if (key.equals("page_per_sheet")) {
			final int pps = Integer.parseInt(value);
			final Layout oldLayout = content.getSelnoVik().getBookMetadata().getLayout();
			// A new layout is chosen from the current paper, the current orientation and the
			// parsed count; a count that is not a number throws NumberFormatException.
			final Layout newLayout = Layout.get(oldLayout.getPaper(), oldLayout.isLandscape(), pps);
			selnovik.getBookMetadata().setLayout(newLayout);
		} else if (key.equals("book_key")) {
			// ignore
		} else
			super.map(content, key, value);
	}

	@Override
	public void map(Page page, String key, String value) {
		// contains also catches content_page_key, studyguide_page_key and any other key with
		// page_key inside it.
		if (key.equals("book_key") || key.equals("idea_key") || key.contains("page_key")) {
			//ignore
		} else
			super.map(page, key, value);
	}

	@Override
	protected Weblink createWeblink(Attributes attrs) {
		// The weblink is bound to the book being imported; its identifier comes from the
		// attribute.
		return new Weblink(selnovik, attrs.getValue("identifier"));
	}

	@Override
	protected Keyword createKeyword(Attributes attrs) {
		return new Keyword(selnovik, attrs.getValue("identifier"));
	}

	@Override
	public Keyword map(Keyword keyword, String key, String value) {
		if (key.equals("name")) {
			// The keyword is rebuilt with the value in the constructor slot that createKeyword
			// fills from the identifier attribute, and the other fields are then copied over.
			// keyword_name below does the same.
			final Keyword clone = new Keyword(selnovik, value);
			keyword.copyTo(clone);
			return clone;
		} else if (key.equals("keyword_name")) {
			final Keyword clone = new Keyword(selnovik, value);
			keyword.copyTo(clone);
			return clone;
		} else if (key.equals("keyword_key") || key.equals("book_key")) {
			// do nothing
		} else
			return super.map(keyword, key, value);

		return keyword;
	}

	@Override
	public Weblink map(Weblink weblink, String key, String value) {
		// These keys are dropped, so a weblink's name attribute never reaches the parent mapper.
		if (key.equals("name") || key.equals("weblink_key") || key.equals("book_key")) {
			//ignore
		} else
			return super.map(weblink, key, value);

		return weblink;
	}

	@Override
	public void map(Selnovik targetSelnovik, String key, String value) {
		// These two keys are dropped; all other keys go to the parent mapper.
		if (key.equals("pattern_view_edit") || key.equals("book_metadata_key")) {
			//ignore
		} else
			super.map(targetSelnovik, key, value);
	}

	private static Thingy createThingyForDataType(int dataType, String id) {
		// Only codes 1 to 3 and 5 to 9 are accepted; 4 and any other value throw an
		// IllegalArgumentException that carries the code as its message.
		final int TEXT = 1;
		final int IMAGE = 2;
		final int GROUP = 3;
		final int AUDIO = 5;
		final int VIDEO = 6;
		final int LINE = 7;
		final int RECT = 8;
		final int OVAL = 9;

		final Thingy thingy;
		if (dataType == TEXT)
			thingy = new TextThingy(id);
		else if (dataType == IMAGE)
			thingy = new ImageThingy(id);
		else if (dataType == GROUP)
			thingy = new GroupThingy(id);
		else if (dataType == AUDIO)
			thingy = new MediaThingy(id, 1);
		else if (dataType == VIDEO)
			thingy = new MediaThingy(id, 2);
		else if (dataType == LINE) {
			thingy = new GraphicsThingy(id, LINE);
			// Each graphics kind also gets a localized default name.
			thingy.setName(LocaleBundle.getText("lbl.InteractiveCompName.LineGraphicsBox"));
		} else if (dataType == RECT) {
			thingy = new GraphicsThingy(id, RECT);
			thingy.setName(LocaleBundle.getText("lbl.InteractiveCompName.RectangleGraphicsBox"));
		} else if (dataType == OVAL) {
			thingy = new GraphicsThingy(id, OVAL);
			thingy.setName(LocaleBundle.getText("lbl.InteractiveCompName.OvalGraphicsBox"));
		} else
			throw new IllegalArgumentException(Integer.toString(dataType));
		return thingy;
	}

	/** Placeholder until the data type of a content object is known. */
	private static class UnknownThingy extends Thingy {

		/**
		 * Called only from create and from the identifier branch of map(Thingy, ...) above.
		 */
		private UnknownThingy(String identifier) {
			super(identifier);
		}

		@Override
		public Thingy getClone() {
			// Cloning a placeholder is not supported and throws an exception.
			throw new UnimplementedException();
		}
	}
}
