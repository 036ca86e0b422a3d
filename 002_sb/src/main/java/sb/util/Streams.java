package sb.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class Streams {

    private static final int BUFFER_SIZE = 16 * 1024;

    private Streams() {
    }

    /**
     * Copies everything left in the input to the output. Neither stream is
     * closed, so the output (e.g. a zip entry) can go on being written.
     */
    public static void io(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
