/*
 * Renders pages of a zipped book archive to PNG images and reads or replaces single entries inside
 * that archive, all without a database. getBookFromSef parses the book through the nested reader.
 * getPageImage then loads binary thingy data for a page pair from archive entries named by data
 * hash, lays the pages out on a table-top surface, paints it into an image and can record each
 * page item's on-screen rectangle by code. setThingyData and writeBookData rewrite the archive by
 * copying all other entries into a temporary file and swapping it in. main and testWrite exercise
 * this against a local file.
 */
package sb.exim;

import com.selnovik.key.KeyManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import sb.dao.DaoManager;
import sb.editor.comp.PageItemComponent;
import sb.model.BookMetadata;
import sb.model.Booklet;
import sb.model.ImageThingy;
import sb.model.MimeType;
import sb.model.Page;
import sb.model.Selnovik;
import sb.model.Thingy;
import sb.ui.Ruler;
import sb.ui.editor.BookletState;
import sb.ui.exim.ImportItem;
import sb.ui.surface.Renderer;
import sb.ui.surface.SurfaceLinkManager;
import sb.ui.surface.TableTopSurface;
import sb.util.HashCache;
import sb.util.Streams;

public class OnlineReader {

/**
 * Shared default archive path used by both main and testWrite; main replaces it with the first
 * command-line argument when one is given.
 */
static String FILE_NAME = "c:/temp/test.sef";

public static void main(String[] args) {
    if(args.length > 0) {
        FILE_NAME = args[0];
    }
    Map<String, Rectangle> bounds = new LinkedHashMap<String, Rectangle>();
    // Renders page index 3 of the content booklet at zoom 1 and fills the bounds map as a side
    // effect.
    ImageIcon ic = new ImageIcon(getPageImage(FILE_NAME, 3, true, 1, bounds));

    JFrame fr = new JFrame();
    JLabel view = new JLabel(ic);
    view.setPreferredSize(new Dimension(ic.getIconWidth(), ic.getIconHeight()));
    fr.getContentPane().add(new JScrollPane(view));
    fr.pack();
    fr.setLocationRelativeTo(null);
    fr.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    fr.setVisible(true);
    // Runs after the frame is visible and rewrites the same archive that was just rendered.
    testWrite();
}

private static void testWrite() {
    try {

        File repl = new File("c:/temp/about.jpg");
        // The whole replacement image is held in memory, with the buffer sized from the file
        // length.
        byte[] data = new byte[(int) repl.length()];
        FileInputStream fis = new FileInputStream(repl);
        fis.read(data);

        Selnovik book = getBookFromSef(FILE_NAME);
        String hash = null;
        // only the first thingy is examined
        Iterator iterator = book.getAllThingiesAndRepeatingThingies().iterator();
        if(iterator.hasNext()) {
            Thingy th = (Thingy) iterator.next();

            // Only an image thingy supplies a hash; any other kind leaves hash null, so nothing is
            // written.
            if(th instanceof ImageThingy) {
                hash = th.getDataHash();
                th.setX(0);
                th.setY(0);
            }
        }
        // The book XML is written first so the moved position is saved, then the data entry for
        // the hash is replaced; each call rewrites the whole archive.
        if(hash != null) {
            writeBookData(FILE_NAME, book);
            setThingyData(FILE_NAME, hash, data);
        }
    } catch (IOException e) {
        e.printStackTrace();
    }
}

/**
 * Shortcut for the content booklet at zoom 1 without collecting bounds.
 */
public static byte[] getPageImage(String sefFilePath, int westPageIndex) {
    return getPageImage(sefFilePath, westPageIndex, true, 1, null);
}
@SuppressWarnings("unchecked")
public static byte[] getPageImage(String sefFilePath, int westPageIndex, boolean isContent, double zoom,
        Map<String, Rectangle> bounds) {
    // The book is parsed from the archive again on every call.
    Selnovik book = getBookFromSef(sefFilePath);
    return getPageImage(sefFilePath, book, westPageIndex, isContent, zoom, bounds);
}

/**
 * Returns the first book the archive lists, tagged with its file name, or null when the archive
 * lists none.
 */
public static Selnovik getBookFromSef(String fileName) {
    DBIndependentReader reader = new DBIndependentReader(fileName);
    for(Iterator iterator = reader.listBooks().iterator(); iterator.hasNext();) {
        String token = (String) iterator.next();
        Selnovik b = reader.getImportBook(token);
        b.setSefName(fileName);
        reader.close();
        return b;
    }
    return null;
}

protected static byte[] getPageImage(String sefFilePath, Selnovik book, int pageIndex, Map<String, Rectangle> bounds) {
    return getPageImage(sefFilePath, book, pageIndex, true, 1, bounds);
}

@SuppressWarnings("unchecked")
protected static byte[] getPageImage(String sefFilePath, Selnovik book, int pageIndex, boolean isContent, double zoom,
        Map<String, Rectangle> bounds) {
    // Page size comes from the book layout in inches, widened by fixed margins; Ruler.inchToPixel
    // converts it later.
    float w = (float) book.getBookMetadata().getLayout().getBookPage().getWidth() + 0.2f;
    float h = (float) book.getBookMetadata().getLayout().getBookPage().getHeight() + 0.13f;
    // The surface has no parent and a placeholder page, so it is built only for off-screen
    // rendering.
    TableTopSurface surface = new TableTopSurface(null, new Page("tabletop"));
    surface.setShowBoundaries(false);
    surface.setZoomFactor(zoom);

    // Set motif
    if(book.getMotifName() != null) surface.reloadAndRepaintMotif(book.getMotifName());

    // Set booklet
    Booklet booklet = book.getContent();
    Logger.getLogger(OnlineReader.class).debug("isContent=" + isContent);
    // The study guide replaces the content only when isContent is false and the book has one;
    // otherwise the content booklet is used.
    if(!isContent && book.getStudyGuide() != null) booklet = book.getStudyGuide();

    surface.getWestBookPageSurface().setLinkManager(new SurfaceLinkManager(null, surface.getWestBookPageSurface()));
    surface.getEastBookPageSurface().setLinkManager(new SurfaceLinkManager(null, surface.getEastBookPageSurface()));
    // Width covers two pages side by side. For example, a page width of 8.7 inches after the
    // margin at zoom 2 gives inchToPixel(34.8).
    surface.setSize(Ruler.inchToPixel((float) (w * zoom * 2)), Ruler.inchToPixel((float) (h * zoom)));
    surface.setBooklet(booklet);
    surface.getWestBookPageSurface().setMarginsVisible(false);
    surface.getEastBookPageSurface().setMarginsVisible(false);
    surface.getWestBookPageSurface().setShowBoundaries(false);
    surface.getEastBookPageSurface().setShowBoundaries(false);

    try {
        MetadataReader mr = new MetadataReader(new File(sefFilePath));
        ImportItem importItem = mr.getImportItem(book.getBookMetadata());
        Integer fileVersion = importItem.fileVersion;

        BookMetadata bm = book.getBookMetadata();
        // Decryption is needed only when metadata exists, the access level is not full and the
        // file version is at least 12; fileVersion is auto-unboxed here.
        boolean needDecrypt = bm != null && !bm.getAccessLevel().isBookFull() && fileVersion >= 12;

        // 1. fill-in thingy data
        if(pageIndex >= 0) fillPageThingies(sefFilePath, (Page) booklet.getPages().get(pageIndex), needDecrypt);
        if(pageIndex + 1 < booklet.getPages().size()) fillPageThingies(sefFilePath, (Page) booklet.getPages().get(
                pageIndex + 1), needDecrypt);
        mr.close();

        // 2. find out which table top pages will be set and render them
        Renderer rend = new Renderer(null);
        // Decides which booklet pages go on the west and east surfaces before renderPagePair draws
        // them.
        Renderer.setTableTopPages(booklet, pageIndex, surface);
        BookletState state = new BookletState(booklet);

        rend.renderPagePair(booklet, state, pageIndex, surface);
        surface.fitBookSize(w * 2, h);

        // Packing inside a throwaway frame lays out the surface's component tree, so painting and
        // the later coordinate conversion see real geometry.
        JFrame tmp = new JFrame("real");
        tmp.getContentPane().add(surface);
        tmp.pack();

        // The image takes the surface size that fitBookSize and pack settled on.
        final BufferedImage image = new BufferedImage(surface.getWidth(), surface.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        surface.paint(g);
        // Bounds are collected after layout and painting, in surface coordinates.
        if(bounds != null) fillThingyBounds(surface, surface, bounds);

        // Write the image to a buffer.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The PNG primary extension doubles as the ImageIO format name.
        ImageIO.write(image, MimeType.PNG.getPrimaryExtension(), out);
        out.flush();
        tmp.dispose();

        return out.toByteArray();
    } catch (IOException e) {
        e.printStackTrace();
    }

    // Reached only after an IOException, so callers must handle a null image.
    return null;
}

/**
 * Serialises each entry as {code;x;y;width;height} with no separator between entries, in map
 * order, e.g. "{A1;0;0;100;50}{B2;5;5;10;10}". A null or empty map gives "".
 */
public static String getBoundsAsString(Map<String, Rectangle> bounds) {
    if (bounds != null) {
        StringBuffer buff = new StringBuffer();
        for(String code : bounds.keySet()) {
            buff.append("{");
            buff.append(code);
            buff.append(";");
            Rectangle r = bounds.get(code);
            buff.append(r.x);
            buff.append(";");
            buff.append(r.y);
            buff.append(";");
            buff.append(r.width);
            buff.append(";");
            buff.append(r.height);
            buff.append("}");
        }
        return buff.toString();
    }
    return "";
}

/**
 * Reads the raw bytes of the archive entry named by the hash; IOExceptions are rethrown unchecked.
 */
public static byte[] getThingyData(String sefFilePath, String hash) {
    try {
        ZipFile zf = new ZipFile(sefFilePath);
        ZipEntry ze = zf.getEntry(hash);
        InputStream is = zf.getInputStream(ze);
        byte[] bytes = HashCache.streamToBytes(is);
        zf.close();
        return bytes;
    } catch (IOException e) {
        throw new RuntimeException(e);
    }
}

/**
 * Every entry except the one named hash is re-deflated at BEST_SPEED into a temporary archive,
 * then data is appended as an uncompressed entry under hash. If no entry had that name, the data
 * is simply added.
 */
public static void setThingyData(String sefFilePath, String hash, byte[] data) {
    try {
        ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();
        ZipFile zf = new ZipFile(new File(sefFilePath));
        Enumeration<? extends ZipEntry> oldEntries = zf.entries();

        // add all other entries to list
        while (oldEntries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) oldEntries.nextElement();
            if (ze.getName().equals(hash)) {
                continue;
            }

            entries.add(ze);
        }

        // create output stream and copy old items
        try {
            String zipTMPSuffix = "_zipTMP";
            FileOutputStream fos = new FileOutputStream(sefFilePath + zipTMPSuffix);
            BufferedOutputStream boStream = new BufferedOutputStream(fos);
            ZipOutputStream outStream = new ZipOutputStream(boStream);
            outStream.setLevel(Deflater.BEST_SPEED);

            // write previous entries
            for (ZipEntry ze : entries) {
                InputStream in = zf.getInputStream(ze);
                // recreate entry
                ZipEntry zeCopy = new ZipEntry(ze.getName());
                outStream.putNextEntry(zeCopy);
                Streams.io(in, outStream);
                outStream.closeEntry();
            }

            // add repl data
            ZipEntry thingyDataEntry = new ZipEntry(hash);
            // ZipOutputStream requires size, compressed size and CRC to be set on a STORED entry
            // before putNextEntry.
            thingyDataEntry.setMethod(ZipEntry.STORED);
            InputStream in = new ByteArrayInputStream(data);
            // The size is calculateCRC's return value and the CRC is read from SEFWriter's
            // calculator afterwards, so this call must come first.
            long size = SEFWriter.calculateCRC(in);
            thingyDataEntry.setCrc(SEFWriter.getCrcCalculator().getValue());
            thingyDataEntry.setSize(size);
            thingyDataEntry.setCompressedSize(size);
            outStream.putNextEntry(thingyDataEntry);
            // The CRC pass consumed the stream; reset rewinds the ByteArrayInputStream to its
            // start so the bytes can be copied.
            in.reset();
            Streams.io(in, outStream);
            outStream.closeEntry();

            // All output streams and the source ZipFile are closed before the swap, because the
            // source is the file about to be deleted.
            outStream.finish();
            outStream.close();
            boStream.close();
            fos.close();
            zf.close();
            File f = new File(sefFilePath + zipTMPSuffix);
            if (f.exists()) {
                File target = new File(sefFilePath);
                // The rename is attempted only if the delete succeeded; failure of either raises
                // an exception that becomes an ExportException below.
                boolean res = target.delete() && f.renameTo(target);
                if (!res) {
                    throw new Exception("Can't rename file");
                }
                // After a successful rename the temporary path normally no longer exists, so this
                // delete usually does nothing.
                f = new File(sefFilePath + zipTMPSuffix);
                f.delete();
            }

        } catch (Exception ee) {
            // Failures while writing or swapping become ExportException, while failure to open the
            // original archive becomes RuntimeException.
            throw new ExportException(ee);
        }
    } catch (IOException e) {
        throw new RuntimeException(e);
    }
}

/**
 * Uses the same copy-and-swap scheme as setThingyData, replacing the entry named by the book code
 * plus ".xml", the name parseXml looks for.
 */
public static void writeBookData(String sefFilePath, Selnovik book) {
    try {
        String bookName = book.getBookCode() + ".xml";
        ArrayList<ZipEntry> entries = new ArrayList<ZipEntry>();
        ZipFile zf = new ZipFile(new File(sefFilePath));
        Enumeration<? extends ZipEntry> oldEntries = zf.entries();

        // add all other entries to list
        while (oldEntries.hasMoreElements()) {
            ZipEntry ze = (ZipEntry) oldEntries.nextElement();
            if (ze.getName().equals(bookName)) {
                continue;
            }

            entries.add(ze);
        }

        // create output stream and copy old items
        try {
            String zipTMPSuffix = "_zipTMP";
            FileOutputStream fos = new FileOutputStream(sefFilePath + zipTMPSuffix);
            BufferedOutputStream boStream = new BufferedOutputStream(fos);
            ZipOutputStream outStream = new ZipOutputStream(boStream);
            outStream.setLevel(Deflater.BEST_SPEED);

            // write previous entries
            for (ZipEntry ze : entries) {
                InputStream in = zf.getInputStream(ze);
                // recreate entry
                ZipEntry zeCopy = new ZipEntry(ze.getName());
                outStream.putNextEntry(zeCopy);
                Streams.io(in, outStream);
                outStream.closeEntry();
            }

            // add book data
            boolean skipEncryption = true;
            ZipEntry bookEntry = new ZipEntry(bookName);

            // The entry is deflated at BEST_SPEED; the writer writes straight into the open entry,
            // which closeEntry then ends.
            outStream.putNextEntry(bookEntry);
            BookDataWriter bookWriter = new BookDataWriter(book, true);
            bookWriter.writeBook(outStream, skipEncryption);
            outStream.closeEntry();

            outStream.finish();
            outStream.close();
            boStream.close();
            fos.close();
            zf.close();
            File f = new File(sefFilePath + zipTMPSuffix);
            if (f.exists()) {
                File target = new File(sefFilePath);
                boolean res = target.delete() && f.renameTo(target);
                if (!res) {
                    throw new Exception("Can't rename file");
                }
                f = new File(sefFilePath + zipTMPSuffix);
                f.delete();
            }

        } catch (Exception ee) {
            throw new ExportException(ee);
        }
    } catch (IOException e) {
        throw new RuntimeException(e);
    }
}

/**
 * Only thingies with a data hash are loaded, including repeating ones.
 */
protected static void fillPageThingies(String sefFilePath, Page page, boolean needDecryption) throws IOException {
    for (Iterator iter = page.getAllPageThingiesAndRepeatingThingies().iterator(); iter.hasNext();) {
        Thingy th = (Thingy) iter.next();
        if(th.getDataHash() != null) fillThingyData(sefFilePath, th, needDecryption);
    }
}

/**
 * Opens the archive once per thingy; repeating thingies are never decrypted, even when
 * needDecryption is true.
 */
protected static void fillThingyData(String sefFilePath, Thingy th, boolean needDecryption) throws IOException {
    ZipFile zf = new ZipFile(sefFilePath);
    ZipEntry ze = zf.getEntry(th.getDataHash());
    byte[] bytes = HashCache.streamToBytes(getZipStream(zf, ze));
    if(needDecryption && !th.isRepeating()) KeyManager.decrypt(bytes);
    th.setData(bytes);
    zf.close();
}

/**
 * Turns IOException into ImportException, which is unchecked since this method declares no throws
 * clause.
 */
protected static InputStream getZipStream(ZipFile zf, ZipEntry entry) {
    try {
        return zf.getInputStream(entry);
    } catch (IOException e) {
        throw new ImportException("Could not read input file", e);
    }
}

/**
 * Debug helper that collects bounds, prints each one and outlines it in blue on g, which must be a
 * Graphics2D.
 */
protected static void fillThingyBounds(TableTopSurface surface, Graphics g) {
    Map<String, Rectangle> bounds = new LinkedHashMap<String, Rectangle>();
    fillThingyBounds(surface, surface, bounds);

    g.setColor(Color.blue);
    for(String code : bounds.keySet()) {
        System.out.println("code=" + code + " rect=" + bounds.get(code));
        ((Graphics2D) g).draw(bounds.get(code));
    }
}

/**
 * Walks the component tree depth first. PageItemComponents are recorded but not descended into.
 * Each one's origin is zeroed so the conversion starts from its own top-left corner, e.g. a
 * component at (10,20) inside a panel at (100,0) maps to (110,20). A repeated code overwrites the
 * earlier rectangle.
 */
protected static void fillThingyBounds(TableTopSurface surface, Container root, Map<String, Rectangle> bounds) {
    for(Component c : root.getComponents()) {
        if(c instanceof PageItemComponent) {
            PageItemComponent pic = (PageItemComponent) c;
            Rectangle rect = c.getBounds();
            rect.x = 0;
            rect.y = 0;
            rect = SwingUtilities.convertRectangle(c, rect, surface);
            bounds.put(pic.getPageItem().getPageItemCode(), rect);
        } else if (c instanceof Container){
            fillThingyBounds(surface, (Container) c, bounds);
        }
    }
}

/**
 * Linear search that returns the first thingy whose page item code matches, or null when none
 * does.
 */
public static Thingy getThingyByCode(String code, Selnovik book) {
    for (Iterator iter = book.getAllThingiesAndRepeatingThingies().iterator(); iter.hasNext();) {
        Thingy th = (Thingy) iter.next();
        if(th.getPageItemCode().equals(code)) {
            return th;
        }
    }
    return null;
}

/**
 * Reads sef file and creates domain book objects
 */
static class DBIndependentReader extends SEFReader {
    /**
     * Path the reader was opened on.
     */
    String sefName;

    DBIndependentReader(String fileName) {
        super(new File(fileName), true);
        this.sefName = fileName;
    }

    /**
     * Looks up the import item for the token to get its file version, loads the backing metadata,
     * chooses the handler for that version, parses the book XML and post-processes it. IO and SAX
     * failures are wrapped in ImportException.
     */
    public Selnovik getImportBook(String token) throws ImportException {
        ImportItem importItem = metadataReader.getImportItem(token);
        Integer fileVersion = importItem.fileVersion;

        Map<String, BookMetadata> metadataMap = importBookMetadata(token);

        BookImportHandler xmlHandler = getImportHandler(fileVersion);
        xmlHandler.setBackingMetadata(metadataMap);
        try {
            parseXml(token, xmlHandler);
            writeData(xmlHandler);
        } catch (IOException e) {
            throw new ImportException(e);
        } catch (SAXException e) {
            throw new ImportException(e);
        }

        return xmlHandler.getMapper().getBook();
    }

    @Override
    protected void writeData(BookImportHandler handler) {
        Selnovik selnovik = handler.getMapper().getBook();
        setThingyHashes(handler);
        postImportProcessing(handler, selnovik);
    }

    @Override
    protected void parseXml(String token, BookImportHandler handler) throws IOException, SAXException {
        // The book XML entry is named after the token, matching the name writeBookData writes.
        String fileName = token + ".xml";

        ZipEntry bookEntry = sefInfo.getZipEntry(fileName);
        if (bookEntry == null) {
            throw new ImportException("Could not find book's xml file for book id \"" + token + '"');
        }

        XMLReader reader = XMLReaderFactory.createXMLReader();
        reader.setEntityResolver(new CustomResolver());
        reader.setContentHandler(handler);
        reader.setErrorHandler(new SEFErrorHandler());
        InputStream zipStream = getZipStream(bookEntry);

        byte[] bytes = getBytesFromStream(zipStream);
        zipStream.read(bytes);

        // Metadata comes from the DAO when the reader is not sefBacked and from the archive
        // otherwise; a failure on the archive path leaves bm null, so no decryption happens.
        BookMetadata bm = null;
        if (!sefBacked) {
            bm = DaoManager.getBookMetadataDao().findByBookCode(token);
        } else {
            try {
                Map<String, BookMetadata> map = importBookMetadata(token);
                bm = map.get(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same decryption rule as in getPageImage, but it uses the handler's version instead of
        // the import item's.
        if (bm != null && !bm.getAccessLevel().isBookFull() && handler.getVersion() >= 12) {
            KeyManager.decrypt(bytes);
        }

        ByteArrayInputStream baStream = new ByteArrayInputStream(bytes);
        InputSource inputSource = new InputSource(baStream);
        // The system id is set to the entry name so the parser can resolve relative references and
        // report errors against it.
        inputSource.setSystemId(fileName);
        reader.parse(inputSource);
    }

}

}
