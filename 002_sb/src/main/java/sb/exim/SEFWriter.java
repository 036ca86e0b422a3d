/*
 * Writes books into a zip archive in the layout that SEFReader reads. Each book gets a
 * "<code>.rdf" metadata entry, a "<code>.xml" book entry, and one uncompressed entry per thingy
 * data hash, named by that hash. writtenHashes spans every addBook call on one writer, so data
 * shared by several books is written once. Callers add books, then call close, and may then call
 * validate, which reopens the file with SEFReader. A progress indicator is optional and only
 * receives status text and one increment per book.
 */
package sb.exim;

import com.selnovik.key.KeyManager;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

import sb.model.BookMetadata;
import sb.model.Selnovik;
import sb.util.HashCache;
import sb.util.ProgressIndicator;
import sb.util.Streams;
import sb.util.bundle.LocaleBundle;

public class SEFWriter {
	
	private String outputPath;
	private ZipOutputStream outStream;
	private BufferedOutputStream boStream;
	/**
	 * Shared by all instances and static callers. calculateCRC resets and fills it, and addBook
	 * reads its value right after, so nothing else may use it between those two steps.
	 */
	private static CRC32 crcCalculator = new CRC32();
	private ProgressIndicator indicator;
    /**
     * Zip entry names must be unique, so a hash already written by any earlier addBook call on
     * this writer is not written again.
     */
    private Set<String> writtenHashes = new HashSet<String>();

    /**
     * Adds one step to BookDataWriter's count, for the increment addBook makes when it finishes.
     */
    public static int getTaskLength() {
        return BookDataWriter.getTaskLength() + 1;
    }

    public static CRC32 getCrcCalculator() {
        return crcCalculator;    
    }
    
    /**
     * The file is created at once. A null path throws before any file exists, and an unopenable
     * path becomes ExportException. BEST_SPEED applies only to the deflated .rdf and .xml entries.
     */
    public SEFWriter(String outputFilePath) {
        outputPath = outputFilePath;
        
        if (outputPath == null) {
            throw new NullPointerException();
        }
        
        try {
            boStream = new BufferedOutputStream(new FileOutputStream(outputPath));
            outStream = new ZipOutputStream(boStream);
            outStream.setLevel(Deflater.BEST_SPEED);
        } catch (FileNotFoundException e) {
            throw new ExportException(e);
        }
    }
    
    public void setIndicator(ProgressIndicator indicator) {
    	this.indicator = indicator;
    	// The text is cleared at once, so a null indicator throws here.
    	indicator.setText(""); 
    }
    
    public void addBook(Selnovik selnovik) throws ExportException, IOException {
    	// Defaults are isSaved true, nothing excluded and encryption not skipped.
    	addBook(selnovik, true, new LinkedList<String>());
    }

    public void addBook(Selnovik selnovik, boolean isSaved) throws ExportException, IOException {
        addBook(selnovik, isSaved, new LinkedList<String>());
    }
    
    public void addBook(Selnovik selnovik,  boolean isSaved, List<String> excludeHashes) throws ExportException, IOException {
    	addBook(selnovik, isSaved, excludeHashes, false);
    }

    public void addBook(Selnovik selnovik, boolean isSaved, List<String> excludeHashes, boolean skipEncryption) throws ExportException, IOException {
        long startTime = System.currentTimeMillis();
        
        if (indicator != null) {
            indicator.setText(selnovik.getTitle() + " - " + LocaleBundle.loadText("sb.exim.SEFWriter.writingMetadata"));
        }
        
        // putNextEntry also closes the entry written before it, so the metadata, book and data
        // entries follow each other in this order.
        outStream.putNextEntry(new ZipEntry(selnovik.getBookCode() + ".rdf"));

        BookMetadataWriter bookMetadataWriter = new BookMetadataWriter(selnovik);
        bookMetadataWriter.writeMetadata(outStream);
        
        if (indicator != null) {
            indicator.setText(selnovik.getTitle() + " - " + LocaleBundle.loadText("sb.exim.SEFWriter.writingBook"));
        }

        outStream.putNextEntry(new ZipEntry(selnovik.getBookCode() + ".xml"));
        BookDataWriter bookWriter = new BookDataWriter(selnovik, isSaved);
        if(indicator != null)
        	bookWriter.setIndicator(indicator);
        bookWriter.writeBook(outStream, skipEncryption);

        if (indicator != null) {
            indicator.setText(selnovik.getTitle() + " - " + LocaleBundle.loadText("sb.exim.SEFWriter.writingObjects"));
        }
        
        Set<String> thingyDataHashValues =  bookWriter.getThingyDataHashValues();
        for (String dataHash : thingyDataHashValues) {
            // A hash is written only if it was not written before, is not excluded and is
            // non-null; a null exclusion list excludes nothing.
            if (!writtenHashes.contains(dataHash) &&
                    (excludeHashes == null || !excludeHashes.contains(dataHash)) && dataHash != null) {
                writtenHashes.add(dataHash);
                byte[] bytes = HashCache.getData(dataHash);
                if(bytes == null)
                {
                    String str = "Got null from HashCache.getData for hash '"
                            + dataHash + "' while exporting "
                            + selnovik.getTitle();
                    throw new ExportException(str);
                }
                BookMetadata bm = selnovik.getBookMetadata();

                // Data is encrypted unless the book has full access or the caller passes
                // skipEncryption.
                if (!bm.getAccessLevel().isBookFull() && !skipEncryption) {
                    KeyManager.encrypt(bytes);
                }

                InputStream in = new ByteArrayInputStream(bytes);
                // A STORED entry needs its size, compressed size and CRC set before putNextEntry.
                // One pass computes them, and reset rewinds the byte-array stream to its start for
                // the copy.
                long size = calculateCRC(in);
                ZipEntry thingyDataEntry = new ZipEntry(dataHash);
                thingyDataEntry.setMethod(ZipEntry.STORED);
                thingyDataEntry.setCrc(crcCalculator.getValue());
                thingyDataEntry.setSize(size);
                thingyDataEntry.setCompressedSize(size);
                outStream.putNextEntry(thingyDataEntry);
                in.reset();
                Streams.io(in, outStream);
                outStream.closeEntry();
            }
        }

        long endTime = System.currentTimeMillis();
        Logger.getRootLogger().info("Total time to export: " + (endTime - startTime));
        if (indicator != null) {
            indicator.increment();   
        }
    }

    /**
     * Reads to the end and returns the byte count, leaving the CRC in crcCalculator. Example:
     * 40000 bytes are read as 16384, 16384 and 7232, and the method returns 40000.
     */
    public static long calculateCRC(final InputStream in) throws IOException {
        crcCalculator.reset();
        long size = 0;
        byte[] buffer = new byte[16 * 1024];

        int bytesRead;
        while( (bytesRead = in.read(buffer)) != -1 )
        {
            crcCalculator.update(buffer, 0, bytesRead);
            size += bytesRead;
        }

        return size;
    }

    public void close() throws ExportException {
        try {
            // Closing the zip stream writes the central directory, so the archive is complete only
            // after this call.
            outStream.close();
            boStream.close();
        } catch (IOException e) {
            throw new ExportException(e);
        }
    }

    /**
     * Should be called after close, because ZipFile needs the central directory. Any Throwable,
     * including a failure to open the file, becomes ValidationException with the path, and the
     * reader is closed in every case.
     */
    public void validate() throws ExportException {
        SEFReader reader = null;
        try {
            reader = new SEFReader(outputPath);
            reader.validate();
        } catch (Throwable e) {
            throw new ValidationException(outputPath, e);
        }finally {
            if (reader != null) {
                reader.close();
            }
        }
    }
    
}
