package sb.util.db;

import java.sql.Connection;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

/**
 * Expose Hibernate functionality.
 */
public class HibernateUtil {

    static {
        try {
            Logger.getRootLogger().info("Initializing HibernateUtil");
            Configuration configuration = new AnnotationConfiguration();
            configuration.configure();

            // JVM argument to override connection.url if
            // there is a database server running
            String dbUrl = System.getProperty("selnovik.db.url");
            if (dbUrl != null) {
                configuration.setProperty("hibernate.connection.url", dbUrl);
                Logger.getRootLogger().info("Connecting to Server at: " + dbUrl);
            } else {
                // Create/connect to a db in this directory
                String dbpath = System.getProperty("selnovik.db.path");
                Logger.getRootLogger().info("Connecting to embedded database at: " + dbpath);

                if (dbpath != null) {
                    String url = "jdbc:h2:file:" + dbpath;
                    configuration.setProperty("hibernate.connection.url", url);
                }
            }

            configuration.setProperty("hibernate.connection.username", "selnovik");
            configuration.setProperty("hibernate.connection.password", "DB_PASSWORD_PLACEHOLDER");
            sessionFactory = configuration.buildSessionFactory();
        } catch (Throwable ex) {
            Logger.getRootLogger().error("unable to build session factory", ex);
            throw new ExceptionInInitializerError(ex);
        }
    }

    private static SessionFactory sessionFactory;

    /**
     * Return a Session.
     */
    public static Session getSession() throws HibernateException {
        return sessionFactory.getCurrentSession();
    }

    /**
     * Close the Session.
     */
    public static void closeSession() {
        sessionFactory.getCurrentSession().close();
    }

    /** Closes the current Session and starts a transaction. */
    public static void beginTransaction() {
        closeSession();
        sessionFactory.getCurrentSession().beginTransaction();
    }

    /**
     * Commit a transaction and close the Session.
     */
    public static void commitTransaction() {
        sessionFactory.getCurrentSession().getTransaction().commit();
        closeSession();
    }

    /** Rolls back the current transaction. */
    public static void rollbackTransaction() {
        sessionFactory.getCurrentSession().getTransaction().rollback();
    }

    /** Gets the JDBC connection of the current session. */
    public static Connection getConnection() {
        return sessionFactory.getCurrentSession().connection();
    }

    /**
     * Gets the session factory.
     *
     * @return {@link #sessionFactory}
     */
    public static SessionFactory getSessionFactory() {
        return HibernateUtil.sessionFactory;
    }

}
