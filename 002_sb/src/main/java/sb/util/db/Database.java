package sb.util.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

import sb.dao.DaoException;

/**
 * This class knows how to create and manage the database connection. It also
 * knows how to create new databases.
 */
public abstract class Database {

    protected Connection connection;
    /** Path of directory that contains the database. */
    private File dbPath;
    /** Files that can be imported into a new database. */
    private final List<File> importFiles = new LinkedList<File>();

    protected Database(File dbPath) {
        if (dbPath == null) {
            throw new IllegalArgumentException("null dbdir");
        }
        this.dbPath = dbPath;
    }

    /**
     * Add a file that can be imported into the database.
     *
     * @param importFile
     *            a file of SQL statements
     */
    public void addImportFile(final File importFile) {
        importFiles.add(importFile);
    }

    /**
     * Gets the class path for this database.
     *
     * @return a directory
     */
    public String getClassPath() {
        return System.getProperty("user.dir");
    }

    /**
     * Returns the root directory of the database files.
     *
     * @return a directory
     */
    public File getDbDir() {
        return dbPath;
    }

    /**
     * Returns the root directory of the database files.
     *
     * @return a directory
     */
    public File getDbPath() {
        return dbPath;
    }

    /**
     * Set the root directory of the database files.
     *
     * @param dbPath
     *            a directory
     */
    public void setDbPath(final File dbPath) {
        this.dbPath = dbPath;
    }

    /**
     * Returns the class name of the desired JDBC driver.
     *
     * @return the name of the JDBC driver to load
     */
    public abstract String getJdbcDriverName();

    /**
     * Returns the base connection URL, excluding user name and password
     * elements.
     *
     * @return the JDBC connection URL
     */
    public abstract String getConnectionUrl();

    // --------------------------------------------------------------------------
    // Database creation
    // --------------------------------------------------------------------------
    /**
     * Deletes the database if it exists and creates an empty one.
     */
    protected void recreateDatabase() {
        delete();
        LogFactory.getLog(getClass()).info("Creating new database \"" + getDbPath() + '"');
        createEmptyDatabase();
    }

    /**
     * Return the files that will be imported into this database.
     */
    public List<File> getImportFiles() {
        return importFiles;
    }

    /**
     * Create an empty database.
     */
    public void createEmptyDatabase() {
        openConnection();
    }

    /**
     * Start a connection to the database.
     *
     * @throws IllegalStateException
     *             if there is already an open connection.
     */
    public void openConnection() {
        if (connection != null) {
            throw new IllegalStateException("Connection already open");
        }
        connection = createConnection();
        try {
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Set the connection to the database.
     *
     * @param conn
     *            a connection
     */
    public void setConnection(final Connection conn) {
        this.connection = conn;
    }

    /**
     * Creates a connection to the database.
     *
     * @return a connection
     */
    protected Connection createConnection() {
        try {
            Class.forName(getJdbcDriverName());
            String url = getFullConnectionUrl();
            Logger.getRootLogger().info("Connecting to " + getConnectionUrl());
            Connection con = DriverManager.getConnection(url);
            return con;
        } catch (Exception e) {
            throw new DaoException(e);
        }
    }

    /**
     * Returns a fully-populated JDBC connection string, including the user name
     * and password.
     *
     * @return the full JDBC connection string
     */
    public String getFullConnectionUrl() {
        return getConnectionUrl() + ';' + getUserParm() + ';' + getPasswordParm();
    }

    /**
     * Gets the user portion of the connection argument.
     *
     * @return the user portion of the connection argument.
     */
    public String getUserParm() {
        return "user=" + getUser();
    }

    /**
     * Gets the password portion of the connection argument.
     *
     * @return the password portion of the connection argument.
     */
    public String getPasswordParm() {
        return "password=" + getPassword();
    }

    /**
     * Create a database from scratch. Deletes any pre-existing database that is
     * found and populates the new one with any import files that have been
     * added.
     */
    public void build() {
        recreateDatabase();
        try {
            for (File file : getImportFiles()) {
                runscript(file);
            }
        } catch (Exception ex) {
            throw new DaoException(ex);
        }
    }

    /**
     * Returns true if the specified exception represents a duplicate record
     * error.
     *
     * @param e
     *            an exception to test
     * @return true if the exception represent a duplicate record error
     */
    public abstract boolean isDuplicateRecordException(SQLException e);

    /**
     * Run a SQL script.
     *
     * @param script
     *            a file of SQL statements
     */
    public void runscript(final File script) {
        // Single quotes in the path are doubled so the SQL string literal stays intact
        String sql = "RUNSCRIPT FROM '" + script.getPath().replace("'", "''") + "'";

        try {
            Statement stmt = connection.createStatement();
            try {
                stmt.execute(sql);
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new DaoException(e.getSQLState(), e);
        }
    }

    /**
     * Deletes a directory recursively.
     *
     * @param dir
     *            a directory
     * @return true if the file or directory is successfully deleted; false
     *         otherwise
     */
    private static boolean deleteDir(final File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            for (File child : children) {
                boolean success = deleteDir(child);
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    // ----------------------------------------------------------------------
    // Useful URLs
    // ----------------------------------------------------------------------
    /**
     * Return the connection string to be used when logging in to the database.
     */
    protected String getLoginUrl() {
        return getConnectionUrl();
    }

    // ----------------------------------------------------------------------
    // User names and passwords used by JDBC
    // ----------------------------------------------------------------------
    /**
     * Returns the user name that is allowed to modify the database.
     *
     * @return the user name to use to connect to the database
     */
    public String getUser() {
        return "selnovik";
    }

    /**
     * Returns the password that will allow modification of the database.
     *
     * @return the password to use to connect to the database
     */
    public String getPassword() {
        return "DB_PASSWORD_PLACEHOLDER";
    }

    /**
     * Deletes the database.
     */
    public void delete() {
        File dir = getDbDir();
        if (dir.exists()) {
            if (!deleteDir(dir)) {
                throw new DaoException(
                        "Unable to delete old database.  Perhaps you have a program open that is accessing it?: "
                                + getDbPath());
            }
        }
    }

    /**
     * Gets the database connection.
     *
     * @return a database connection.
     */
    public Connection getConnection() {
        if (connection == null) {
            throw new RuntimeException("No open connection, refusing to return a null object");
        }
        return connection;
    }

    /**
     * Execute a SQL statement.
     *
     * @param sql
     *            a SQL statement
     */
    public void executeStatement(final String sql) {
        try {
            PreparedStatement stmt = connection.prepareStatement(sql);
            try {
                stmt.executeUpdate();
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Checks if a specified folder in fact contains a valid dbdir.
     *
     * @param dbDir
     *            a directory to examine
     * @return true if {@code dbDir} is a valid database directory
     */
    public boolean isValidDbDir(final File dbDir) {
        String[] contents = dbDir.list();
        if (contents == null) {
            return false;
        }
        for (String s : contents) {
            if (s.contains(getDatabaseFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Identify the name of the main database file(s). The purpose of this
     * method is to make sure that the database file exists at the path
     * indicated by the root database directory.
     *
     * @return the name of the main database file
     */
    protected abstract String getDatabaseFile();

    /**
     * Compress a table of data to make the database smaller.
     *
     * @param table
     *            a table name
     */
    public abstract void compressTable(String table);

    /**
     * Closes the connection to the database if it has been opened.
     */
    public void closeConnection() {
        if (connection == null) {
            return;
        }
        try {
            connection.close();
        } catch (SQLException e) {
            Logger.getRootLogger().error(e);
        }
        connection = null;
    }

    public abstract String getConnectionPrefix();

}
