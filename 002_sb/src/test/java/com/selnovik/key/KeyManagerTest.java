/*
 * Tests the rules of key signatures. A signed reader key parses back to an equal key, and its
 * user's fields can be read from the signature alone. Changed, truncated, lower-cased or garbage
 * signatures parse to null. Signing any level above reader throws KeyException and leaves the
 * signature null. Keys rebuilt with a raised level by the helper forge, which reworks the decoded
 * signature bytes, are refused both by parseKey and by Registration.validate.
 */
package com.selnovik.key;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;

import sb.Registration;
import sb.model.Key;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.SelnovikUser;
import sb.util.Base32;

/**
 * The rules of key signatures: what the program signs reads back, nothing
 * changed or forged does, and no key above SB_READER can be made here.
 */
public class KeyManagerTest {

    /**
     * The Base32 characters the signatures use; a character is swapped only for another one of
     * these, so a change cannot be refused merely for being an invalid character.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private static SelnovikUser user() {
        SelnovikUser user = new SelnovikUser("UCTESTUSER0001");
        user.setFirstName("Ann");
        user.setLastName("Reader");
        user.setEmail("ann@example.org");
        return user;
    }

    private static Key signedReaderKey() {
        Key key = new Key(KeyType.REGISTRATION, Level.SB_READER, null, user());
        KeyManager.signKey(key);
        return key;
    }

    @Test
    public void signedKeyParsesBackToTheSameKey() {
        Key key = signedReaderKey();
        String signature = key.getSignature();

        // Parsed with the key's own user; the same signature given another user must give null, as
        // checked below.
        Key parsed = KeyManager.parseKey(signature, key.getUser());

        assertNotNull(parsed);
        assertEquals(key, parsed);
        assertEquals(KeyType.REGISTRATION, parsed.getType());
        assertEquals(Level.SB_READER, parsed.getLevel());
        assertEquals(key.getTargetCode(), parsed.getTargetCode());
        assertEquals(key.getSeries(), parsed.getSeries());
        assertEquals(key.getStartDate(), parsed.getStartDate());
        assertEquals(key.getEndDate(), parsed.getEndDate());
        assertEquals("UCTESTUSER0001", KeyManager.getUserCode(signature));
        assertEquals("ann@example.org", KeyManager.getEmail(signature));
        assertEquals("Ann", KeyManager.getFirstName(signature));
        assertEquals("Reader", KeyManager.getLastName(signature));
        // a single line that KeysUpdater can join with ':'
        assertEquals(-1, signature.indexOf(':'));
        // bound to its own user only
        assertNull(KeyManager.parseKey(signature, new SelnovikUser("SOMEONEELSE")));
    }

    @Test
    public void everyChangedCharacterIsRefused() {
        String signature = signedReaderKey().getSignature();
        for (int i = 0; i < signature.length(); i++) {
            // Each character becomes the next in the alphabet and '7' wraps round to 'A' ((31 + 1)
            // % 32 = 0), so every changed signature is still valid Base32 and must be refused on
            // its content.
            char other = ALPHABET.charAt((ALPHABET.indexOf(signature.charAt(i)) + 1) % ALPHABET.length());
            String changed = signature.substring(0, i) + other + signature.substring(i + 1);
            assertNull("changed at " + i, KeyManager.parseKey(changed));
            assertNull(KeyManager.getUserCode(changed));
        }
        // Dropping the last character, lower-casing the text and passing plain text must also give
        // null.
        assertNull(KeyManager.parseKey(signature.substring(0, signature.length() - 1)));
        assertNull(KeyManager.parseKey(signature.toLowerCase()));
        assertNull(KeyManager.parseKey("NOT A KEY"));
    }

    @Test
    public void keysAboveReaderCannotBeSigned() {
        // Two registration levels above reader and a trial key at a personal level; each of them
        // must be refused.
        Key[] vendorKeys = {
            new Key(KeyType.REGISTRATION, Level.SB_PRO, null, user()),
            new Key(KeyType.REGISTRATION, Level.SB_ACCESS, null, user()),
            new Key(KeyType.TRIAL, Level.SB_PERSONAL, null, user()),
        };
        for (Key key : vendorKeys) {
            try {
                KeyManager.signKey(key);
                fail("signed " + key);
            } catch (KeyException expected) {
                // The signature stays unset, so signKey fails before it writes anything.
                assertNull(key.getSignature());
            }
        }
    }

    @Test
    public void forgedProKeyIsRefusedByRegistration() throws Exception {
        byte[] reader = Base32.decode(signedReaderKey().getSignature());

        // re-sealing the untouched key the way the open code does gives a valid key ...
        assertNotNull(KeyManager.parseKey(forge(reader, "SB_READER", (byte) 'S')));
        // ... but a self-sealed or falsely vendor-sealed Pro key is refused
        String selfSealed = forge(reader, "SB_PRO", (byte) 'S');
        // Forging the untouched reader level is checked first and still parses, so forge
        // reproduces the layout correctly and the refusals below come from the raised level.
        String vendorSealed = forge(reader, "SB_PRO", (byte) 'V');
        for (String forged : new String[] {selfSealed, vendorSealed}) {
            assertNull(KeyManager.parseKey(forged));
            assertFalse(Registration.validate(forged));
        }
    }

    /**
     * Builds a key as a forger with the source code would: the reader key's
     * payload with another level, sealed with the given seal kind (the self
     * seal is the open digest, a vendor seal is made-up bytes).
     */
    private static String forge(byte[] reader, String level, byte sealKind) throws Exception {
        // Bytes 4 to 7 hold the payload length, and the payload starts at byte 8.
        int length = Base32.bytesToInt(Arrays.copyOfRange(reader, 4, 8));
        byte[] payload = Arrays.copyOfRange(reader, 8, 8 + length);
        byte[] from = utf("SB_READER");
        byte[] to = utf(level);
        // The level is matched in its length-prefixed form from utf. Replacing "SB_READER" (11
        // bytes with prefix) with "SB_PRO" (8 bytes) shortens the payload by 3.
        int at = indexOf(payload, from);
        ByteArrayOutputStream newPayload = new ByteArrayOutputStream();
        newPayload.write(payload, 0, at);
        newPayload.write(to);
        newPayload.write(payload, at + from.length, payload.length - at - from.length);

        ByteArrayOutputStream sealed = new ByteArrayOutputStream();
        // A four-byte header ending in the given seal kind, then the new payload length and the
        // payload itself; the seal is appended after these bytes.
        sealed.write(new byte[] {'S', 'K', 1, sealKind});
        sealed.write(Base32.intToBytes(newPayload.size()));
        sealed.write(newPayload.toByteArray());
        byte[] seal;
        // For kind 'S' the seal is a SHA-256 digest of a fixed text followed by every byte written
        // so far. For any other kind it is 72 filler bytes.
        if (sealKind == 'S') {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update("Selnovik self-issued key".getBytes("UTF-8"));
            seal = digest.digest(sealed.toByteArray());
        } else {
            seal = new byte[72];
            Arrays.fill(seal, (byte) 0x5a);
        }
        sealed.write(seal);
        return Base32.encode(sealed.toByteArray());
    }

    /**
     * Prefixes the UTF-8 bytes with two length bytes, the first left zero, so the result only fits
     * texts of up to 255 bytes.
     */
    private static byte[] utf(String text) throws Exception {
        byte[] chars = text.getBytes("UTF-8");
        byte[] result = new byte[chars.length + 2];
        result[1] = (byte) chars.length;
        System.arraycopy(chars, 0, result, 2, chars.length);
        return result;
    }

    /**
     * Returns the first offset at which part appears, comparing each window of data; it throws
     * AssertionError so that the test fails if the level text is missing.
     */
    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++) {
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
                return i;
            }
        }
        throw new AssertionError("not found");
    }
}
