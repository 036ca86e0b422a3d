/*
 * Builds the editor's object actions and runs them on the current selection. The constructor makes
 * one ToolAction for each insert tool and one ObjectAction for each selection command, then calls
 * refreshState, which sets every enabled flag from the active book, the selection and the active
 * tool. Each ObjectAction forwards to a private operation, and most of these hand the change to
 * the editor's PageItemsHandler. Inserting goes from insert to createItem, then to the handler,
 * then to follow-up steps for ideas and clips. A study link takes two steps: startStudyLink stores
 * the source item and activates the study-link tool, and link or insertLinked then joins the
 * source to a target.
 */
package sb.ui.editor;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sb.biz.ObjectPropertyClearer;
import sb.biz.PageItemsHandler;
import sb.biz.StudyLinkManager;
import sb.biz.UserManager;
import sb.editor.comp.IdeaComponent;
import sb.editor.comp.PageItemComponent;
import sb.model.Booklet;
import sb.model.GraphicsThingy;
import sb.model.GroupThingy;
import sb.model.Idea;
import sb.model.ImageThingy;
import sb.model.LineStyle;
import sb.model.MediaThingy;
import sb.model.Page;
import sb.model.PageItem;
import sb.model.Selnovik;
import sb.model.SelnovikUser;
import sb.model.TextThingy;
import sb.model.Thingy;
import sb.ui.ColorDialog;
import sb.ui.ImageFileChooser;
import sb.ui.LineStyleDialog;
import sb.ui.RepeatDialog;
import sb.ui.action.IdeaMouseListener;
import sb.ui.action.SBAction;
import sb.ui.editor.ViewModeToolbar.ViewMode;
import sb.ui.surface.SelectionModel;
import sb.ui.surface.SurfaceManager;
import sb.ui.surface.SurfaceTool;
import sb.ui.surface.SwingSurface;
import sb.ui.undo.edits.StudyLinkEdit;
import sb.util.IdGen;
import sb.util.bundle.LocaleBundle;
import sb.widget.WidgetManager;

/**
 * The editor's actions on the objects of the pages: the insert tools, delete, the z order, group
 * and ungroup, line style and colours, repeat on a range of pages, study links and media clips;
 * and the making of a new item when an insert tool is used on a surface. The actions are enabled
 * for what is selected ({@link #refreshState()}, run on every change of the selection).
 */
public class ObjectActions {

    /**
     * Used only to record image files or data that cannot be read, in chooseImage and
     * getImageSize.
     */
    private static final Logger log = Logger.getLogger(ObjectActions.class);

    /**
     * Prefix of every message key built here: action keys such as KEY + "delete", dialog keys, and
     * the messages passed to showMessage.
     */
    private static final String KEY = "sb.ui.editor.ObjectActions.";

    /** Size of an item inserted with a click, in inches. */
    private static final float DEFAULT_WIDTH = 1.5f;

    /**
     * Paired with DEFAULT_WIDTH to give 1.5 by 1 inch. getImageSize also falls back to this pair
     * when the data cannot be decoded. Lines override the height with 0 and text overrides the
     * width with 2.
     */
    private static final float DEFAULT_HEIGHT = 1f;

    /** An image inserted with a click is at most this large, in inches. */
    private static final float DEFAULT_IMAGE_SIZE = 3f;

    /**
     * Source of the selection, surfaces, handlers, choosers and undo managers. It is also the
     * parent component for the dialogs and messages.
     */
    private final Editor editor;

    /**
     * Holds only the tools whose isInsertTool() is true. A lookup of any other tool, such as
     * STUDY_LINK, gives null. Because it is an EnumMap, refreshState walks the tools in the enum's
     * declaration order.
     */
    private final Map<SurfaceTool, ToolAction> tools = new EnumMap<SurfaceTool, ToolAction>(SurfaceTool.class);

    /**
     * Every ObjectAction made in the constructor, in the order it was made, registered through
     * add.
     */
    private final List<SBAction> selectionActions = new ArrayList<SBAction>();

    /**
     * This field and the SBAction fields after it are each assigned once in the constructor and
     * returned by their getters. Each starts disabled, and only refreshState turns it on or off.
     */
    private final SBAction delete;

    private final SBAction bringToFront;

    private final SBAction sendToBack;

    private final SBAction bringForward;

    private final SBAction sendBackward;

    private final SBAction group;

    private final SBAction ungroup;

    private final SBAction lineStyle;

    private final SBAction lineColor;

    private final SBAction fillColor;

    private final SBAction repeat;

    private final SBAction stopRepeating;

    private final SBAction studyLink;

    private final SBAction followStudyLink;

    private final SBAction breakStudyLink;

    private final SBAction playClip;

    private final SBAction chooseClip;

    private final SBAction changePicture;

    /**
     * Shared by playClip, which sets the selected clip on it before each run.
     */
    private final ShowMediaPlayerAction showMediaPlayer;

    /**
     * The three dialogs below stay null until their getter first runs. refreshState updates the
     * line-style dialog only once it exists.
     */
    private LineStyleDialog lineStyleDialog;

    private ColorDialog lineColorDialog;

    private ColorDialog fillColorDialog;

    /**
     * Made on first use in chooseImage and then reused, both when inserting an image and when
     * changing a picture.
     */
    private ImageFileChooser imageFileChooser;

    /**
     * Order matters here. The tools and showMediaPlayer are built before the actions that use
     * them. refreshState comes last because it reads every action field, and calling it earlier
     * would hit unassigned (null) fields.
     */
    public ObjectActions(Editor editor) {
        this.editor = editor;
        for (SurfaceTool tool : SurfaceTool.values()) {
            if (tool.isInsertTool()) {
                tools.put(tool, new ToolAction(tool));
            }
        }
        showMediaPlayer = new ShowMediaPlayerAction(editor);
        // Each anonymous action supplies only perform(). ObjectAction.actionPerformed calls
        // perform() only while the action is enabled, so the casts and get() calls inside rely on
        // the conditions set in refreshState.
        delete = add(new ObjectAction("delete", "edit-delete") {
            @Override
            void perform() {
                deleteSelection();
            }
        });
        bringToFront = add(new ObjectAction("bringToFront", "object-to-front") {
            @Override
            void perform() {
                reorder(true, true);
            }
        });
        sendToBack = add(new ObjectAction("sendToBack", "object-to-back") {
            @Override
            void perform() {
                reorder(false, true);
            }
        });
        bringForward = add(new ObjectAction("bringForward", "object-forward") {
            @Override
            void perform() {
                reorder(true, false);
            }
        });
        sendBackward = add(new ObjectAction("sendBackward", "object-backward") {
            @Override
            void perform() {
                reorder(false, false);
            }
        });
        group = add(new ObjectAction("group", "object-group") {
            @Override
            void perform() {
                groupSelection();
            }
        });
        ungroup = add(new ObjectAction("ungroup", "object-ungroup") {
            @Override
            void perform() {
                ungroupSelection();
            }
        });
        lineStyle = add(new ObjectAction("lineStyle", "format-line-style") {
            @Override
            void perform() {
                showNearPointer(getLineStyleDialog());
            }
        });
        lineColor = add(new ObjectAction("lineColor", "format-stroke-color") {
            @Override
            void perform() {
                showNearPointer(getLineColorDialog());
            }
        });
        fillColor = add(new ObjectAction("fillColor", "format-fill-color") {
            @Override
            void perform() {
                showNearPointer(getFillColorDialog());
            }
        });
        repeat = add(new ObjectAction("repeat", "object-repeat") {
            @Override
            void perform() {
                repeatSelection();
            }
        });
        // A null icon key means the action has no icon. This applies here and to breakStudyLink,
        // chooseClip and changePicture.
        stopRepeating = add(new ObjectAction("stopRepeating", null) {
            @Override
            void perform() {
                stopRepeatingSelection();
            }
        });
        studyLink = add(new ObjectAction("studyLink", "insert-link") {
            @Override
            void perform() {
                startStudyLink();
            }
        });
        followStudyLink = add(new ObjectAction("followStudyLink", "go-jump") {
            @Override
            void perform() {
                // refreshState enables this action only when exactly one item is selected and it
                // has a study link, so get() returns that item.
                followStudyLink(getSelection().get());
            }
        });
        breakStudyLink = add(new ObjectAction("breakStudyLink", null) {
            @Override
            void perform() {
                breakStudyLink(getSelection().get());
            }
        });
        playClip = add(new ObjectAction("playClip", "media-playback-start") {
            @Override
            void perform() {
                // The cast holds because playClip is enabled only when the single selected item is
                // a MediaThingy that is not empty. The player is then run directly with a null
                // event.
                showMediaPlayer.setClip((MediaThingy) getSelection().get());
                showMediaPlayer.actionPerformed(null);
            }
        });
        chooseClip = add(new ObjectAction("chooseClip", null) {
            @Override
            void perform() {
                // The clip's isAudio() flag decides whether the audio or the video chooser adds
                // the file to this clip.
                MediaThingy clip = (MediaThingy) getSelection().get();
                (clip.isAudio() ? editor.getAudioFileChooser() : editor.getVideoFileChooser()).addMedia(clip, true);
            }
        });
        changePicture = add(new ObjectAction("changePicture", null) {
            @Override
            void perform() {
                // chooseClip and changePicture are enabled only for a single item of the cast
                // type.
                changePicture((ImageThingy) getSelection().get());
            }
        });
        refreshState();
    }

    /**
     * Registers the action and returns it, so each field can be assigned and registered in one
     * expression.
     */
    private SBAction add(SBAction action) {
        selectionActions.add(action);
        return action;
    }

    /**
     * Read from the editor on each call, so the selection is never cached here.
     */
    private SelectionModel getSelection() {
        return editor.getSelectionModel();
    }

    // ------------------------------------------------------------------ getters

    /**
     * @return the action making the tool active, null for the study-link tool
     */
    public SBAction getToolAction(SurfaceTool tool) {
        // Answered from the EnumMap, which holds entries for insert tools only.
        return tools.get(tool);
    }

    public SBAction getDelete() {
        return delete;
    }

    public SBAction getBringToFront() {
        return bringToFront;
    }

    public SBAction getSendToBack() {
        return sendToBack;
    }

    public SBAction getBringForward() {
        return bringForward;
    }

    public SBAction getSendBackward() {
        return sendBackward;
    }

    public SBAction getGroup() {
        return group;
    }

    public SBAction getUngroup() {
        return ungroup;
    }

    public SBAction getLineStyle() {
        return lineStyle;
    }

    public SBAction getLineColor() {
        return lineColor;
    }

    public SBAction getFillColor() {
        return fillColor;
    }

    public SBAction getRepeat() {
        return repeat;
    }

    public SBAction getStopRepeating() {
        return stopRepeating;
    }

    public SBAction getStudyLink() {
        return studyLink;
    }

    public SBAction getFollowStudyLink() {
        return followStudyLink;
    }

    public SBAction getBreakStudyLink() {
        return breakStudyLink;
    }

    public SBAction getPlayClip() {
        return playClip;
    }

    public SBAction getChooseClip() {
        return chooseClip;
    }

    public SBAction getChangePicture() {
        return changePicture;
    }

    public ShowMediaPlayerAction getShowMediaPlayer() {
        return showMediaPlayer;
    }

    /**
     * The dialog's listener calls applyLineStyle when a style is chosen. The style is therefore
     * applied to whatever is selected at that moment, not to what was selected when the dialog
     * opened.
     */
    public LineStyleDialog getLineStyleDialog() {
        if (lineStyleDialog == null) {
            lineStyleDialog = new LineStyleDialog(editor, new LineStyleDialog.Listener() {
                public void lineStyleChosen(LineStyle style) {
                    applyLineStyle(style);
                }
            });
        }
        return lineStyleDialog;
    }

    public ColorDialog getLineColorDialog() {
        if (lineColorDialog == null) {
            // Both colour dialogs go through applyColor. The line dialog passes true
            // (line/foreground), the fill dialog passes false. The key gives each dialog its own
            // message key.
            lineColorDialog = new ColorDialog(editor, KEY + "lineColor", new ColorDialog.Listener() {
                public void colorChosen(Color color) {
                    applyColor(color, true);
                }
            });
        }
        return lineColorDialog;
    }

    public ColorDialog getFillColorDialog() {
        if (fillColorDialog == null) {
            fillColorDialog = new ColorDialog(editor, KEY + "fillColor", new ColorDialog.Listener() {
                public void colorChosen(Color color) {
                    applyColor(color, false);
                }
            });
        }
        return fillColorDialog;
    }

    /**
     * @return a menu of the insert tools
     */
    public JMenu createInsertMenu() {
        // The insert menu lists eight tools in a fixed order. Each listed tool must be an insert
        // tool, because only insert tools have an entry in tools.
        JMenu menu = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.insert");
        for (SurfaceTool tool : new SurfaceTool[] { SurfaceTool.INSERT_TEXT, SurfaceTool.INSERT_IMAGE,
                SurfaceTool.INSERT_LINE, SurfaceTool.INSERT_RECTANGLE, SurfaceTool.INSERT_OVAL, SurfaceTool.INSERT_AUDIO,
                SurfaceTool.INSERT_VIDEO, SurfaceTool.INSERT_IDEA }) {
            menu.add(WidgetManager.getMenuItem(tools.get(tool)));
        }
        return menu;
    }

    /**
     * @return a menu of the actions on the selected objects
     */
    public JMenu createObjectMenu() {
        // The items are grouped by separators in this order: delete; arrange (front, forward,
        // backward, back), group and ungroup; line style and colours; repeat; study links; media
        // and picture.
        JMenu menu = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.object");
        menu.add(WidgetManager.getMenuItem(delete));
        menu.addSeparator();
        JMenu arrange = WidgetManager.getMenu("sb.ui.editor.EditorMenuBar.arrange");
        arrange.add(WidgetManager.getMenuItem(bringToFront));
        arrange.add(WidgetManager.getMenuItem(bringForward));
        arrange.add(WidgetManager.getMenuItem(sendBackward));
        arrange.add(WidgetManager.getMenuItem(sendToBack));
        menu.add(arrange);
        menu.add(WidgetManager.getMenuItem(group));
        menu.add(WidgetManager.getMenuItem(ungroup));
        menu.addSeparator();
        menu.add(WidgetManager.getMenuItem(lineStyle));
        menu.add(WidgetManager.getMenuItem(lineColor));
        menu.add(WidgetManager.getMenuItem(fillColor));
        menu.addSeparator();
        menu.add(WidgetManager.getMenuItem(repeat));
        menu.add(WidgetManager.getMenuItem(stopRepeating));
        menu.addSeparator();
        menu.add(WidgetManager.getMenuItem(studyLink));
        menu.add(WidgetManager.getMenuItem(followStudyLink));
        menu.add(WidgetManager.getMenuItem(breakStudyLink));
        menu.addSeparator();
        menu.add(WidgetManager.getMenuItem(playClip));
        menu.add(WidgetManager.getMenuItem(chooseClip));
        menu.add(WidgetManager.getMenuItem(changePicture));
        return menu;
    }

    // ------------------------------------------------------------------ state

    /**
     * Makes a tool the active tool of the surfaces (null: selecting); the surfaces show its cursor.
     * A study link not finished is dropped when another tool is chosen.
     */
    public void setActiveTool(SurfaceTool tool) {
        // The tool is set on the surface manager first. refreshState runs last so that each
        // ToolAction's selected flag reflects the new tool.
        SurfaceManager surfaceManager = editor.getSurfaceManager();
        surfaceManager.setActiveTool(tool);
        // For example, after startStudyLink, choosing the text tool clears the pending link
        // source, while choosing STUDY_LINK again keeps it.
        if (tool != SurfaceTool.STUDY_LINK && editor.getStudyLinkManager().getLinkableItem() != null) {
            editor.getStudyLinkManager().setLinkableItem(null);
        }
        // A null tool gives a null cursor, which is set on every surface.
        Cursor cursor = tool == null ? null : tool.getCursor();
        for (SwingSurface surface : surfaceManager.getSurfaces()) {
            surface.setCursor(cursor);
        }
        refreshState();
    }

    /**
     * Enables the tools for the open book and the actions for the selection.
     */
    public void refreshState() {
        Selnovik book = editor.getActiveBook();
        // With no open book, or a book the editor does not allow editing, every insert tool is
        // disabled.
        boolean canEdit = book != null && editor.isEditable(book);
        for (ToolAction tool : tools.values()) {
            tool.setEnabled(canEdit);
            // Only the ToolAction whose tool is the active one is marked selected, so at most one
            // insert tool shows as pressed.
            tool.putValue(SBAction.SELECTED_KEY,
                    Boolean.valueOf(editor.getSurfaceManager().getActiveTool() == tool.tool));
        }
        SelectionModel selection = getSelection();
        List<Thingy> thingies = getSelectedThingies();
        boolean editable = canChange(selection);
        // The collapsed thingy count must equal the selection size. For example, a text thingy
        // selected together with an idea gives 1 against 2, which disables arranging, grouping and
        // styling.
        boolean changeThingies = editable && !thingies.isEmpty() && thingies.size() == selection.size();
        // item and thingy are set only when exactly one item is selected. thingy stays null for a
        // single item that is not a Thingy, such as an Idea.
        PageItem item = selection.size() == 1 ? selection.get() : null;
        Thingy thingy = (item instanceof Thingy) ? (Thingy) item : null;

        delete.setEnabled(editable && !selection.isEmpty());
        bringToFront.setEnabled(changeThingies);
        sendToBack.setEnabled(changeThingies);
        bringForward.setEnabled(changeThingies);
        sendBackward.setEnabled(changeThingies);
        // Grouping is offered only when checkGroupable returns null, meaning there is no refusal.
        // groupSelection repeats the check and shows the refusal as a message.
        group.setEnabled(changeThingies && PageItemsHandler.checkGroupable(thingies) == null);
        // Ungroup needs a single selected GroupThingy that is not repeating.
        ungroup.setEnabled(editable && thingy instanceof GroupThingy && !thingy.isRepeating());
        lineStyle.setEnabled(changeThingies);
        lineColor.setEnabled(changeThingies);
        fillColor.setEnabled(changeThingies);
        Page page = selection.getPage();
        // Repeating also needs the page to belong to a booklet and to be a content-type page.
        // repeatSelection counts its range over that booklet's content-type pages.
        boolean onContentPage = page != null && page.getBooklet() != null && page.getPageType().isContentTypePage();
        // Repeat is enabled only for a single thingy that is not already repeating, not inside a
        // group, on a content page, and not a linked TextThingy.
        repeat.setEnabled(editable && thingy != null && !thingy.isRepeating() && thingy.getGroupThingy() == null
                && onContentPage && !(thingy instanceof TextThingy && ((TextThingy) thingy).isLinked()));
        // Stop repeating needs only an editable, single, repeating thingy on a page.
        stopRepeating.setEnabled(editable && thingy != null && thingy.isRepeating() && page != null);
        boolean hasStudyGuide = book != null && book.getStudyGuide() != null;
        // A new study link needs a single item with no link yet, a book with a study guide, and an
        // item in a booklet. A group member is excluded, but non-thingy items such as ideas pass
        // the group test.
        studyLink.setEnabled(editable && item != null && item.getStudyLink() == null && hasStudyGuide
                && item.getBooklet() != null && (thingy == null || thingy.getGroupThingy() == null));
        // Following a link does not require edit rights, unlike making or breaking one.
        followStudyLink.setEnabled(item != null && item.getStudyLink() != null);
        breakStudyLink.setEnabled(editable && item != null && item.getStudyLink() != null);
        playClip.setEnabled(item instanceof MediaThingy && !((MediaThingy) item).isEmpty());
        chooseClip.setEnabled(editable && item instanceof MediaThingy);
        changePicture.setEnabled(editable && item instanceof ImageThingy);
        // Keeps an open line-style dialog showing the style of the single selected thingy. For
        // anything else it shows null.
        if (lineStyleDialog != null) {
            lineStyleDialog.setLineStyle(thingy == null ? null : thingy.getLineStyle());
        }
    }

    /**
     * @return true if the user may change the selected items
     */
    private boolean canChange(SelectionModel selection) {
        // There must be a page and an editable selection. A page with no book falls back to the
        // global permission check; otherwise the editor decides for that book.
        Page page = selection.getPage();
        if (page == null || !selection.isEditable()) {
            return false;
        }
        Selnovik book = page.getBook();
        return book == null ? sb.biz.Permissions.isBookEditingAllowed() : editor.isEditable(book);
    }

    /**
     * @return the selected thingies; a member of a group stands for its group
     */
    private List<Thingy> getSelectedThingies() {
        // Members collapse to their top group and duplicates are dropped. For example, members A
        // and B of group G give [G]. The contains check is linear, so the loop is quadratic in the
        // selection size.
        List<Thingy> result = new ArrayList<Thingy>();
        for (Thingy thingy : getSelection().getThingies()) {
            Thingy top = thingy.getGroupThingy() == null ? thingy : thingy.getTopGroupThingy();
            if (!result.contains(top)) {
                result.add(top);
            }
        }
        return result;
    }

    /**
     * Same collapsing as getSelectedThingies, but items that are not thingies, such as ideas, are
     * kept. Delete uses this list, so selecting one member deletes the whole top group.
     */
    private List<PageItem> getSelectedItems() {
        List<PageItem> result = new ArrayList<PageItem>();
        for (PageItem item : getSelection().getItems()) {
            if (item instanceof Thingy && ((Thingy) item).getGroupThingy() != null) {
                item = ((Thingy) item).getTopGroupThingy();
            }
            if (!result.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Items of other owners that are changed lose their object properties (the user is warned).
     */
    private void clearForeignProperties(List<Thingy> thingies) {
        // Called before grouping, line style, colour and repeat, after their checks pass. It is
        // not called before delete or reorder.
        for (Thingy thingy : thingies) {
            ObjectPropertyClearer.checkToClearProperties(editor, thingy, true);
        }
    }

    // ------------------------------------------------------------------ the operations

    private void deleteSelection() {
        // An empty list never reaches the handler.
        List<PageItem> items = getSelectedItems();
        if (!items.isEmpty()) {
            editor.getPageItemsHandler().delete(items);
        }
    }

    /**
     * direction is true for towards the front. toFront is true for going all the way rather than
     * one step. For example, bringToFront passes (true, true) and sendBackward passes (false,
     * false).
     */
    private void reorder(boolean direction, boolean toFront) {
        List<Thingy> thingies = getSelectedThingies();
        if (!thingies.isEmpty()) {
            editor.getPageItemsHandler().reorder(thingies, direction, toFront);
        }
    }

    private void groupSelection() {
        List<Thingy> thingies = getSelectedThingies();
        // The refusal is a message key, turned into text by showMessage. Foreign properties are
        // cleared only after the check passes.
        String refusal = PageItemsHandler.checkGroupable(thingies);
        if (refusal != null) {
            showMessage(refusal);
            return;
        }
        clearForeignProperties(thingies);
        editor.getPageItemsHandler().group(thingies);
    }

    private void ungroupSelection() {
        // This works on the single selected item itself, without collapsing, so the selected item
        // must be the group.
        PageItem item = getSelection().get();
        if (item instanceof GroupThingy) {
            editor.getPageItemsHandler().ungroup((GroupThingy) item);
        }
    }

    /**
     * Gives the selected thingies a line style.
     */
    public void applyLineStyle(LineStyle style) {
        // The method is public and also called from the dialog listener, so it checks again that
        // there is a style, a selection and edit rights. processSelectionChange afterwards lets
        // the UI that depends on the selection see the new style.
        List<Thingy> thingies = getSelectedThingies();
        if (style == null || thingies.isEmpty() || !canChange(getSelection())) {
            return;
        }
        clearForeignProperties(thingies);
        editor.getPageItemsHandler().setLineStyle(thingies, style);
        editor.getSelectionProcessor().processSelectionChange();
    }

    /**
     * Gives the selected thingies a line or fill colour (null: none).
     */
    public void applyColor(Color color, boolean foreground) {
        // Unlike applyLineStyle, a null colour passes through and means no colour.
        List<Thingy> thingies = getSelectedThingies();
        if (thingies.isEmpty() || !canChange(getSelection())) {
            return;
        }
        clearForeignProperties(thingies);
        editor.getPageItemsHandler().setColor(thingies, color, foreground);
        editor.getSelectionProcessor().processSelectionChange();
    }

    private void repeatSelection() {
        // This relies on repeat being enabled only for a single thingy on a content page in a
        // booklet. The dialog gets the current page number and the count of content-type pages,
        // for example page 3 of 10.
        Thingy thingy = (Thingy) getSelection().get();
        Page page = getSelection().getPage();
        Booklet booklet = page.getBooklet();
        RepeatDialog dialog = new RepeatDialog(editor, page.getPageNumber(),
                booklet.getContentTypePages().size());
        if (dialog.showDialog()) {
            // Properties are cleared only when the user confirms the dialog.
            clearForeignProperties(java.util.Collections.singletonList(thingy));
            editor.getPageItemsHandler().repeat(thingy, dialog.getStart(), dialog.getEnd(), dialog.getRepeatType());
        }
    }

    private void stopRepeatingSelection() {
        Thingy thingy = (Thingy) getSelection().get();
        // The selection's page is passed along with the thingy.
        editor.getPageItemsHandler().stopRepeating(thingy, getSelection().getPage());
    }

    /**
     * Starts a study link from the selected item: the study-link tool is active until the user
     * clicks an item or a page of the other booklet.
     */
    private void startStudyLink() {
        // The source is stored before setActiveTool, which keeps it only because the tool is
        // STUDY_LINK. The view mode then widens to Both whenever the current mode would hide the
        // other booklet.
        PageItem item = getSelection().get();
        StudyLinkManager linkManager = editor.getStudyLinkManager();
        linkManager.setLinkableItem(item);
        editor.setActiveTool(SurfaceTool.STUDY_LINK);
        if (item.getBooklet().isBook() && ViewMode.Book.equals(editor.getViewModeToolbar().getViewMode())) {
            editor.getViewModeToolbar().setViewMode(ViewMode.Both);
        } else if (!item.getBooklet().isBook()
                && ViewMode.StudyGuide.equals(editor.getViewModeToolbar().getViewMode())) {
            editor.getViewModeToolbar().setViewMode(ViewMode.Both);
        }
    }

    /**
     * Joins the item the study link was started from with another, as an undoable edit.
     */
    public void link(PageItem linkable, PageItem item) {
        // The link is made first, then recorded as an undoable edit. Both outlines are refreshed
        // because either end may appear in an outline tree.
        editor.getPageItemsHandler().link(linkable, item);
        editor.getEditorUndoManager().getActiveManager().addEdit(new StudyLinkEdit(editor, linkable, item, true));
        updateOutline(linkable);
        updateOutline(item);
    }

    private void updateOutline(PageItem item) {
        // The book or study-guide outline tree is chosen by isBook(). The refresh is skipped when
        // the item has no booklet or the tree does not exist.
        if (item.getBooklet() != null && editor.getOutlineEditorTree(item.getBooklet().isBook()) != null) {
            editor.getOutlineEditorTree(item.getBooklet().isBook()).updateCellRenderers();
        }
    }

    /**
     * Turns the pages to the item the given item is linked with and selects it.
     */
    public void followStudyLink(PageItem item) {
        if (item == null || item.getStudyLink() == null) {
            return;
        }
        // This mirrors startStudyLink: the view widens to Both when the linked item's booklet is
        // hidden by the current mode.
        PageItem linked = item.getStudyLink();
        Booklet booklet = linked.getBooklet();
        if (booklet != null) {
            ViewMode mode = editor.getViewModeToolbar().getViewMode();
            if ((booklet.isBook() && ViewMode.StudyGuide.equals(mode))
                    || (!booklet.isBook() && ViewMode.Book.equals(mode))) {
                editor.getViewModeToolbar().setViewMode(ViewMode.Both);
            }
        }
        editor.getPagesHandler().turn(linked);
        // Thingies get their page through getPageSafe; other items use getPage.
        Page page = (linked instanceof Thingy) ? ((Thingy) linked).getPageSafe() : linked.getPage();
        SelectionModel selection = getSelection();
        // The deselect and select run between setDisableEvents(true) and setDisableEvents(false).
        // The second call must be reached, or the model is left with events off.
        selection.setDisableEvents(true);
        selection.deselectAll();
        selection.select(linked, page);
        selection.setDisableEvents(false);
    }

    private void breakStudyLink(PageItem item) {
        // breakLink may return null, and only a non-null edit is added to the undo manager.
        // refreshState runs either way, because the link state changes which actions are enabled.
        javax.swing.undo.UndoableEdit edit = editor.getStudyLinkManager().breakLink(item);
        if (edit != null) {
            editor.getEditorUndoManager().getActiveManager().addEdit(edit);
        }
        refreshState();
    }

    private void changePicture(ImageThingy image) {
        // A null result (cancelled or unreadable) leaves the picture as it was.
        byte[] data = chooseImage();
        if (data != null) {
            editor.getPageItemsHandler().setData(image, data, null);
        }
    }

    /**
     * This returns bytes only when ImageIO can decode them; ImageIO.read returns null when no
     * reader knows the format. Both that case and an IOException show the same message and return
     * null.
     */
    private byte[] chooseImage() {
        if (imageFileChooser == null) {
            imageFileChooser = new ImageFileChooser();
        }
        File file = imageFileChooser.chooseFile(editor);
        if (file == null) {
            return null;
        }
        try {
            byte[] data = ImageFileChooser.readFile(file);
            if (ImageIO.read(new ByteArrayInputStream(data)) == null) {
                showMessage(KEY + "unreadableImage");
                return null;
            }
            return data;
        } catch (IOException e) {
            log.warn("cannot read " + file, e);
            showMessage(KEY + "unreadableImage");
            return null;
        }
    }

    // ------------------------------------------------------------------ inserting

    /**
     * Makes a new item with an insert tool on a surface.
     *
     * @param bounds where the user dragged, in inches; after a click only its place counts
     * @param sized true if the user dragged a size
     * @param lineDirection direction of a new line (see {@link GraphicsThingy#getLineDirection()})
     * @return the new item, null if none was made
     */
    public PageItem insert(SurfaceTool tool, SwingSurface surface, Rectangle2D.Float bounds, boolean sized,
            int lineDirection) {
        // No page or no item means nothing is inserted and null is returned.
        Page page = surface.getPage();
        if (page == null) {
            return null;
        }
        PageItem item = createItem(tool, page, bounds, sized, lineDirection);
        if (item == null) {
            return null;
        }
        // The item is inserted before the follow-up steps, because getRenderedComponent needs the
        // new item's component to exist.
        editor.getPageItemsHandler().insert(item, page);
        if (item instanceof Idea) {
            // Hidden ideas are shown by selecting the ideas view menu item, so the new idea is
            // visible.
            if (!editor.isIdeasShown()) {
                editor.getEditorMenuBar().getIdeasViewMenuItem().setSelected(true);
            }
            // Title editing starts only if the rendered component is an IdeaComponent.
            PageItemComponent pic = editor.getSurfaceManager().getRenderedComponent(item);
            if (pic instanceof IdeaComponent) {
                IdeaMouseListener.editTitle(editor, (IdeaComponent) pic);
            }
        } else if (item instanceof MediaThingy) {
            // A new clip opens the audio or video chooser at once to fill it.
            MediaThingy clip = (MediaThingy) item;
            (clip.isAudio() ? editor.getAudioFileChooser() : editor.getVideoFileChooser()).addMedia(clip, true);
        }
        return item;
    }

    /**
     * Makes a new item with an insert tool and links it with the item a study link was started from.
     */
    public void insertLinked(SurfaceTool tool, SwingSurface surface, Rectangle2D.Float bounds, PageItem linkable) {
        // sized is false, so the item is made as after a click: at the clicked place, with its
        // default size.
        PageItem item = insert(tool, surface, bounds, false, 8);
        if (item != null) {
            link(linkable, item);
        }
    }

    /**
     * @return the new item of the tool, sized and placed, null if the user cancelled or it cannot be
     *         put on the page
     */
    PageItem createItem(SurfaceTool tool, Page page, Rectangle2D.Float bounds, boolean sized, int lineDirection) {
        // The switch picks the kind of item and its default size. The steps after the switch apply
        // owner, security, place and size to every thingy.
        Selnovik book = page.getBook();
        SelnovikUser user = UserManager.getActiveUser();
        Thingy thingy;
        float width = DEFAULT_WIDTH;
        float height = DEFAULT_HEIGHT;
        switch (tool) {
        case INSERT_IDEA:
            // Ideas are allowed only on content pages. The idea returns early, so it skips the
            // common steps and takes only its y from bounds.
            if (!page.getPageType().isContentTypePage()) {
                showMessage(KEY + "ideaContentOnly");
                return null;
            }
            Idea idea = new Idea(IdGen.idea());
            idea.setName(LocaleBundle.getText(KEY + "newIdea"));
            idea.setY(bounds.y);
            return idea;
        case INSERT_TEXT:
            // A page with a book gets a text thingy from the book for the active user. Otherwise a
            // plain text thingy with a white background is made. Either way the click width is 2
            // inches.
            if (book != null) {
                thingy = book.getNewTextThingy(user);
            } else {
                thingy = new TextThingy(IdGen.thingy());
                thingy.setBackgroundColor(Color.white);
            }
            width = 2f;
            break;
        case INSERT_IMAGE:
            // The file is chosen before anything is made, so cancelling inserts nothing. After a
            // click, the size comes from the image.
            byte[] data = chooseImage();
            if (data == null) {
                return null;
            }
            thingy = new ImageThingy(IdGen.thingy());
            thingy.setData(data);
            if (!sized) {
                float[] size = getImageSize(data);
                width = size[0];
                height = size[1];
            }
            break;
        case INSERT_LINE:
            GraphicsThingy line = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.LINE);
            line.setLineDirection(sized ? lineDirection : 0);
            height = 0f;
            thingy = line;
            break;
        case INSERT_RECTANGLE:
            thingy = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.RECT);
            break;
        case INSERT_OVAL:
            thingy = new GraphicsThingy(IdGen.thingy(), GraphicsThingy.OVAL);
            break;
        case INSERT_AUDIO:
            thingy = new MediaThingy(IdGen.thingy(), MediaThingy.AUDIO);
            break;
        case INSERT_VIDEO:
            thingy = new MediaThingy(IdGen.thingy(), MediaThingy.VIDEO);
            break;
        default:
            return null;
        }
        if (thingy instanceof GraphicsThingy) {
            // New lines, rectangles and ovals get black as their line colour.
            thingy.setForegroundColor(Color.black);
        }
        thingy.setOwner(user);
        // Security properties are copied from the book for every new thingy except text.
        if (book != null && !(thingy instanceof TextThingy)) {
            thingy.copySecurityProperties(book);
        }
        thingy.setX(bounds.x);
        thingy.setY(bounds.y);
        // A drag sets the size, with a floor of MIN_SIZE, except for lines, which may be 0 in one
        // direction. For example, a rectangle dragged 0 wide gets MIN_SIZE. Clips always get the
        // default 1.5 by 1, even after a drag.
        if (sized && !(thingy instanceof MediaThingy)) {
            thingy.setWidth(Math.max(bounds.width, tool == SurfaceTool.INSERT_LINE ? 0f : PageItemComponent.MIN_SIZE));
            thingy.setHeight(Math.max(bounds.height, tool == SurfaceTool.INSERT_LINE ? 0f : PageItemComponent.MIN_SIZE));
        } else {
            thingy.setWidth(width);
            thingy.setHeight(height);
        }
        if (tool == SurfaceTool.INSERT_LINE) {
            // fitLine runs after place and size are set, because it works from them.
            PageItemsHandler.fitLine((GraphicsThingy) thingy);
        }
        return thingy;
    }

    /**
     * @return width and height in inches of an image shown at the screen resolution, no larger
     *         than the default image size
     */
    private static float[] getImageSize(byte[] data) {
        // These stay at 1.5 by 1 inch when the data cannot be decoded.
        float width = DEFAULT_WIDTH;
        float height = DEFAULT_HEIGHT;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                width = image.getWidth() / Editor.PIXELS_PER_INCH;
                height = image.getHeight() / Editor.PIXELS_PER_INCH;
                // Only shrinking happens, never enlarging. For example, an image 6 by 2 inches at
                // screen resolution gets scale min(1, 3/6) = 0.5 and becomes 3 by 1, while a 2 by
                // 1 image keeps scale 1.
                float scale = Math.min(1f, DEFAULT_IMAGE_SIZE / Math.max(width, height));
                width *= scale;
                height *= scale;
            }
        } catch (IOException e) {
            log.warn("cannot read the image", e);
        }
        return new float[] { width, height };
    }

    private void showMessage(String key) {
        // Both the message and the title are message keys. The title comes from the editor's id.
        JOptionPane.showMessageDialog(editor, LocaleBundle.getText(key), LocaleBundle.getText(Editor.getEditorId()),
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows a dialog where the mouse pointer is, or in the middle of the editor.
     */
    private void showNearPointer(java.awt.Window window) {
        // A window with width 0 has not been laid out yet, so it is packed once before being
        // placed.
        if (window.getWidth() == 0) {
            window.pack();
        }
        java.awt.PointerInfo pointer = java.awt.MouseInfo.getPointerInfo();
        // MouseInfo.getPointerInfo can return null, so the window then centres on the editor
        // instead. Otherwise its top-left corner goes at the pointer.
        if (pointer != null) {
            Point p = pointer.getLocation();
            window.setLocation(p.x, p.y);
        } else {
            window.setLocationRelativeTo(editor);
        }
        window.setVisible(true);
    }

    // ------------------------------------------------------------------ the action classes

    /**
     * An action on the selected objects.
     */
    private abstract static class ObjectAction extends SBAction {
        private final String key;

        private final String icon;

        /**
         * The key is KEY plus the name. The action starts disabled until refreshState enables it.
         */
        ObjectAction(String name, String icon) {
            this.key = KEY + name;
            this.icon = icon;
            refreshLocale();
            setEnabled(false);
        }

        @Override
        public String getActionKey() {
            return key;
        }

        @Override
        public String getIconKey() {
            return icon;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // perform() runs only while the action is enabled, so a keystroke or menu reaching a
            // disabled action does nothing.
            if (isEnabled()) {
                perform();
            }
        }

        abstract void perform();
    }

    /**
     * Makes an insert tool the active tool (again: puts it away).
     */
    private class ToolAction extends SBAction {
        private final SurfaceTool tool;

        /**
         * Starts disabled; refreshState enables it when the active book can be edited.
         */
        ToolAction(SurfaceTool tool) {
            this.tool = tool;
            refreshLocale();
            setEnabled(false);
        }

        @Override
        public String getActionKey() {
            // For example, INSERT_TEXT gives "sb.ui.editor.ObjectActions.insertText".
            return tool == null ? null : KEY + getName(tool);
        }

        @Override
        public String getIconKey() {
            // For example, INSERT_TEXT goes through "insertText" and "insert-Text" to the icon key
            // "insert-text".
            return tool == null ? null : getName(tool).replace("insert", "insert-").toLowerCase();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            SurfaceTool active = editor.getSurfaceManager().getActiveTool();
            // Choosing the active tool again switches back to selecting (null). Going through the
            // editor lets it do its own work around setActiveTool.
            editor.setActiveTool(active == tool ? null : tool);
        }
    }

    /**
     * @return the name of a tool in the message keys: insertText, insertImage...
     */
    private static String getName(SurfaceTool tool) {
        // The name is lower-cased, each underscore is dropped, and the next letter is upper-cased.
        // For example, INSERT_AUDIO becomes "insert_audio" and then "insertAudio".
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char c : tool.name().toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.toString();
    }

}
