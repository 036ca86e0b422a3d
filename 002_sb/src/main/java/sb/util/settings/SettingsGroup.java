package sb.util.settings;

/**
 * This enum lists names of the groups of options which can be exported/imported
 */
public enum SettingsGroup {
    
    /** language settings */ 
    Language,
    /** stores values related to educational dialog "do not show again" */ 
    Dialogs,
    Toolbars, 
    Menus, 
    /** user options (copyright, page margins, page layout, units, number of pages) */ 
    UserOptions, 
    /** update settings group*/ 
    Updates, 
    /** print dialog settings*/ 
    Printing, 
    Spellcheck, 
    /** Library browser columns position and width*/ 
    LBColumns
}
