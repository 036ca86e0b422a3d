package sb.biz;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyledEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.undo.UndoableEdit;

import org.apache.log4j.Logger;

import sb.editor.comp.BaseTextboxEditorPane;
import sb.editor.comp.IdeaComponent;
import sb.editor.comp.PageItemComponent;
import sb.model.CachedBookPositionalComparator;
import sb.model.Idea;
import sb.model.Keyword;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.TextItem;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.model.ThingyRepeatPattern;
import sb.model.Weblink;
import sb.ui.FindReplaceDialog;
import sb.ui.editor.Editor;
import sb.ui.editor.ViewModeToolbar;
import sb.ui.editor.tabpane.EditorTabPane;
import sb.ui.editor.tabpane.KeywordTabPane;
import sb.ui.editor.tabpane.TextItemsTable;
import sb.ui.editor.tabpane.WeblinkTabPane;
import sb.ui.surface.BookletPageSurface;
import sb.ui.surface.Surface;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.SwingSurface;
import sb.ui.textbox.Textbox;
import sb.ui.undo.BookUndoManager;
import sb.ui.undo.TextEditsManager;
import sb.ui.undo.edits.replace.IdeaReplaceEdit;
import sb.ui.undo.edits.replace.ReplaceAllTextEdit;
import sb.ui.undo.edits.replace.ReplaceTextEdit;
import sb.ui.undo.edits.replace.TextItemReplaceEdit;
import sb.util.HtmlEditorPane;
import sb.util.SBDocument;
import sb.util.SBEditorKit;
import sb.util.bundle.LocaleBundle;
import sb.widget.TabbedSplitPane;

public class FindReplaceProcessor {
	
    protected static final String DOC_START = "<document><p><t>_"; //$NON-NLS-1$
    protected static final String DOC_END = "</t></p></document>"; //$NON-NLS-1$
    
    protected Editor editor;
    
    
    enum Scope { BOOK, STUDYGUIDE, KEYWORDS, WEBLINKS }
    
    enum Mode { FIND, REPLACE, REPLACEALL }
    
    
    protected SBDocument textContentHolder = new SBDocument();
    protected SBEditorKit kit = new SBEditorKit();
    protected JEditorPane rendererEditorPane;
    protected StringBuffer plaintTextBuffer = new StringBuffer();
    protected IdeaComponent prevIdeaComponent;
    
    protected int position;
    protected boolean caseSensitive;
    
    protected boolean replaceFirstTime = true;
    protected boolean undoContext;
    protected boolean allInBook;
    protected Scope startingScope;
    protected Mode mode;
    
    protected Set<Scope> foundResults = new HashSet<Scope>(4);
    protected List<List> contents = new ArrayList<List>(4);
    protected List<PageItem> bookContent = new ArrayList<PageItem>(0);
    protected List<PageItem> studyGuideContent = new ArrayList<PageItem>(0);
    protected List<Keyword> keywordsContent;
    protected List<Weblink> weblinksContent;
    protected Object currContent;
    protected Object startContent;
    
    protected String findWord;
    protected String replaceWord;
    protected int replaceCount;
    protected MessageFormat formater = new MessageFormat(LocaleBundle.loadText("sb.biz.FindReplaceProcessor.EndBookSearch")); //$NON-NLS-1$
    protected CachedBookPositionalComparator positionalComparator = new CachedBookPositionalComparator();
    
    protected Map<Object, Integer> replaceByEmpty = new HashMap<Object, Integer>();

	
	
    public FindReplaceProcessor(Editor _editor) {
		editor = _editor;
		
		String choiceCases = LocaleBundle.getText("sb.biz.FindReplaceProcessor.ChoiceCases"); //$NON-NLS-1$
		ChoiceFormat fmt = new ChoiceFormat(choiceCases);
		Format[] formats = {null, null, fmt, null};
		formater.setFormats(formats);
	}
    
	
	
	public int getPosition() {
		return position;
	}


	public void setPosition(int _position) {
		position = _position;
	}


	public boolean isCaseSensitive() {
		return caseSensitive;
	}


	public void setCaseSensitive(boolean _caseSensitive) {
		caseSensitive = _caseSensitive;
	}


	public String getFindWord() {
		return undoContext ? findWord : editor.getEditorDialogManager().getFindReplaceDialog().getFindWord();
	}


	public void setFindWord(String findWord) {
		this.findWord = findWord;
	}


	public String getReplaceWord() {
		String word = undoContext ? replaceWord : editor.getEditorDialogManager().getFindReplaceDialog().getReplaceWord();
		if(word == null)
			word = "";
		
		return word;
	}


	public void setReplaceWord(String replaceWord) {
		this.replaceWord = replaceWord;
	}
	
	
	public void setCurrContent(Object content) {
		currContent = content;
		position = 0;
	}
	
	
	public boolean isAllInBook() {
		return allInBook;
	}
	
	
	public void setAllInBook(boolean allInBook) {
		this.allInBook = allInBook;
	}	
	
	
	public void setUndoContext(boolean undo) {
		undoContext = undo;
	}
	
	
	public boolean isUndoContext() {
		return undoContext;
	}

	
	public Map<Object, Integer> getReplaceByEmpty() {
		return Collections.unmodifiableMap(replaceByEmpty);
	}

	
	public void setReplaceByEmpty(Map<Object, Integer> replaceByEmpty) {
		this.replaceByEmpty.clear();
		this.replaceByEmpty.putAll(replaceByEmpty);
	}

	
	public void init() {
		foundResults.clear();
		replaceByEmpty.clear();
		FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
		dialog.setDialogState(FindReplaceDialog.State.UNCHANGED);
		allInBook = dialog.getAllInBook();
		replaceCount = 0;
		position = 0;
		replaceFirstTime = true;
		mode = Mode.FIND;
		startingScope = detectStartingScope();
		if (startingScope.equals(Scope.KEYWORDS)  || startingScope.equals(Scope.WEBLINKS)) {
            allInBook = true;
            dialog.setAllInBook(true);
        } 
		
		resetScopes();
		if (startingScope.equals(Scope.KEYWORDS)) {
			KeywordTabPane keywordsPane = editor.getEditorTabPane().getKeywordPane();
			int row = keywordsPane.getSelectedRow();
			currContent = keywordsContent.get(row / keywordsPane.getRowsPerRecord());
			startContent = currContent;
		}
		else if (startingScope.equals(Scope.WEBLINKS)) {
			WeblinkTabPane weblinksPane = editor.getEditorTabPane().getWeblinkPane();
			int row = weblinksPane.getSelectedRow();
			currContent = weblinksContent.get(row / weblinksPane.getRowsPerRecord());
			startContent = currContent;
		}
		else if (editor.getActiveTextbox() != null) {
			Textbox activeTextbox = editor.getActiveTextbox();
			activeTextbox.saveTextToThingy();
			currContent = activeTextbox.getPageItem();
			startContent = currContent;
			if (activeTextbox.getSelectedText() != null) {
                position = activeTextbox.getSelectionStart();
            }
		}
	}

	
	protected Scope detectStartingScope() {
		Scope scope = Scope.BOOK;
		Object focusObject = SwingSurface.getFocusObject();
		
		if(editor.getEditorTabPane().getSelectedIndex() == 1 && editor.getEditorTabPane().getKeywordPane().isEditing()) {
			scope = Scope.KEYWORDS;
		}
		else if(editor.getEditorTabPane().getSelectedIndex() == 2 && editor.getEditorTabPane().getWeblinkPane().isEditing()) {
				scope = Scope.WEBLINKS;
		}			
		else if(focusObject != null) {
			if(focusObject instanceof Surface) {
				Page page =((Surface)focusObject).getPage();
				if(page == null && focusObject instanceof BookletPageSurface) {
					BookletPageSurface surface = (BookletPageSurface) focusObject;
					surface = surface.getTableTopSurface().getOpposingSurface(surface);
					page = surface.getPage();
				}
				if(page != null && page.getBooklet() != null) {
					if(page.getBooklet().isStudyGuide()) {
                        scope = Scope.STUDYGUIDE;
                    }
					else {
                        scope = Scope.BOOK;
                    }
				}
			}
			else if(focusObject instanceof JTree) {
				TreePath selectionPath = ((JTree)focusObject).getSelectionPath();
				if(selectionPath != null) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectionPath.getLastPathComponent();
					Object value = node.getUserObject();
					if (value instanceof Thingy) {
                        scope = ((Thingy)value).isStudyGuide() ? Scope.STUDYGUIDE : Scope.BOOK;
                    }
					else {
                        scope = Scope.BOOK;
                    }
				}
				else {
                    scope = Scope.BOOK;
                }
			}
		}
		
		return scope;
	}

	
	public boolean find() {
		FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
		if(dialog.getDialogState() == FindReplaceDialog.State.MAJOR_CHANGE) {
			resetScopes();
		}
		else if(dialog.getDialogState() == FindReplaceDialog.State.MINOR_CHANGE) {
            resetState();
        }
		
		mode = Mode.FIND;
		return findReplace(false);
	}


	protected boolean findReplace(final boolean withReplace) {
		boolean found = false;
		
		while(contents.size() > 0) {
			final List currContentList = (List) contents.get(0);
			if(search(currContentList, withReplace)) {
				if(currContentList.equals(bookContent)) {
                    foundResults.add(Scope.BOOK);
                }
				else if(currContentList.equals(studyGuideContent)) {
                    foundResults.add(Scope.STUDYGUIDE);
                }
				else if(currContentList.equals(keywordsContent)) {
                    foundResults.add(Scope.KEYWORDS);
                }
				else if(currContentList.equals(weblinksContent)) {
                    foundResults.add(Scope.WEBLINKS);
                }
						
				return true;
			}
			else {
				contents.remove(currContentList);
				currContent = null;
			}
		}
		
		if(!undoContext) {
			Object o = editor.isFullScreen() ? (Object) editor.getFullScreenWindow() : (Object) editor;
			if(mode == Mode.REPLACEALL) {
				String title = LocaleBundle.loadText("msg.Title"); //$NON-NLS-1$
                String message = composeEndBookSearchMessage();
                JOptionPane.showMessageDialog((Component)o, message, title, JOptionPane.INFORMATION_MESSAGE);
			}
			else {
				String title = LocaleBundle.loadText("msg.Title"); //$NON-NLS-1$
                String message = LocaleBundle.loadText("sb.biz.FindReplaceProcessor.EndSearch"); //$NON-NLS-1$
                int startAgain = JOptionPane.showConfirmDialog((Component) o, message, title, JOptionPane.YES_NO_OPTION);
                if(startAgain == JOptionPane.YES_OPTION) {
                    position = 0;
        			resetScopes();
        			found = findReplace(withReplace);
                }
			}
		}
		
		return found;
	}
	
	
	public boolean replace() {
		FindReplaceDialog dialog = editor.getEditorDialogManager().getFindReplaceDialog();
		if(dialog.getDialogState() == FindReplaceDialog.State.MAJOR_CHANGE)
			resetScopes();
		else if(dialog.getDialogState() == FindReplaceDialog.State.MINOR_CHANGE)
			resetState();
		else if(contents.isEmpty())
			resetState();
		
		mode = Mode.REPLACE;

		if(replaceFirstTime && getFindWord() != null)
			rendererEditorPane = getEditorForCurrContent();
		
		if(rendererEditorPane != null) {
			if(currContent instanceof TextThingy) {
				if(((PageItem)currContent).isRestricted(UserManager.getActiveUser())) {
					if(!undoContext) {
						String title = LocaleBundle.loadText("msg.Title");
		                String replace = LocaleBundle.loadText("sb.biz.FindReplaceProcessor.ReplaceRestricted");
		                JOptionPane.showMessageDialog(editor.isFullScreen() ? (Component) (Object) editor.getFullScreenWindow() : editor, replace, title, JOptionPane.WARNING_MESSAGE);
					}
				}
				else if(isSelectionReplaceable(rendererEditorPane)) {
					BaseTextboxEditorPane textboxEditor = (BaseTextboxEditorPane) rendererEditorPane;
					SBDocument doc = (SBDocument) textboxEditor.getDocument();
					if(doc.isInsideTextItem(textboxEditor.getSelectionStart())) {
						if(!undoContext) {
							String title = LocaleBundle.loadText("msg.Title");
							String replace = LocaleBundle.loadText("sb.biz.FindReplaceProcessor.TextItemReplace");
							JOptionPane.showMessageDialog(editor.isFullScreen() ? (Component) (Object) editor.getFullScreenWindow() : editor, replace, title, JOptionPane.OK_OPTION);
						}
					}
					else {
						TextEditsManager textEditsManager = editor.getTextEditsManager();
						textEditsManager.acceptChanges();						
						textEditsManager.setCacheEdits(true);
						handleReplaceAttrs(textboxEditor);
						textboxEditor.replaceSelection(getReplaceWord());
						textboxEditor.getTextbox().saveTextToThingy();
						handleTextboxReplaceEdits();
						if(textboxEditor.getTextbox().isRepeating()) {
							ThingyRepeatPattern repeatPattern = getThingyRepeatPattern(((TextThingy)textboxEditor.getTextbox().getTextThingy()));
							replaceCount += repeatPattern.getRepeatEnd() - repeatPattern.getRepeatStart() + 1;
						}
						else {
							replaceCount++;
						}
					}
				}
			}
			else if(currContent instanceof Idea) {
				Idea idea = (Idea) currContent;
				IdeaComponent ideaComponent = (IdeaComponent) editor.getSurfaceManager().getRenderedComponent(idea);
				if(ideaComponent != null) {
					rendererEditorPane = ideaComponent.getTextPane();
					rendererEditorPane.setSelectionStart(ideaComponent.getSelectionStart());
					rendererEditorPane.setSelectionEnd(ideaComponent.getSelectionEnd());
				}
				if(rendererEditorPane.getSelectedText() != null) {
					handleReplaceAttrs(rendererEditorPane);
					rendererEditorPane.replaceSelection(getReplaceWord());
					String newName = unwrapMarkup(rendererEditorPane.getDocument());
					UndoableEdit edit = new IdeaReplaceEdit(editor, idea, newName);
					idea.setName(newName);
					if(ideaComponent != null) {
						ideaComponent.setSelectionStart(ideaComponent.getSelectionStart() + getReplaceWord().length());
						ideaComponent.setSelectionEnd(ideaComponent.getSelectionStart());
						ideaComponent.repaint();
					}
					
					BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
	    			if(manager != null) {
	    				ReplaceTextEdit replaceEdit = new ReplaceTextEdit(getFindWord(), getReplaceWord());
	    				replaceEdit.addEdit(edit);
	    				replaceEdit.end();
	    				manager.addEdit(replaceEdit);
	    			}
	    			replaceCount++;
				}
			}
			else if(rendererEditorPane.getSelectedText() != null) {
				handleReplaceAttrs(rendererEditorPane);
				rendererEditorPane.replaceSelection(getReplaceWord());
				TextItem textItem = (TextItem) (Object) currContent;
				UndoableEdit edit = new TextItemReplaceEdit(editor, textItem, rendererEditorPane.getText());
				textItem.setDescription(rendererEditorPane.getText());
				
				BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
    			if(manager != null) {
    				ReplaceTextEdit replaceEdit = new ReplaceTextEdit(getFindWord(), getReplaceWord());
    				replaceEdit.addEdit(edit);
    				replaceEdit.end();
    				manager.addEdit(replaceEdit);
    			}
    			replaceCount++;
			}
		}
		
		return findReplace(false);
	}
	
	
	protected static void handleReplaceAttrs(JEditorPane editorPane) {
		if(editorPane.getEditorKit() instanceof StyledEditorKit) {
			DefaultStyledDocument doc = (DefaultStyledDocument) editorPane.getDocument();
			Element elem = doc.getCharacterElement(editorPane.getCaretPosition());
			StyledEditorKit editorKit = (StyledEditorKit) editorPane.getEditorKit();
			MutableAttributeSet attrs = editorKit.getInputAttributes();
			attrs.addAttributes(elem.getAttributes());
		}
	}
	
	
	protected void handleTextboxReplaceEdits() {
		TextEditsManager textEditsManager = editor.getTextEditsManager();		
		textEditsManager.acceptChanges();
		BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
		if(manager != null) {
			ReplaceTextEdit replaceEdit = new ReplaceTextEdit(getFindWord(), getReplaceWord());
			for(UndoableEdit edit : textEditsManager.getCached()) {
				replaceEdit.addEdit(edit);
			}
			replaceEdit.end();
			manager.addEdit(replaceEdit);
		}	
		
		textEditsManager.setCacheEdits(false);
		textEditsManager.getCached().clear();
		textEditsManager.updateContext(true);
	}

	
	protected boolean isSelectionReplaceable(JEditorPane editorPane) {
		if(editorPane == null || editorPane.getSelectedText() == null) {
            return false;
        }
		else {
			if(caseSensitive) {
                return editorPane.getSelectedText().equals(getFindWord());
            }
			else {
                return editorPane.getSelectedText().equalsIgnoreCase(getFindWord());
            }
		}
	}
	
	
	public boolean replaceAll() {
		int prevReplaceCount = replaceCount;
		if(editor.getEditorDialogManager().getFindReplaceDialog().getDialogState() == FindReplaceDialog.State.MAJOR_CHANGE) {
            resetScopes();
        }
		else {
            resetState();
        }
		if(mode == Mode.REPLACEALL) {
            replaceCount = 0;
        }
		else {
            replaceCount = prevReplaceCount;
            position = 0;
		}
		
		mode = Mode.REPLACEALL;
		boolean found = false;
		Selnovik book = editor.getActiveBook();
		Map<Object, String> texts = book == null || undoContext ? null : ReplaceAllTextEdit.getTexts(book);
		TextEditsManager.ignoreTextEdits = true;
		while(findReplace(true)) {
            found = true;
        }
		TextEditsManager.ignoreTextEdits = false;
		editor.getTextEditsManager().updateContext(true);
		if(found) {
			BookUndoManager manager = editor.getEditorUndoManager().getActiveManager();
			if(manager != null && !undoContext) {
				ReplaceAllTextEdit replaceEdit = new ReplaceAllTextEdit(editor, getFindWord(), getReplaceWord(), allInBook);
				replaceEdit.setReplaceWithEmpty(getReplaceByEmpty());
				replaceEdit.setTextsBefore(texts);
				manager.addEdit(replaceEdit);
			}
			
			if(foundResults.contains(Scope.BOOK)) {
				editor.getSurfaceManager().getEastBookPageSurface().repaint();
				editor.getSurfaceManager().getWestBookPageSurface().repaint();
			}
			if(foundResults.contains(Scope.STUDYGUIDE)) {
				editor.getSurfaceManager().getStudyGuideSurface().repaint();
			}
			EditorTabPane editorTabPane = editor.getEditorTabPane();
			if(foundResults.contains(Scope.KEYWORDS)) {
				editorTabPane.getKeywordPane().showKeywords();
			}
			if(foundResults.contains(Scope.WEBLINKS)) {
				editorTabPane.getWeblinkPane().showWeblinks();
			}
		}
		return false;
	}
	

	protected boolean search(final List target, final boolean replaceAll) {
		if(target.isEmpty()) {
            return false;
        }
		
		if(currContent == null || target.indexOf(currContent) == -1) {
			currContent = target.get(0);
			startContent = currContent;
		}
		
		while(currContent != null) {
			if(findWordInContent(currContent, replaceAll)) {
                return true;
            }
			else {
				currContent = getNextContent(target, currContent);
				position = 0;
			}
		}
		
		return false;
	}

	
	protected Object getNextContent(List content, Object currObject) {
		int currIndex = content.indexOf(currObject);
		if(currIndex > -1) {
			if(currIndex + 1 <= content.size() - 1) {
				Object co = (Object) content.get(currIndex + 1);
				if(!co.equals(startContent)) {
                    return co;
                }
			}
			else {
				Object co = (Object) content.get(0);
				if(!co.equals(startContent)) {
                    return co;
                }
			}
		}
		
		return null;
	}

	
	protected boolean findWordInContent(final Object content, boolean withReplace) {
		if(content == null) {
            return false;
        }
				
		String text = getPlainTextFromContent(content);
 		String word = getFindWord();
		
 		if(!caseSensitive) {
			text = text.toLowerCase();
			word = word.toLowerCase();
		}
 		
 		int searchResult = getFindWordIndex(content, text, word);  
		
		if(searchResult > -1) {
			position = position + searchResult;
			boolean inTextItem = textContentHolder.isInsideTextItem(position);
			boolean inBulletNumbering = textContentHolder.isInsideBN(position);
			boolean inPageNumber = textContentHolder.isInsidePageNumber(position);
			boolean restricted = content instanceof PageItem && ((PageItem)content).isRestricted(UserManager.getActiveUser());
			
			if(withReplace) {
				boolean replace = !inTextItem && !inBulletNumbering && !inPageNumber && !restricted;
				
				if(replace) {
					quickReplace(content, position, word, getReplaceWord());
					position += getReplaceWord().length();
				}
				else {
                    position += word.length();
                }
				
				return replace;
			}
			else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						rendererEditorPane = showInEditor(content, position, getFindWord().length());
						position += getFindWord().length();
					}
				});
				
				return true;
			}
		}
		else {
            return false;
        }
	}
	
	
	protected int getFindWordIndex(Object content, String text, String word) {
		int searchResult;
		// an empty find word locates the position recorded when this content was replaced by an empty string
		if(word.equals("")) { //$NON-NLS-1$
			Integer index = replaceByEmpty.remove(content);
			searchResult = index == null ? -1 : index;
		}
		else {
			searchResult = text.indexOf(word);
		}
		
		return searchResult;
	}
	
	
	protected JEditorPane showInEditor(Object content, final int pos, final int length) {
		JEditorPane result = null;
		TabbedSplitPane tabbedSplitPane = editor.getSplitPane();
		EditorTabPane editorTabPane = editor.getEditorTabPane();
		if(prevIdeaComponent != null) {
			prevIdeaComponent.setSelectionStart(0);
			prevIdeaComponent.setSelectionEnd(0);
			prevIdeaComponent.repaint();
		}
					
		if(content instanceof Thingy) {
			editor.getPagesHandler().turn((PageItem) content);
			final Textbox textBox = (Textbox) editor.getSurfaceManager().getRenderedComponent((PageItem) content);
			if(textBox != null) {
				ViewModeToolbar.ViewMode viewMode = editor.getViewModeToolbar().getViewMode();
				if((((Thingy)content).isStudyGuide() && viewMode.equals(ViewModeToolbar.ViewMode.Book)) || (((Thingy)content).isContent() && viewMode.equals(ViewModeToolbar.ViewMode.StudyGuide)))
                    editor.getViewModeToolbar().setViewMode(ViewModeToolbar.ViewMode.Both);
                
				result = textBox.getTextPane();
				SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        textBox.getTextPane().requestFocus();
                        textBox.setSelectionStart(pos);
        				textBox.setSelectionEnd(pos + length);
                    }
                });
			}
		}
		else if(content instanceof Idea) {
			editor.getPagesHandler().turn((PageItem) content);
			SurfaceManager surfaceManager = editor.getSurfaceManager();
			final IdeaComponent idea = (IdeaComponent) surfaceManager.getRenderedComponent((PageItem) content);
			if(idea != null) {
				editor.getEditorMenuBar().getIdeasViewMenuItem().setSelected(true);
				prevIdeaComponent = idea;
				idea.setSelectionStart(pos);
				idea.setSelectionEnd(pos + length);
				idea.requestFocus();
				idea.repaint();
				result = idea.getTextPane();
			}
		}
		else {
			TextItemsTable tabPane = null;
			int row = 0;
			if(content instanceof Keyword) {
				if(editorTabPane.getSelectedIndex() != 1) {
                    editorTabPane.setSelectedIndex(1);
                }
				if(!tabbedSplitPane.isExpanded(1)) {
                    tabbedSplitPane.setExpanded(true);
                }
				tabPane = editorTabPane.getKeywordPane();
				Keyword keyword = (Keyword) content;
				row = keywordsContent.indexOf(keyword);
				row = row * tabPane.getRowsPerRecord() + 1;
			}
			else if(content instanceof Weblink) {
				if(editorTabPane.getSelectedIndex() != 2) {
                    editorTabPane.setSelectedIndex(2);
                }
				if(!tabbedSplitPane.isExpanded(2)) {
                    tabbedSplitPane.setExpanded(true);
                }
				tabPane = editorTabPane.getWeblinkPane();
				Weblink weblink = (Weblink) content;
				row = weblinksContent.indexOf(weblink);
				row = row * tabPane.getRowsPerRecord() + 2;
			}
			
			if(tabPane!= null && tabPane.editCellAt(row, 0)) {
				Rectangle rect = tabPane.getCellRect(row, 0, true);
				tabPane.scrollRectToVisible(rect);
				tabPane.getSelectionModel().setSelectionInterval(row, row);
				
				final HtmlEditorPane tableEditor = (HtmlEditorPane) tabPane.getEditorComponent();
				result = tableEditor;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tableEditor.requestFocus();       					
						tableEditor.setSelectionStart(pos);
						tableEditor.setSelectionEnd(pos + length);
					}
				});
			}
		}
		
		return result;
	}
	
	
	protected void gatherContents() {
		bookContent.clear();
		studyGuideContent.clear();
		if (keywordsContent != null)
		    keywordsContent.clear();
		if (weblinksContent != null)
		    weblinksContent.clear();
		
		Selnovik book = editor.getActiveBook();
		if(book == null)
			return;

		for(Page page : book.getContent().getPages())
			bookContent.addAll(page.getSortedTextboxThingies());
		
		for(Idea idea : book.getContent().getIdeas())
			bookContent.add(idea);

		TextThingy.filterLinkedObjects(bookContent);
		filterRepeatingObjects(bookContent);
		
		if(book.getStudyGuide() != null) {
			for(Page page : book.getStudyGuide().getPages()) 
				studyGuideContent.addAll(page.getSortedTextboxThingies());
			
			for(Idea idea : book.getStudyGuide().getIdeas())
				studyGuideContent.add(idea);
		}

		TextThingy.filterLinkedObjects(studyGuideContent);
		filterRepeatingObjects(studyGuideContent);

		positionalComparator.clearPatternPages();
		Collections.sort(bookContent, positionalComparator);
		Collections.sort(studyGuideContent, positionalComparator);
		
		keywordsContent = new ArrayList<Keyword>(book.getKeywords());
		Collections.sort(keywordsContent);
		weblinksContent = new ArrayList<Weblink>(book.getWeblinks());
		Collections.sort(weblinksContent);
	}
	
	
	private static void filterRepeatingObjects(List<PageItem> content) {
		Set patterns= new HashSet(0);
		Iterator<PageItem> iterator = content.iterator();
		while(iterator.hasNext()) {
			Object target = iterator.next();
			if(target instanceof TextThingy) {
				ThingyRepeatPattern pattern = ((Thingy)target).getThingyRepeatPattern();
				if(pattern != null) {
					if(patterns.contains(pattern))
						iterator.remove();
					else
						patterns.add(pattern);
				}
			}
		}
	}
	
	
	protected void fillScopes(Scope pScope) {
		contents.clear();
		
		if(pScope.equals(Scope.BOOK)) {
			contents.add(bookContent);
			contents.add(studyGuideContent);
			contents.add(keywordsContent);
			contents.add(weblinksContent);
		}
		else if(pScope.equals(Scope.STUDYGUIDE)) {
			contents.add(studyGuideContent);
			contents.add(bookContent);
			contents.add(keywordsContent);
			contents.add(weblinksContent);
		}
		else if(pScope.equals(Scope.KEYWORDS)) {
			contents.add(keywordsContent);
			contents.add(weblinksContent);
			contents.add(bookContent);
			contents.add(studyGuideContent);
		}
		else if(pScope.equals(Scope.WEBLINKS)) {
			contents.add(weblinksContent);
			contents.add(bookContent);
			contents.add(studyGuideContent);
			contents.add(keywordsContent);
		}
		else {
			contents.add(bookContent);
			contents.add(studyGuideContent);
			contents.add(keywordsContent);
			contents.add(weblinksContent);
		}
	}
	
	
	protected void filterTextboxesContent() {
		Iterator iterator = bookContent.iterator();
		while(iterator.hasNext()) {
			Object target = iterator.next();
			if(!(target instanceof TextThingy)) {
                iterator.remove();
            }
		}
		
		iterator = studyGuideContent.iterator();
		while(iterator.hasNext()) {
			Object target = iterator.next();
			if(!(target instanceof TextThingy)) {
                iterator.remove();
            }
		}
		
		contents.remove(keywordsContent);
		contents.remove(weblinksContent);
	}
	
	
	protected JEditorPane getEditorForCurrContent() {
		EditorTabPane editorTabPane = editor.getEditorTabPane();
		JEditorPane editorPane = null;
		if(currContent instanceof Keyword) {
			editorPane = (JEditorPane) editorTabPane.getKeywordPane().getEditorComponent();
		}
		else if(currContent instanceof Weblink) {
			editorPane = (JEditorPane) editorTabPane.getWeblinkPane().getEditorComponent();
		}
		else if(currContent instanceof Idea) {
			SurfaceManager surfaceManager = editor.getSurfaceManager();
			IdeaComponent idea = (IdeaComponent) surfaceManager.getRenderedComponent((PageItem) currContent);
			if(idea != null) {
				editorPane = idea.getTextPane();
				editorPane.setSelectionStart(idea.getSelectionStart());
				editorPane.setSelectionEnd(idea.getSelectionEnd());
			}
		}
		else if(currContent instanceof Thingy) {
		    Textbox textbox = (Textbox) editor.getSurfaceManager().getRenderedComponent((PageItem) currContent);
			if(textbox != null) {
				editorPane = textbox.getTextPane();
			}
		}
		
		return editorPane;
	}
	
	
	protected void quickReplace(Object content, int _position, String word, String replaceBy) {
		if(textContentHolder != null) {
			try {
				Element currElement = textContentHolder.getCharacterElement(_position);
				MutableAttributeSet attrs =	(MutableAttributeSet) currElement.getAttributes();
				if(replaceBy.equals("")) { //$NON-NLS-1$
                    replaceByEmpty.put(content, _position);
                }
				if(word.equals("")) //$NON-NLS-1$
					textContentHolder.insertString(_position, replaceBy, attrs.copyAttributes());
				else
					textContentHolder.replace(_position, word.length(), replaceBy, attrs.copyAttributes());
				
				if(content instanceof TextThingy) {
					TextThingy textThingy = (TextThingy) content;
					textThingy.setData(getTextContent(textContentHolder));
					
					SurfaceManager surfaceManager = editor.getSurfaceManager();
					PageItemComponent component = surfaceManager.getRenderedComponent((PageItem) content);
					if(component == null) {
						if(textThingy.isLinked()) {
							for(TextThingy child = textThingy.getLinkChild(); child != null; child = child.getLinkChild()) {
								component = surfaceManager.getRenderedComponent(child);
								if(component != null) {
                                    ((Textbox)component).refreshText();
                                }
							}
						}
					}
					else {
                        ((Textbox)component).refreshText();
                    }
				}
				else if(content instanceof Idea) {
					((PageItem) content).setName(unwrapMarkup(textContentHolder));
					
					SurfaceManager surfaceManager = editor.getSurfaceManager();
					IdeaComponent component = (IdeaComponent) surfaceManager.getRenderedComponent((PageItem) content);
					if(component != null) {
						component.setSelectionStart(component.getSelectionStart() + replaceBy.length());
						component.setSelectionEnd(component.getSelectionStart());
					}
				}
				else if(content instanceof TextItem) {
					((TextItem)(Object)content).setDescription(getTextContent(textContentHolder));
				}
				
				if(content instanceof Thingy && ((Thingy)content).isRepeating()) {
					ThingyRepeatPattern repeatPattern = getThingyRepeatPattern((Thingy)content);
					replaceCount += repeatPattern.getRepeatEnd() - repeatPattern.getRepeatStart() + 1;
				}
				else {
                    replaceCount++;
                }
			}
			catch(Exception e) {
				Logger.getLogger(getClass()).error("", e); //$NON-NLS-1$
			}
		}
	}
	
	
	protected static ThingyRepeatPattern getThingyRepeatPattern(Thingy thingy) {
		Thingy target = thingy.getTopGroupThingy();
		if(target == null)
			return thingy.getThingyRepeatPattern();
		
		return target.getThingyRepeatPattern();
	}
	

	
	protected String wrapPlainText(String text) {
		plaintTextBuffer.delete(0, plaintTextBuffer.length());
		plaintTextBuffer.append(DOC_START);
		plaintTextBuffer.append(text);
		plaintTextBuffer.append(DOC_END);
		return plaintTextBuffer.toString();
	}
	

	protected String getTextContent(SBDocument document) throws IOException {
	    StringWriter stringWriter = new StringWriter();

		kit.write(stringWriter, document, 0, document.getLength());
		return stringWriter.toString();
	}
	
	
	protected static String unwrapMarkup(Document doc) {
		String unwrapped = ""; //$NON-NLS-1$
		try {
			unwrapped = doc.getText(0, doc.getLength());
			if(unwrapped.charAt(unwrapped.length() - 1) == '\n')
				unwrapped = unwrapped.substring(0, unwrapped.length() - 1);
		} 
		catch (BadLocationException e) {
			// do nothing
		}
		
		return unwrapped;
	}
	
	
	protected String getPlainTextFromContent(Object content) {
		String textContent = ""; //$NON-NLS-1$
		if(content instanceof TextThingy) {
            textContent = ((TextThingy)content).getDataAsString();
        }
		else if(content instanceof Idea) {
            textContent = wrapPlainText(((PageItem)content).getName());
        }
		else if(content instanceof TextItem) {
            textContent = ((TextItem)(Object)content).getDescription();
        }
		
		try {
	        textContentHolder = new SBDocument();
	        kit.read(new StringReader(textContent), textContentHolder, 0);
		}
		catch (Exception e) {
			Logger.getLogger(getClass()).error("", e); //$NON-NLS-1$
		}

		String text = "";
		try {
            text = textContentHolder.getText(position, Math.max(textContentHolder.getLength() - position, 0));
        } 
		catch (BadLocationException e) {
            // do nothing
        }
		
		return text;
	}

	
	protected String composeEndBookSearchMessage() {
		Object[] values = new Object[4];
		values[0] = getFindWord();
		values[1] = getReplaceWord();
		values[2] = replaceCount;
		values[3] = values[2];
		
		return formater.format(values);
	}	

	
	public void resetScopes() {
		gatherContents();
		fillScopes(startingScope);
		if(!allInBook) {
            filterTextboxesContent();
        }
	}
	
	
	public void resetState() {
		replaceCount = 0;
		replaceFirstTime = true;
		foundResults.clear();
		fillScopes(startingScope);
		if(!allInBook) {
            filterTextboxesContent();
        }
	}
	
	
	public void clear() {
		editor.getEditorDialogManager().getFindReplaceDialog().dispose();
		textContentHolder = null;
		rendererEditorPane = null;
		prevIdeaComponent = null;
		foundResults.clear();
		foundResults = null;
		contents.clear();
		contents = null;
		bookContent.clear();
		bookContent = null;
		studyGuideContent.clear();
		studyGuideContent = null;
		keywordsContent.clear();
		keywordsContent = null;
		weblinksContent.clear();
		weblinksContent = null;
		currContent = null;
		startContent = null;
		editor = null;
	}
	
}
