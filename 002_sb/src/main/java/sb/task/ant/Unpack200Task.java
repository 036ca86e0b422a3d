package sb.task.ant;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.log4j.Logger;

/**
 * Unpacks every Pack200 file (<code>*.pack</code>, <code>*.pack.gz</code>)
 * under a directory into the jar it was packed from, as the installer of a
 * packed JRE does: <code>lib/rt.pack</code> becomes <code>lib/rt.jar</code>,
 * <code>x.jar.pack.gz</code> becomes <code>x.jar</code>. The packed file is
 * removed once its jar is written.
 */
public class Unpack200Task {

	private static final Logger LOGGER = Logger.getLogger(Unpack200Task.class);

	private static final String SUFFIX_PACK = ".pack";
	private static final String SUFFIX_GZ = ".gz";
	private static final String SUFFIX_JAR = ".jar";

	private File dir;

	/**
	 * @param dir the directory to search for packed files, with its subdirectories
	 */
	public void setDir(String dir) {
		this.dir = new File(dir);
	}

	/**
	 * Unpacks the packed files under the directory.
	 * @throws IllegalStateException if no directory was set or a file cannot be unpacked
	 */
	public void execute() {
		if (dir == null || !dir.isDirectory()) {
			throw new IllegalStateException("no directory to unpack: " + dir);
		}
		unpackAll(dir);
	}

	private void unpackAll(File parent) {
		File[] files = parent.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				unpackAll(file);
			} else if (file.getName().endsWith(SUFFIX_PACK) || file.getName().endsWith(SUFFIX_PACK + SUFFIX_GZ)) {
				unpack(file);
			}
		}
	}

	private static void unpack(File packed) {
		String name = packed.getName();
		if (name.endsWith(SUFFIX_GZ)) {
			name = name.substring(0, name.length() - SUFFIX_GZ.length());
		}
		name = name.substring(0, name.length() - SUFFIX_PACK.length());
		if (!name.endsWith(SUFFIX_JAR)) {
			name += SUFFIX_JAR;
		}
		File jar = new File(packed.getParentFile(), name);
		LOGGER.info("unpacking " + packed + " to " + jar.getName());

		InputStream in = null;
		JarOutputStream out = null;
		try {
			PushbackInputStream stream = new PushbackInputStream(new FileInputStream(packed), 2);
			in = stream;
			byte[] magic = new byte[2];
			int read = IOUtils.readFully(stream, magic);
			stream.unread(magic, 0, read);
			if (read == 2 && (magic[0] & 0xff) == 0x1f && (magic[1] & 0xff) == 0x8b) {
				in = new GZIPInputStream(stream);
			}
			// the Pack200 port fails on chained streams: hand it the whole file
			byte[] data = IOUtils.toByteArray(in);
			out = new JarOutputStream(new FileOutputStream(jar));
			Pack200.newUnpacker().unpack(new ByteArrayInputStream(data), out);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException("unable to unpack " + packed, e);
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}
		if (!packed.delete()) {
			LOGGER.warn("unable to delete " + packed);
		}
	}
}
