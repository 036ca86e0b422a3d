/*
 * Creates every library-browser action exactly once and hands out those same instances through
 * getters. Menus, toolbars and other callers therefore share each action and its enabled state.
 * Most actions are bound to the browser; the properties, print and create-key actions are also
 * bound to the editor, and the new-book action only to the editor. Import, exit and help are
 * enabled explicitly here. The others keep whatever enabled state their own constructors give
 * them. The constructor is package-private, so only code in sb.ui.lb can build a manager. Only the
 * exit, new-book and create-key getters are public.
 */
package sb.ui.lb;

import sb.ui.action.CreateBookKeyAction;
import sb.ui.action.HelpAction;
import sb.ui.action.NewBookAction;
import sb.ui.editor.Editor;

/**
 * Class managng actions (Menu bar, toolbars, etc...)
 */
public class ActionManager {

  /**
   * Built during field initialisation, before the constructor body runs, and needs neither the
   * editor nor the browser.
   */
  private final HelpAction helpAction = new HelpAction();
  private final ImportAction importAction;
  private final ExportAction exportAction;
  private final ExitAction exitAction;
  private final PropertiesAction propAction;
  private final DeleteBookAction delAction;
  private final SearchAction searchAction;
  private final ForwardAction forwardAction;
  private final BackAction backAction;
  private final PrintAction printAction;
  private final OpenBookAction openAction;
  private final NewBookAction newBookAction;
  private final CreateBookKeyAction createBookKeyAction;

  ActionManager(final Editor editor, final LibraryBrowser browser) {

    importAction = new ImportAction(browser);
    exportAction = new ExportAction(browser);
    exitAction = new ExitAction(browser);
    propAction = new PropertiesAction(browser, editor);
    delAction = new DeleteBookAction(browser);
    searchAction = new SearchAction(browser);
    forwardAction = new ForwardAction(browser);
    backAction = new BackAction(browser);
    printAction = new PrintAction(editor, browser);
    openAction = new OpenBookAction(browser);
    newBookAction = new NewBookAction(editor);
    createBookKeyAction = new CreateBookKeyAction(editor, browser);

    // These three are switched on unconditionally at construction. The state of the other actions
    // is left to their own classes and to later callers.
    importAction.setEnabled(true);
    exitAction.setEnabled(true);
    helpAction.setEnabled(true);
  }

  /**
   * Each getter returns the same instance on every call, so a setEnabled call through one caller
   * is seen by every other holder.
   */
  HelpAction getHelpAction() {
    return helpAction;
  }

  ImportAction getImportAction() {
    return importAction;
  }

  ExportAction getExportAction() {
    return exportAction;
  }

  public ExitAction getExitAction() {
    return exitAction;
  }

  PropertiesAction getPropAction() {
    return propAction;
  }

  DeleteBookAction getDeleteAction() {
    return delAction;
  }

  SearchAction getSearchAction() {
    return searchAction;
  }

  ForwardAction getForwardAction() {
    return forwardAction;
  }

  BackAction getBackAction() {
    return backAction;
  }

  PrintAction getPrintAction() {
    return printAction;
  }

  OpenBookAction getOpenAction() {
    return openAction;
  }

  public NewBookAction getNewBookAction() {
    return newBookAction;
  }

  public CreateBookKeyAction getCreateBookKeyAction() {
    return createBookKeyAction;
  }
}
