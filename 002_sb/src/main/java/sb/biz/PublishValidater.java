/*
 * Checks a book's metadata before publishing and reports the first missing field as a
 * ValidationInfo code.
 */
package sb.biz;

import sb.model.BookMetadata;

public class PublishValidater {
    
    public static ValidationInfo validate(BookMetadata bm) {
    
        if (bm.getTitle() == null ||
            bm.getTitle().trim().length() == 0) {
            return new ValidationInfo(false, ValidationInfo.BOOK_TITLE);
        }
        
        if (bm.getLanguageInfo() == null) {
            return new ValidationInfo(false,
                ValidationInfo.LOCALE_LANGUAGE);
        }
        if (bm.getCopyrightHolder() == null ||
            bm.getCopyrightHolder().trim().length() == 0) {
            return new ValidationInfo(false,
                ValidationInfo.COPYRIGHTHOLDER);
        }
        if (bm.getCopyrightYear() == null ||
            bm.getCopyrightYear().trim().length() == 0) {
            return new ValidationInfo(false,
                ValidationInfo.COPYRIGHTYEAR);
        }
        
        return new ValidationInfo(true, ValidationInfo.NONE);
        
    }
    
    /**
     * The constructor is private, so instances come only from validate.
     */
    public static class ValidationInfo {
        
        public static final int NONE = -1;
        public static final int SHELL_TITLE = 0;
        public static final int AUTHOR = 1;
        public static final int BOOK_TITLE = 2;
        public static final int LOCALE_LANGUAGE = 3;
        public static final int TOPICS = 4;
        public static final int COPYRIGHTHOLDER = 5;
        public static final int COPYRIGHTYEAR = 6;
        
        private boolean valid;
        private int invalidField;
        
        private ValidationInfo(boolean valid, int field) {
            this.valid = valid;
            this.invalidField = field;
        }
        
        public boolean valid() {
            return valid;
        }
        
        public int invalidField() {
            return invalidField;
        }
        
    }
}
