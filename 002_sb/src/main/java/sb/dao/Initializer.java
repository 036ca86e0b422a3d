/*
 * Forces Hibernate to load lazy entities and collections for a book graph by calling
 * Hibernate.initialize across its associations. The Selnovik entry point loads the book, its
 * metadata, content, study guide with its repeat patterns, keywords, weblinks and fonts. It then
 * runs the book's title and text-item updates. Overloads call each other to reach nested objects,
 * such as repeat patterns to their thingies, and only the BookMetadata, LanguageIndex and Key
 * overloads accept null.
 */
package sb.dao;

import org.hibernate.Hibernate;

import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.ColumnSetting;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.Key;
import sb.model.Keyword;
import sb.model.LanguageCode;
import sb.model.LanguageIndex;
import sb.model.LanguageInfo;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextItem;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.model.UserLanguage;
import sb.model.Weblink;

/**
 * 
 * Manually initializes lazily loaded model objects and their associations.
 *
 */
public class Initializer {
	
	private Initializer(){	
	}
	
	public static void initialize(BookMetadata bm){
		if(bm == null) return;
		Hibernate.initialize(bm);
		// Only the direct parent and prime metadata objects are initialized here; their own
		// associations are not followed.
		Hibernate.initialize(bm.getParentBookMetadata());
		Hibernate.initialize(bm.getPrimeBookMetadata());
		Hibernate.initialize(bm.getTopics());
		for(String topic : bm.getTopics())
			Hibernate.initialize(topic);
		Hibernate.initialize(bm.getCollection());
		Hibernate.initialize(bm.getLayout());
		initialize(bm.getLanguageInfo());
	}

	public static void initialize(LanguageInfo languageInfo) {
		Hibernate.initialize(languageInfo);
		Hibernate.initialize(languageInfo.getCountry());
		initialize(languageInfo.getLanguageCode());
	}

	public static void initialize(Thingy thingy) {
		// Members of a group are initialized recursively before the group itself, so nested groups
		// are loaded depth first.
		if(thingy instanceof GroupThingy){
			for(Thingy member : ((GroupThingy)thingy).getGroupMembers())
				initialize(member);
		}
		Hibernate.initialize(thingy);
		Hibernate.initialize(thingy.getLineStyle());
		Hibernate.initialize(thingy.getThingyMetadata());
		Hibernate.initialize(thingy.getThingyRepeatPattern());
		Hibernate.initialize(thingy.getOwnerUserCode());
		Hibernate.initialize(thingy.getGroupThingy());
	}
	
	public static void initialize(LanguageIndex index){
		if(index == null) return;
		Hibernate.initialize(index);
		Hibernate.initialize(index.getCountry());
		initialize(index.getLanguageCode());
	}

	public static void initialize(LanguageCode languageCode) {
		Hibernate.initialize(languageCode);
	}
	
	public static void initialize(UserLanguage language){
		initialize(language.getLanguageInfo());
		Hibernate.initialize(language.getUser());
	}

	public static void initialize(Page page){
		Hibernate.initialize(page.getThingies());
		// Each thingy on the page is passed to the Thingy overload, which follows group members
		// recursively.
		for(Thingy thingy : page.getThingies()) initialize(thingy);
		for(Idea idea : page.getIdeas()) Hibernate.initialize(idea);
	}

	/**
	 * After the graph is loaded, the book's title and text-item updates run, the latter with
	 * false. The same object is returned for chaining.
	 */
	public static Selnovik initialize(Selnovik selnovik) {
		hibernateInit(selnovik);
		selnovik.titleUpdated();
		selnovik.getTextItemHandler().updateTextItems(false);
		return selnovik;
	}

	public static void initialize(ThingyRepeatPattern thingyRepeatPattern){
		Hibernate.initialize(thingyRepeatPattern);
		Hibernate.initialize(thingyRepeatPattern.getBooklet());
		initialize(thingyRepeatPattern.getThingy());
	}

	private static void hibernateInit(Selnovik selnovik) throws DaoException{
		Hibernate.initialize(selnovik);
		initialize(selnovik.getBookMetadata());
		initialize(selnovik.getContent());
		
		if(selnovik.getStudyGuide() != null){
			initialize(selnovik.getStudyGuide());
			// Each repeat pattern also loads its booklet and its thingy.
			for(ThingyRepeatPattern thingyRepeatPattern : selnovik.getStudyGuide().getThingyRepeatPatterns()){
				initialize(thingyRepeatPattern);
			}
		}
		
		for(Keyword keyword : selnovik.getKeywords())
			initialize(keyword);
		for(Weblink weblink : selnovik.getWeblinks())
			initialize(weblink);
		
		Hibernate.initialize(selnovik.getBookFonts());
	}
	
	public static void initialize(Booklet booklet) {
		Hibernate.initialize(booklet);
		Hibernate.initialize(booklet.getPages());
		// Every page is loaded with its thingies and ideas before the booklet's repeat patterns
		// are loaded.
		for(Page page: booklet.getPages()) initialize(page);
		for(ThingyRepeatPattern thingyRepeatPattern : booklet.getThingyRepeatPatterns())
			initialize(thingyRepeatPattern);

		// The back-reference to the owning book is loaded last.
		Hibernate.initialize(booklet.getSelnoVik());
	}

	public static void initialize(TextItem item) {
		Hibernate.initialize(item);
	}
	
	/**
	 * Loads the user's parameters, robs, languages, column settings and tabletop page in that
	 * order.
	 */
	public static void initialize(SelnovikUser user) throws DaoException {
		Hibernate.initialize(user);
		Hibernate.initialize(user.getUserParameters());
		for(String value : user.getUserParameters().values())
			Hibernate.initialize(value);
		for(String robId : user.getRobs())
			Hibernate.initialize(robId);
		for(UserLanguage userLanguage : user.getUserLanguages()){
			initialize(userLanguage);
		}
		for(ColumnSetting columnSetting : user.getColumnSettings().values()){
			initialize(columnSetting);
		}
		initialize(user.getTabletopPage());
	}

	private static void initialize(ColumnSetting columnSetting) {
		Hibernate.initialize(columnSetting);
		Hibernate.initialize(columnSetting.getUser());
	}

	/**
	 * Loads the four associations of the key but not the key object itself.
	 */
	public static void initialize(Key key) {
		if(key == null) return;
		Hibernate.initialize(key.getUser());
		Hibernate.initialize(key.getLevel());
		Hibernate.initialize(key.getSeries());
		Hibernate.initialize(key.getType());
	}
	
}
