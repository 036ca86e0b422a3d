/*
 * Writes a two-byte header, a zero then the caller's version, and XORs the first
 * ENCODED_CHARS_COUNT payload bytes with the repeating key, writing everything after that
 * unchanged. Each write overload funnels into write(byte[], int, int), which splits a call at that
 * boundary using pos. main writes a sample string, reads it back with SefDecoder and prints the
 * text and version.
 */
package sb.exim.security;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

public class SefEncoder extends FileOutputStream {
    /**
     * Size of the XORed prefix, shared with SefDecoder so both sides split the payload at the same
     * byte.
     */
    public static int ENCODED_CHARS_COUNT = 100;
    public static byte[] key;

    static {
        key = "Magic".getBytes();
    }
    /**
     * Written in the constructor before any payload, so pos starts counting after it.
     */
    byte[] header = new byte[ 2 ];
    int pos = 0;
    byte[] buff = new byte[ 1 ];

    public SefEncoder( File file, byte version )  throws FileNotFoundException {
        super( file );
        try {
            header[ 0 ] = 0;
            header[ 1 ] = version;
            super.write( header );
        } catch ( IOException ex ) {
            Logger.getLogger( this.getClass() ).error( "", ex );
        }
    }

    public void write( byte[] b, int off, int len ) throws IOException {
        if ( pos < ENCODED_CHARS_COUNT ) {
            // Example: pos 95 and len 20 give five encoded bytes written here and fifteen written
            // plainly below.
            int encBytesCount = Math.min( ENCODED_CHARS_COUNT - pos, len );
            byte[] encodedBytes = new byte[ encBytesCount ];
            System.arraycopy( b, off, encodedBytes, 0, encBytesCount );
            // now we have bytes to encode - lets do it
            xor( encodedBytes, encodedBytes, key );
            super.write( encodedBytes );
            pos += encBytesCount;
            // now check if there is some bytes to write
            if ( encBytesCount != len ) {
                // there is some bytes to write to stream besides encoded one
                byte[] restBytes = new byte[ len - encBytesCount ];
                System.arraycopy( b, off + encBytesCount, restBytes, 0, restBytes.length );
                super.write( restBytes );
                pos += restBytes.length;
            }
        } else {
            super.write( b, off, len );
            pos += len;
        }


    }

    public void write( int b ) throws IOException {
          // Only the low eight bits of b are kept.
          buff[ 0 ] = ( byte ) b ;
          write( buff );
    }

    public void write( byte[] b ) throws IOException {
        write( b, 0, b.length );
    }

    /**
     * XORs each byte with the key, cycling through the key from index 0 on every call; applying it
     * twice with the same key restores the input, which is how SefDecoder decodes.
     */
    public static void xor( byte[] source, byte[] dest, byte[] key ) {
        assert( ( source.length == dest.length ) && ( key.length > 0 ) );
        for ( int i = 0, index = 0; i < source.length; i++ ) {
            dest[ i ] = ( byte ) ( source[ i ] ^ key[ index ] );
            index++;
            if ( index == key.length ) {
                index = 0;
            }
        }
    }

    public static void main( String[] args ) {
        try {

            File fTemp = new File( "c:/encodeTest.txt" );
            byte version = 9;
            SefEncoder enc = new SefEncoder( fTemp, version );
            String text = "Some binary content which must be encoded/restored.";
            enc.write( text.getBytes() );
            enc.flush();
            enc.close();
            SefDecoder dec = new SefDecoder( fTemp );
            byte[] buff = new byte[ 1000 ];
            int bytes = dec.read( buff );
            byte[] res = buff;
            // Trims the buffer to the count actually read when it is shorter than the buffer, so
            // the printed string leaves out unused zero bytes.
            if ( ( bytes != -1 ) && ( bytes < buff.length ) ) {
                res = new byte[ bytes ];
                System.arraycopy( buff, 0, res, 0, res.length );
            }
            dec.close();
            System.out.println( "res='"+ new String( res ) + "'\nversion=" + dec.getVersion() );
        } catch ( FileNotFoundException ex ) {
        } catch ( IOException ex ) {
        }
    }


}
