package sb.util;

/**
 * Base32 encoding with the RFC 4648 alphabet (A-Z, 2-7), used for ids, user
 * codes, registration keys and key signatures.
 * <p>
 * The alphabet has the letters O and I but not the digits 0 and 1, which is
 * why registration keys typed by a user have 0 folded to O and 1 to I.
 * Encoding writes no '=' padding, so encoded texts can be joined with any
 * separator; decoding ignores trailing padding and accepts lower case.
 * <p>
 * Also holds the big-endian conversions between numbers and bytes with which
 * callers build the byte arrays they encode.
 */
public class Base32 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private static final int[] VALUES = new int[128];

    static {
        for (int i = 0; i < VALUES.length; i++) {
            VALUES[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length(); i++) {
            VALUES[ALPHABET.charAt(i)] = i;
            VALUES[Character.toLowerCase(ALPHABET.charAt(i))] = i;
        }
    }

    private Base32() {
    }

    /**
     * Encodes bytes as Base32 text without padding.
     *
     * @param bytes the bytes to encode
     * @return the Base32 text, 8 characters for every 5 bytes
     */
    public static String encode(byte[] bytes) {
        StringBuffer result = new StringBuffer((bytes.length * 8 + 4) / 5);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < bytes.length; i++) {
            buffer = (buffer << 8) | (bytes[i] & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                result.append(ALPHABET.charAt((buffer >> bits) & 0x1f));
            }
        }
        if (bits > 0) {
            result.append(ALPHABET.charAt((buffer << (5 - bits)) & 0x1f));
        }
        return result.toString();
    }

    /**
     * Decodes Base32 text. Trailing '=' padding is ignored.
     *
     * @param text the Base32 text
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text holds a character outside
     *             the alphabet
     */
    public static byte[] decode(String text) {
        int length = text.length();
        while (length > 0 && text.charAt(length - 1) == '=') {
            length--;
        }
        byte[] result = new byte[length * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            int value = c < VALUES.length ? VALUES[c] : -1;
            if (value < 0) {
                throw new IllegalArgumentException("Not a Base32 character: '" + c + "' at " + i);
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                result[index++] = (byte) (buffer >> bits);
            }
        }
        return result;
    }

    /**
     * @return the 8 bytes of the value, most significant first
     */
    public static byte[] longToBytes(long value) {
        byte[] result = new byte[8];
        for (int i = 7; i >= 0; i--) {
            result[i] = (byte) value;
            value >>>= 8;
        }
        return result;
    }

    /**
     * @return the 4 bytes of the value, most significant first
     */
    public static byte[] intToBytes(int value) {
        byte[] result = new byte[4];
        for (int i = 3; i >= 0; i--) {
            result[i] = (byte) value;
            value >>>= 8;
        }
        return result;
    }

    /**
     * Reads bytes, most significant first. Of more than 8 bytes only the
     * last 8 count.
     */
    public static long bytesToLong(byte[] bytes) {
        long result = 0;
        for (int i = 0; i < bytes.length; i++) {
            result = (result << 8) | (bytes[i] & 0xff);
        }
        return result;
    }

    /**
     * Reads bytes, most significant first. Of more than 4 bytes only the
     * last 4 count, so the low half of {@link #longToBytes(long)} reads back.
     */
    public static int bytesToInt(byte[] bytes) {
        return (int) bytesToLong(bytes);
    }
}
