/*
 * Writes a sentence's bytes through the encoder to a file along with a version byte, then decodes
 * the file and checks that the version and text come back unchanged.
 */
package sb.exim;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import sb.exim.security.SefDecoder;
import sb.exim.security.SefEncoder;

public class SefEncoderTest extends TestCase {

    public static Test suite() {
        TestSuite suite = new TestSuite();
        suite.addTest(new TestSuite(SefEncoderTest.class));
        return suite;
    }

    public void test() {
        try {
            File fTemp = new File("test/data/encodeTest.txt");
            byte version = 9;
            SefEncoder enc = new SefEncoder(fTemp, version);
            String s = "Some binary content which must be encoded/restored.";
            enc.write(s.getBytes());
            enc.flush();
            enc.close();

            SefDecoder dec = new SefDecoder(fTemp);
            byte[] buff = new byte[1000];
            int bytes = dec.read(buff);
            byte[] result = buff;
            // Trims the buffer to the byte count from one read, so the 51-byte sentence compares
            // equal; on -1 or a full buffer, all 1000 bytes are compared.
            if (bytes!=-1 && bytes<buff.length) {
                result = new byte[bytes];
                System.arraycopy(buff, 0, result, 0, result.length);
            }
            dec.close();

            // The version is queried after close, so the decoder must keep it once closed.
            assert version==dec.getVersion();
            assert s.equals(new String(result));
        } catch (FileNotFoundException ex) {
            assert false;
        } catch (IOException ex) {
            assert false;
        }
    }
}
