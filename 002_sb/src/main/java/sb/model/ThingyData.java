/*
 * Holds a thingy's working content hash and loads or stores the bytes behind it. Without a backing
 * path, bytes go through HashCache keyed by hash; with one, setData and save leave the hash
 * unchanged and getData reads the zip entry named by the hash, decrypting it when needed. isDirty
 * compares the working hash with the owner's persisted hash, and reset copies the persisted one
 * back.
 */
package sb.model;

import com.selnovik.key.KeyManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import sb.exim.MetadataReader;
import sb.ui.exim.ImportItem;
import sb.util.HashCache;

public class ThingyData {
	private String currentHash;
	private final Thingy thingy;
	/**
	 * When set, content is read from the zip file at this path instead of HashCache.
	 */
	private String backingSefPath;

	public ThingyData(Thingy thingy){
		this.thingy = thingy;
	}

	public String getCurrentHash() {
		return currentHash;
	}

	public boolean isDirty() {
		// Two nulls are clean, one null is dirty, otherwise the strings are compared: hashes "a"
		// and "b" give dirty.
		if( thingy.getDataHash() == null && currentHash == null){
			return false;
		} else if( ( thingy.getDataHash() == null && currentHash != null ) ||
				( thingy.getDataHash() != null && currentHash == null ) ||
				( !thingy.getDataHash().equals( currentHash ) ) ){
			return true;
		}
		return false;
	}

	public void setData(byte[] bytes) {
		// With a backing path the bytes are ignored and the hash stays as it was.
		if(backingSefPath == null){
			currentHash = HashCache.saveData(bytes);
		}
	}

	public void setData(String str) {
		setData(HashCache.stringToBytes(str));
	}

	public void setData(InputStream stream) {
		setData(HashCache.streamToBytes(stream));
	}

	/**
	 * Stores the data if it changed.
	 *
	 * @return the hash.
	 */
	public String save() {
		// A clean state returns the persisted hash; otherwise the current bytes are stored again
		// and their hash returned.
		if(!isDirty()){
			return thingy.getDataHash();
		}

		if(backingSefPath == null){
			currentHash = HashCache.saveData(getData());
		}
		return currentHash;
	}

	public byte[] getData(){
		if(backingSefPath == null){
			return  HashCache.getData(getCurrentHash());
		}

		try{
			BookMetadata bm = null;
			Integer fileVersion = 32767;
			if( thingy.getBook() != null ){
				MetadataReader mr = new MetadataReader( new File( backingSefPath ) );
				ImportItem importItem = mr.getImportItem( thingy.getBook()
						.getBookMetadata() );
				fileVersion = importItem.fileVersion;
				mr.close();
                bm = thingy.getBook().getBookMetadata();
			}

			// Decryption happens only when the book is known, its access level is not full, and
			// the file version is 12 or higher.
			boolean needDecryption = bm != null && !bm.getAccessLevel().isBookFull() &&
					fileVersion >= 12;

            ZipFile zf = new ZipFile(backingSefPath);
			try {


			// Each entry is named by its content hash.
			ZipEntry ze = zf.getEntry(getCurrentHash());
            InputStream is = zf.getInputStream(ze);

            byte[] bytes = HashCache.streamToBytes(is);
			// entries of books without full access are stored encrypted from file version 12 on
			if( needDecryption ){
				KeyManager.decrypt( bytes );
			}
			return bytes;
			} finally {
				zf.close();
			}
		} catch(IOException e){
			// I/O failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	public String getDataAsString() {
		byte[] bytes = getData();
        return HashCache.bytesToString(bytes);
	}

	public InputStream getDataAsStream() {
		return new ByteArrayInputStream(getData());
	}

	public void reset() {
		// Drops any unsaved content change by returning to the persisted hash.
		currentHash = thingy.getDataHash();
	}

	public void setCurrentHash(String currentHash){
		this.currentHash = currentHash;
	}

	public String getBackingSefPath() {
		return backingSefPath;
	}

	public void setBackingSefPath(String backingSefPath) {
		this.backingSefPath = backingSefPath;
	}
}
