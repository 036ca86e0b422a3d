/*
 * Reads a file written by SefEncoder: the constructor consumes a two-byte header, then read undoes
 * the XOR on the first ENCODED_CHARS_COUNT payload bytes and passes later bytes through unchanged.
 * pos counts payload bytes requested so far and picks the path each read takes, and the other read
 * overloads route into read(byte[], int, int).
 */
package sb.exim.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SefDecoder extends FileInputStream {
    /**
     * Filled once by the constructor; only the second byte, the version, is exposed through
     * getVersion.
     */
    byte[] header = new byte[ 2 ];
    int pos = 0;
    byte[] buff = new byte[ 1 ];

    public SefDecoder( File file )  throws FileNotFoundException {
        super( file );
        try {
            super.read( header );
        } catch ( IOException ex ) {
            Logger.getLogger( this.getClass() ).error( "", ex );
        }
    }

    public byte getVersion() {
        return header[1];
    }

    public int read( byte[] b, int off, int len ) throws IOException {
        int res;
        if ( pos < SefEncoder.ENCODED_CHARS_COUNT ) {
            // Example: with pos at 90 and len 50, ten encoded bytes are read and decoded here and
            // the other forty are read plainly below.
            int encBytesCount = Math.min( SefEncoder.ENCODED_CHARS_COUNT - pos, len );
            byte[] encodedBytes = new byte[ encBytesCount ];
            res = super.read( encodedBytes );
            pos += encBytesCount;
            // now we have encoded bytes - decode them
            SefEncoder.xor( encodedBytes, encodedBytes, SefEncoder.key );
            // copy from encoded bytes
            System.arraycopy( encodedBytes, 0, b, off, Math.max( 0, Math.min( encBytesCount, res ) ) );
            // now check if there is some bytes to read
            if ( ( res != -1 ) && ( encBytesCount != len ) ) {
                // there is some bytes to read from stream besides encoded one
                if ( res == encBytesCount ) {
                    byte[] restBytes = new byte[ len - encBytesCount ];
                    int restRes = super.read( restBytes );
                    if ( restRes > 0 ) {
                        res += restRes;
                    }
                    System.arraycopy( restBytes, 0, b, off + encBytesCount, restBytes.length );
                    pos += restBytes.length;
                }
            }
        } else {
            res = super.read( b, off, len );
            pos += len;
        }

        return res;
    }

    public int read() throws IOException {
        int res = read( buff );
        if ( res == -1 ) {
            return res;
         }
        // Masking to 0-255 keeps a byte such as 0xFF from being returned as -1, which would look
        // like end of stream.
        return buff[0] & 0xFF;
    }

    public int read( byte[] b ) throws IOException {
        return read( b, 0, b.length );
    }


}
