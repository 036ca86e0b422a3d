package com.selnovik.key;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

import sb.biz.Permissions;
import sb.biz.UserManager;
import sb.dao.DaoManager;
import sb.exim.security.SefEncoder;
import sb.model.Key;
import sb.model.KeySeries;
import sb.model.KeyType;
import sb.model.Level;
import sb.model.User;
import sb.util.Base32;

/**
 * Reads, checks, makes and stores key signatures.
 * <p>
 * <b>Signature format.</b> A signature is the Base32 text (RFC 4648 alphabet,
 * no padding; single line, no ':') of
 * <pre>
 *   "SK"  format version (1 byte)  seal kind (1 byte: 'S' or 'V')
 *   payload length (4 bytes)  payload  seal
 * </pre>
 * The payload holds, in this order: key type and level (names), series
 * (major, minor or -1, series), target code, depth, start and end date (each
 * a presence flag and the time), and a user flag; a registration or trial key
 * carries its holder there: user code, e-mail, first and last name. The seal
 * covers everything before it. A signature must be in its canonical form
 * (what {@link Base32#encode(byte[])} gives for its bytes), so every changed
 * character changes the sealed bytes.
 * <p>
 * <b>Who can issue what.</b>
 * <ul>
 * <li>Self-issued keys, seal kind 'S': the seal is a SHA-256 digest of the
 * sealed bytes. This is what {@link #signKey(Key)} makes, and only for the
 * keys the program itself gives out: the Reader registration key
 * (REGISTRATION at SB_READER, no licence value) and the book, content and
 * association keys that a user whose licence allows key creation makes. The
 * digest finds every corrupted or changed key; it is no secret, which is why
 * {@link #parseKey(String)} never accepts a self-issued key for a level that
 * only the vendor may issue.</li>
 * <li>Vendor keys, seal kind 'V': the seal is an ECDSA (P-256, SHA-256)
 * signature that must verify with the vendor's public key. Every TRIAL key and
 * every REGISTRATION key above SB_READER must be a vendor key.</li>
 * </ul>
 * The vendor's signing key of the original program is lost, and this project
 * has no vendor key pair and makes none. The vendor public key used here is
 * therefore a point on P-256 that nobody holds a private key for: its
 * x-coordinate is the SHA-256 digest of a fixed text ({@link #VENDOR_KEY_SEED}
 * and a counter), its y-coordinate follows from the curve. Finding the private
 * key of such a point means solving the elliptic-curve discrete logarithm, so
 * no one - the project, a setting or a stand-in server included - can make a
 * registration or trial key above SB_READER that this class accepts. Should
 * the vendor's real public key turn up, it replaces {@link #getVendorKey()}.
 */
public class KeyManager {

    /**
     * Outcome of adding a downloaded key to the key chain.
     */
    public enum KeyResult {
        ADD_RESULT_NONE, ADD_RESULT_REG, ADD_RESULT_BOOK, ADD_RESULT_ASSOCIATION, ADD_RESULT_FAILED
    }

    private static final byte[] ID = {'S', 'K'};
    private static final byte FORMAT_VERSION = 1;
    private static final byte SEAL_SELF = 'S';
    private static final byte SEAL_VENDOR = 'V';
    private static final int HEADER_LENGTH = 8;

    private static final String SELF_SEAL_DOMAIN = "Selnovik self-issued key";

    /**
     * The text from which the vendor verification point is derived.
     */
    public static final String VENDOR_KEY_SEED = "Selnovik vendor key verification point, no private key";

    private static final String VENDOR_ALGORITHM = "SHA256withECDSA";

    private static PublicKey vendorKey;

    private KeyManager() {
    }

    /**
     * Decodes and verifies a key signature.
     *
     * @param signature the signature
     * @return the key, or <code>null</code> if the signature is forged,
     *         corrupt or not one of a key
     */
    public static Key parseKey(String signature) {
        return parseKey(signature, null);
    }

    /**
     * Decodes and verifies a key signature and binds a registration or trial
     * key to its user.
     *
     * @param signature the signature
     * @param user the holder of a registration or trial key, or
     *            <code>null</code>; ignored for other keys
     * @return the key, or <code>null</code> if the signature is forged,
     *         corrupt or not one of a key, or if it belongs to another user
     */
    public static Key parseKey(String signature, User user) {
        KeyData data = decode(signature);
        if (data == null) {
            return null;
        }
        User holder = null;
        if (data.type.isRegistrationType() && user != null) {
            if (!data.userCode.equals(user.getUserCode())) {
                return null;
            }
            holder = user;
        }
        try {
            Key key = new Key(data.type, data.level, data.targetCode, holder);
            key.setSeries(data.series);
            key.setDepth(data.depth);
            key.setStartDate(data.startDate);
            key.setEndDate(data.endDate);
            key.setSignature(signature);
            return key;
        } catch (IllegalArgumentException e) {
            Logger.getLogger(KeyManager.class).info("Inconsistent key", e);
            return null;
        }
    }

    /**
     * Signs a key the program issues itself: the Reader registration key, or
     * a book, content or association key when the active user's licence
     * allows key creation.
     *
     * @param key the key, complete but for its signature
     * @throws KeyException for any other key, above all for a trial key and a
     *             registration key above SB_READER, which only the vendor
     *             issues
     */
    public static void signKey(Key key) {
        KeyType type = key.getType();
        Level level = key.getLevel();
        if (needsVendor(type, level)) {
            throw new KeyException(type + " key at level " + level
                    + " is issued by the vendor only; Selnovik cannot sign it");
        }
        if (type.isRegistrationType()) {
            if (key.getUser() == null || key.getUser().getUserCode() == null) {
                throw new KeyException("A registration key needs its user");
            }
        } else if (!Permissions.isKeyCreationAllowed()) {
            throw new KeyException("The active licence does not allow creating " + type + " keys");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write(ID);
            bytes.write(FORMAT_VERSION);
            bytes.write(SEAL_SELF);
            byte[] payload = writePayload(key);
            bytes.write(Base32.intToBytes(payload.length));
            bytes.write(payload);
            bytes.write(selfSeal(bytes.toByteArray()));
            key.setSignature(Base32.encode(bytes.toByteArray()));
        } catch (IOException e) {
            throw new KeyException(e);
        }
    }

    /**
     * @return the user code in a valid registration or trial key signature,
     *         or <code>null</code> for other or invalid signatures
     */
    public static String getUserCode(String signature) {
        KeyData data = decode(signature);
        return data == null ? null : data.userCode;
    }

    /**
     * @return the holder's e-mail in a valid registration or trial key
     *         signature, or <code>null</code>
     */
    public static String getEmail(String signature) {
        KeyData data = decode(signature);
        return data == null ? null : data.email;
    }

    /**
     * @return the holder's first name in a valid registration or trial key
     *         signature, or <code>null</code>
     */
    public static String getFirstName(String signature) {
        KeyData data = decode(signature);
        return data == null ? null : data.firstName;
    }

    /**
     * @return the holder's last name in a valid registration or trial key
     *         signature, or <code>null</code>
     */
    public static String getLastName(String signature) {
        KeyData data = decode(signature);
        return data == null ? null : data.lastName;
    }

    /**
     * Imports a key file: one signature per line, as the mass export writes
     * it. Runs in its own transaction (or the caller's, if one is open). Keys
     * already stored are skipped; a registration key of an unknown user
     * creates that user.
     *
     * @param file the .sbk file
     * @return the keys stored
     * @throws KeyException if the file cannot be read or holds a line that is
     *             not a valid key; nothing is stored then
     */
    public static List<Key> importSBKFile(File file) {
        List<String> signatures = readSignatures(file);
        for (int i = 0; i < signatures.size(); i++) {
            if (parseKey(signatures.get(i)) == null) {
                throw new KeyException("Corrupt key in " + file + ", key " + (i + 1));
            }
        }

        List<Key> imported = new LinkedList<Key>();
        boolean started = DaoManager.startTransaction();
        try {
            for (String signature : signatures) {
                if (DaoManager.getKeyDao().findBySignature(signature) == null) {
                    imported.add(storeKey(signature));
                }
            }
            DaoManager.commitTransaction(started);
        } catch (RuntimeException e) {
            if (started) {
                DaoManager.rollbackTransaction();
            }
            throw e;
        }
        Permissions.setRegistrationKey(null);
        return imported;
    }

    /**
     * Stores a registration key (creating its user if unknown).
     *
     * @return <code>true</code> if the key is in the key chain now
     */
    public static boolean addRegKey(String signature) {
        Key key = parseKey(signature);
        if (key == null || !key.getType().isRegistrationType()) {
            return false;
        }
        return add(signature);
    }

    /**
     * Stores an association key.
     *
     * @return <code>true</code> if the key is in the key chain now
     */
    public static boolean addAssociationKey(String signature) {
        Key key = parseKey(signature);
        if (key == null || !key.getType().isAssociation()) {
            return false;
        }
        return add(signature);
    }

    /**
     * Encrypts book data of restricted books in place.
     */
    public static void encrypt(byte[] data) {
        SefEncoder.xor(data, data, SefEncoder.key);
    }

    /**
     * Decrypts what {@link #encrypt(byte[])} encrypted, in place.
     */
    public static void decrypt(byte[] data) {
        SefEncoder.xor(data, data, SefEncoder.key);
    }

    // ---------------------------------------------------------------- storing

    private static boolean add(String signature) {
        boolean started = DaoManager.startTransaction();
        try {
            if (DaoManager.getKeyDao().findBySignature(signature) == null) {
                storeKey(signature);
            }
            DaoManager.commitTransaction(started);
            Permissions.setRegistrationKey(null);
            return true;
        } catch (RuntimeException e) {
            Logger.getLogger(KeyManager.class).error("Key not stored", e);
            if (started) {
                DaoManager.rollbackTransaction();
            }
            return false;
        }
    }

    /**
     * Stores a verified key that is not stored yet, inside a transaction.
     */
    private static Key storeKey(String signature) {
        Key key = parseKey(signature);
        if (key.getType().isRegistrationType()) {
            // finds or creates the holder and stores the key for that user
            UserManager.createUser(signature);
            return DaoManager.getKeyDao().findBySignature(signature);
        }
        DaoManager.getKeyDao().makePersistent(key);
        return key;
    }

    private static List<String> readSignatures(File file) {
        List<String> signatures = new LinkedList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "US-ASCII"));
            String line = reader.readLine();
            while (line != null) {
                line = line.trim();
                if (line.length() > 0) {
                    signatures.add(line);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            throw new KeyException("Cannot read key file " + file, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.getLogger(KeyManager.class).debug("", e);
                }
            }
        }
        return signatures;
    }

    // ------------------------------------------------------ signature format

    /**
     * @return <code>true</code> for the keys only the vendor may issue: every
     *         trial key and every registration key above SB_READER
     */
    private static boolean needsVendor(KeyType type, Level level) {
        return type.isTrial() || (type.isRegistration() && level != Level.SB_READER);
    }

    private static byte[] writePayload(Key key) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(key.getType().name());
        out.writeUTF(key.getLevel().name());
        KeySeries series = key.getSeries();
        out.writeInt(series.getMajorVersion());
        out.writeInt(series.getMinorVersion() == null ? -1 : series.getMinorVersion().intValue());
        out.writeInt(series.getSeries());
        out.writeUTF(key.getTargetCode());
        out.writeInt(key.getDepth());
        writeDate(out, key.getStartDate());
        writeDate(out, key.getEndDate());
        User user = key.getType().isRegistrationType() ? key.getUser() : null;
        out.writeBoolean(user != null);
        if (user != null) {
            out.writeUTF(user.getUserCode());
            writeString(out, user.getEmail());
            writeString(out, user.getFirstName());
            writeString(out, user.getLastName());
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * @return the verified content of a signature, or <code>null</code>
     */
    private static KeyData decode(String signature) {
        if (signature == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base32.decode(signature);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length < HEADER_LENGTH || !Base32.encode(bytes).equals(signature)
                || bytes[0] != ID[0] || bytes[1] != ID[1] || bytes[2] != FORMAT_VERSION) {
            return null;
        }
        int length = Base32.bytesToInt(Arrays.copyOfRange(bytes, 4, HEADER_LENGTH));
        if (length < 0 || length > bytes.length - HEADER_LENGTH) {
            return null;
        }
        KeyData data = readPayload(bytes, length);
        if (data == null) {
            return null;
        }
        byte[] sealed = Arrays.copyOfRange(bytes, 0, HEADER_LENGTH + length);
        byte[] seal = Arrays.copyOfRange(bytes, HEADER_LENGTH + length, bytes.length);
        boolean valid;
        if (bytes[3] == SEAL_SELF) {
            valid = !needsVendor(data.type, data.level) && MessageDigest.isEqual(selfSeal(sealed), seal);
        } else if (bytes[3] == SEAL_VENDOR) {
            valid = verifyVendorSeal(sealed, seal);
        } else {
            valid = false;
        }
        return valid ? data : null;
    }

    private static KeyData readPayload(byte[] bytes, int length) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, HEADER_LENGTH, length));
        try {
            KeyData data = new KeyData();
            data.type = KeyType.valueOf(in.readUTF());
            data.level = Level.valueOf(in.readUTF());
            int major = in.readInt();
            int minor = in.readInt();
            int series = in.readInt();
            if (major < 1 || minor < -1 || series < 0) {
                return null;
            }
            data.series = new KeySeries(major, minor == -1 ? null : Integer.valueOf(minor), series);
            data.targetCode = in.readUTF();
            data.depth = in.readInt();
            data.startDate = readDate(in);
            data.endDate = readDate(in);
            if (in.readBoolean()) {
                data.userCode = in.readUTF();
                data.email = readString(in);
                data.firstName = readString(in);
                data.lastName = readString(in);
            }
            boolean consistent = data.type.getLevelType() == data.level.getLevelType()
                    && data.type.isRegistrationType() == (data.userCode != null);
            return consistent && in.available() == 0 ? data : null;
        } catch (IOException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void writeDate(DataOutputStream out, Date date) throws IOException {
        out.writeBoolean(date != null);
        if (date != null) {
            out.writeLong(date.getTime());
        }
    }

    private static Date readDate(DataInputStream in) throws IOException {
        return in.readBoolean() ? new Date(in.readLong()) : null;
    }

    private static void writeString(DataOutputStream out, String text) throws IOException {
        out.writeBoolean(text != null);
        if (text != null) {
            out.writeUTF(text);
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }

    private static byte[] selfSeal(byte[] sealed) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(SELF_SEAL_DOMAIN.getBytes("UTF-8"));
            return digest.digest(sealed);
        } catch (GeneralSecurityException e) {
            throw new KeyException(e);
        } catch (IOException e) {
            throw new KeyException(e);
        }
    }

    private static boolean verifyVendorSeal(byte[] sealed, byte[] seal) {
        try {
            Signature verifier = Signature.getInstance(VENDOR_ALGORITHM);
            verifier.initVerify(getVendorKey());
            verifier.update(sealed);
            return verifier.verify(seal);
        } catch (GeneralSecurityException e) {
            // a malformed signature is a forged one
            return false;
        }
    }

    /**
     * Derives the vendor verification key: the first point on P-256 whose
     * x-coordinate is SHA-256(seed + counter) and whose y-coordinate is the
     * even of the two square roots. No private key exists for it.
     */
    static synchronized PublicKey getVendorKey() throws GeneralSecurityException {
        if (vendorKey == null) {
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp256r1"));
            ECParameterSpec curve = parameters.getParameterSpec(ECParameterSpec.class);
            BigInteger p = ((ECFieldFp) curve.getCurve().getField()).getP();
            BigInteger a = curve.getCurve().getA();
            BigInteger b = curve.getCurve().getB();
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (int counter = 0; vendorKey == null; counter++) {
                byte[] seed;
                try {
                    seed = (VENDOR_KEY_SEED + counter).getBytes("UTF-8");
                } catch (IOException e) {
                    throw new GeneralSecurityException(e);
                }
                BigInteger x = new BigInteger(1, digest.digest(seed)).mod(p);
                BigInteger rhs = x.pow(3).add(a.multiply(x)).add(b).mod(p);
                // p = 3 mod 4, so a square root is rhs^((p+1)/4)
                BigInteger y = rhs.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
                if (y.multiply(y).mod(p).equals(rhs)) {
                    if (y.testBit(0)) {
                        y = p.subtract(y);
                    }
                    vendorKey = KeyFactory.getInstance("EC").generatePublic(
                            new ECPublicKeySpec(new ECPoint(x, y), curve));
                }
            }
        }
        return vendorKey;
    }

    /**
     * The content of a verified signature.
     */
    private static class KeyData {
        KeyType type;
        Level level;
        KeySeries series;
        String targetCode;
        int depth;
        Date startDate;
        Date endDate;
        String userCode;
        String email;
        String firstName;
        String lastName;
    }
}
