package sb.ui.editor;

import sb.model.Selnovik;

/**
 * Where an open book is opened: the state of its content and of its study guide.
 */
public class BookState {

    private final BookletState contentState;

    private final BookletState studyGuideState;

    public BookState(Selnovik selnovik) {
        contentState = new BookletState(selnovik.getContent());
        studyGuideState = (selnovik.getStudyGuide() == null) ? null : new BookletState(selnovik.getStudyGuide());
    }

    public BookletState getContentState() {
        return contentState;
    }

    public BookletState getStudyGuideState() {
        return studyGuideState;
    }
}
