package sb.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import sb.model.Thingy;

/**
 * Objects cut or copied from a page: copies of them made when they were
 * copied (later changes of the objects do not change what is pasted), and
 * the codes of the objects themselves. It is passed inside the program only.
 */
public class PageItemsSelection implements Transferable {

    public static final DataFlavor FLAVOR = localFlavor(PageItemsSelection.class);

    private final List<Thingy> copies = new ArrayList<Thingy>();

    private final Set<String> sourceCodes = new HashSet<String>();

    /**
     * @param thingies the objects copied (a repeating one is copied as an object of one page)
     */
    public PageItemsSelection(Collection<Thingy> thingies) {
        for (Thingy thingy : thingies) {
            Thingy copy = thingy.getClone();
            copy.setThingyRepeatPattern(null);
            copy.setStudyLink(null);
            copy.setGroupThingy(null);
            copies.add(copy);
            sourceCodes.add(thingy.getPageItemCode());
        }
    }

    /**
     * @return a flavor of objects of the class passed inside this program
     */
    static DataFlavor localFlavor(Class<?> type) {
        try {
            return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName(), null,
                    type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the copies, in the order the objects were given
     */
    public List<Thingy> getCopies() {
        return Collections.unmodifiableList(copies);
    }

    /**
     * @return true if one of the objects copied is this thingy
     */
    public boolean isSource(Thingy thingy) {
        return sourceCodes.contains(thingy.getPageItemCode());
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOR };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return this;
    }
}
