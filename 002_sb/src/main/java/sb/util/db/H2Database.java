package sb.util.db;

import java.io.File;
import java.sql.SQLException;

/**
 * Manages a database using the H2 database engine.
 */
public class H2Database extends Database {

    /**
     * Constructor.
     *
     * @param dbPath
     *            the path of the directory that will contain the database
     */
    public H2Database(final File dbPath) {
        super(dbPath);
    }

    /**
     * Database connection url
     */
    @Override
    public String getConnectionUrl() {
        String connectPath = getDbPath().getAbsolutePath();
        int LOCK_MODE = 3;
        int TRACE_LEVEL_FILE = 1;
        int LOCK_TIMEOUT = 5 * 1000;
        return getConnectionPrefix() + connectPath + ";LOCK_MODE=" + LOCK_MODE + ";LOCK_TIMEOUT="
                + LOCK_TIMEOUT + ";TRACE_LEVEL_FILE=" + TRACE_LEVEL_FILE;
    }

    @Override
    public File getDbDir() {
        File dbDir = super.getDbDir();
        return dbDir.getParentFile();
    }

    public String getDbName() {
        return "data";
    }

    /**
     * Return the JDBC driver class for the H2 database
     */
    @Override
    public String getJdbcDriverName() {
        return "org.h2.Driver";
    }

    @Override
    public String getConnectionPrefix() {
        return "jdbc:h2:file:";
    }

    /**
     * Returns true if the specified exception represents a duplicate record
     * error.
     *
     * @param e
     *            an exception to test
     * @return true if the exception represent a duplicate record error
     */
    @Override
    public boolean isDuplicateRecordException(final SQLException e) {
        return e.getErrorCode() == 30000 && e.getSQLState().equals("23505")
                || e.getErrorCode() == 23001 && e.getSQLState().equals("23001");
    }

    @Override
    public void compressTable(String table) {
    }

    @Override
    protected String getDatabaseFile() {
        return "data.db";
    }

}
