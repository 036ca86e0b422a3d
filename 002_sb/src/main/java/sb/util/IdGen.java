/*
 * Builds prefixed string identifiers for ideas, pages, thingies, owners and book metadata. Each
 * public factory passes a private type code to generate, which maps it to a two-letter prefix and
 * appends getUID. getUID joins five dash-separated Base32 chunks: local host address, current time
 * in milliseconds, a SecureRandom int, an identity hash and the JVM's total memory. When a lookup
 * fails, fixed text is encoded in its place. main prints ten pairs of sample ids.
 */
package sb.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class IdGen {
    
    /**
     * Type codes used only to pick the prefix in generate.
     */
    private static final int PAGE = 2;
    private static final int THINGY = 3;
    private static final int OWNER = 4;
    private static final int BOOK_METADATA = 5;
    private final static int IDEA = 6;
    
    private IdGen() {
    }

    public static String idea() {
      return generate(IDEA);
    }
    
    public static String page() {
      return generate(PAGE);
    }

    public static String user() {
      return generate(OWNER);
    }
    public static String thingy() {
      return generate(THINGY);
    }
    public static String book() {
      return generate(BOOK_METADATA);
    }
    
    private static String generate(int id) {
      String type = null;
      switch (id) {
        case IDEA:
            type = "ID";
            break;
        case PAGE:
            type = "PG";
            break;
        case THINGY:
            type="CO";
            break;
        case OWNER:
            type="OW";
            break;
        case BOOK_METADATA:
            type = "BM";
            break;
        default:
            // Cannot be hit from the public factories, which pass only known codes; it guards
            // direct misuse of generate.
            throw new IllegalArgumentException("Unknown Identifier: " + id);
      }
      
     // For example idea() yields "ID" followed by the UID, with no separator between them.
     return type + getUID();
    }

    public static String getUID() {
        StringBuffer res = new StringBuffer();

        try {
            InetAddress addr = InetAddress.getLocalHost();
            // Host address bytes form the first chunk; an unknown host falls back to encoded fixed
            // text so the chunk count stays the same.
            res.append(Base32.encode(addr.getAddress()) + '-');  // namespace
        } catch (UnknownHostException ex) {
            res.append(Base32.encode("NO IP".getBytes()) + '-');  // namespace
        }

        res.append(Base32.encode(Base32.longToBytes(System.currentTimeMillis())) + '-'); // time

        try {
            SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
            // A new generator is requested on each call and a single int drawn from it.
            res.append(Base32.encode(Base32.intToBytes(sr.nextInt())) + '-');  // random
        } catch (NoSuchAlgorithmException ex) {
            res.append(Base32.encode("NO ALGORITHM".getBytes()) + '-');
        }

        // Identity hash of this call's buffer, widened to long before encoding, adds a per-call
        // varying chunk.
        res.append(Base32.encode(Base32.longToBytes(System.identityHashCode(res))) + '-');  // identity

        // Last chunk carries no trailing dash, so an id has exactly four dashes.
        res.append(Base32.encode(Base32.longToBytes(Runtime.getRuntime().totalMemory())));  // a bit more unique
        return res.toString();
    }
    
    public static void main(String args[]) {
        for (int i=0; i<10; i++) {
            System.out.println("idea id=" + idea());
            System.out.println("thingy id=" + thingy());
        }
    }
}
