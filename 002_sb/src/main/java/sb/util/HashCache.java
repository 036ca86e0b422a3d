/*
 * Stores byte content in the blob_storage table keyed by its SHA digest in Base32, so equal
 * content maps to one row and one hash string. saveData hashes the bytes with getHash, calls
 * exists, and inserts only when no row matches; getData reads the bytes back by hash, and delete
 * removes the row. Each database method opens its own Hibernate session, uses its JDBC connection
 * directly, and closes the session in a finally block. The UTF-8 helpers convert between text and
 * the byte arrays that callers store.
 */
package sb.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.Session;

import sb.dao.DaoException;
import sb.util.db.HibernateUtil;

public class HashCache {
    /**
     * Shared by every getHash call; the static block creates it once.
     */
    protected static MessageDigest messagedigest;
    

    static {
        try {
            messagedigest = MessageDigest.getInstance("SHA");
        } catch (NoSuchAlgorithmException e) {
            // If SHA is unavailable, class initialisation fails and HashCache cannot be used.
            throw new RuntimeException(e);
        }
    }
    
    private HashCache() {
    }

    public static byte[] streamToBytes(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Any IOException from copying the stream is rethrown unchecked.
            Streams.io(stream, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }
    
    public static String bytesToString(byte[] bytes) {
        // Null or empty input yields null, not an empty string.
        if (bytes == null || bytes.length == 0)
            return null;
        try {
            return new String(bytes, 0, bytes.length, "utf8");
        } catch (UnsupportedEncodingException e) {
            // UTF8 support required
            throw new RuntimeException(e);
        }
    }
    
    public static String saveData(InputStream data) {
        byte[] bytes = HashCache.streamToBytes(data);
        return HashCache.saveData(bytes);
    }
    
    public static String getHash(byte[] data) {
        // Clears any leftover input so that the digest covers only this array; identical arrays
        // always give identical hash strings.
        messagedigest.reset();
        messagedigest.update(data);
        return Base32.encode(messagedigest.digest());
    }
    
    public static String saveData(byte[] data) {
        // Nothing is stored for null or empty data, and callers get null instead of a hash.
        if (data == null ||  data.length == 0) return null;

        String hash = getHash(data);

        try {
            // Content that is already stored is not written again; the existing hash is returned.
            if (!exists(hash)) {
                // item not in the DB so add
                insertData(hash, data);
            }
            return hash;
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private static void insertData(String hash, byte[] data) throws SQLException {
        Session sess = HibernateUtil.getSessionFactory().openSession();
        Connection conn = sess.connection();

        try {
            // With autocommit off, the insert becomes visible only at the explicit commit, and the
            // catch block can roll it back.
            conn.setAutoCommit(false);
            String sql = "insert into blob_storage values (?, ?)";

            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
            stmt.setString(1, hash);
            // The length tells the driver to read exactly data.length bytes from the stream.
            stmt.setBinaryStream(2, new ByteArrayInputStream(data), data.length);
            stmt.executeUpdate();
            conn.commit();
            } finally {
                stmt.close();
            }
            return;
        } catch (SQLException se) {
            // insert failed, so roll back and leave the stored data as it is
            conn.rollback();
            // The same exception is rethrown after the rollback; saveData wraps it in a
            // RuntimeException.
            throw se;
        } finally {
            sess.close();
        }
    }
    
    public static boolean exists(String hash) {
        // A blank or null hash returns false without opening a session.
        if (hash == null || hash.trim().length() == 0) return false;


        Session sess = HibernateUtil.getSessionFactory().openSession();
        Connection conn = sess.connection();

        try {
            String sql = "select * from blob_storage where hash = ?";

            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setString(1, hash);
                ResultSet resultSet = stmt.executeQuery();
                try {
                    // True when at least one row matches; the row's columns are not read.
                    return resultSet.next();
                } finally {
                    resultSet.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            // Failures surface as DaoException here, while the other methods throw a plain
            // RuntimeException.
            throw new DaoException(e);
        } finally {
            sess.close();
        }
    }
    public static byte[] getData(String hash) {
        if (hash == null || hash.trim().length() == 0) return null;
        String sql = "select data from blob_storage where hash = ?";

        Session sess = HibernateUtil.getSessionFactory().openSession();
        Connection conn = sess.connection();

        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setString(1, hash);
                ResultSet resultSet = stmt.executeQuery();
                try {
                    if (resultSet.next()) {
                        // Returns the data column of the first matching row; a hash with no row
                        // gives null, as blank input does.
                        return resultSet.getBytes(1);
                    } else {
                        return null;
                    }
                } finally {
                    resultSet.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            sess.close();
        }
    }

    /**
     * Package-private, so only classes in sb.util can remove stored content.
     */
    static void delete(String hash) {
        if (hash == null || hash.trim().length() == 0) return;

        Session sess = HibernateUtil.getSessionFactory().openSession();
        Connection conn = sess.connection();

        try {
            conn.setAutoCommit(false);
            String sql = "delete from blob_storage where hash = ?";

            PreparedStatement stmt = conn.prepareStatement(sql);
            try {
                stmt.setString(1, hash);
                stmt.execute();
                conn.commit();
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            // A failed rollback is only printed; the original SQLException is still thrown,
            // wrapped.
            try {
                 conn.rollback();
              } catch (SQLException e1) {
                  e1.printStackTrace();
              }
            throw new RuntimeException(e);
        } finally {
            sess.close();
        }
    }

    public static byte[] stringToBytes(String text) {
        if (text == null) return null;
        try {
            // Uses the same encoding as bytesToString, so non-empty text round-trips unchanged,
            // while "" becomes an empty array that bytesToString turns into null.
            return text.getBytes("utf8");
        } catch (UnsupportedEncodingException uee){
            throw new RuntimeException(uee);
        }
    }
    
}
