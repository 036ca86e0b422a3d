/*
 * Thingy access over Hibernate and raw JDBC. Two methods count the thingy rows that carry a data
 * hash, one through JDBC on HibernateUtil's connection and one through HQL. findByOwner matches
 * the owner's user code. cleanHashCacheJdbc deletes blob_storage rows whose hash no thingy uses,
 * in its own session and transaction.
 */
package sb.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

import sb.model.Thingy;
import sb.model.User;
import sb.util.db.HibernateUtil;

public class HibernateThingyDao extends GenericHibernateDao<Thingy, Long> implements
		ThingyDao {

	public int getHashRefCountSqlJdbc(String hash){
		// A null hash counts as 0 without querying.
		if (hash == null)
			return 0;
		Connection conn = HibernateUtil.getConnection();
		String sql = "select count(*) from thingy where data_hash = ?";
		try {
			PreparedStatement stmt = conn.prepareStatement(sql);
			try{
				stmt.setString(1, hash);
				ResultSet rs = stmt.executeQuery();
				try{
					// A count query always returns one row, so the cursor is advanced once and
					// column 1 is read.
					rs.next();
					return rs.getInt(1);
				}finally{
					rs.close();
				}
			}finally{
				stmt.close();
			}
		} catch (SQLException e) {
			throw new DaoException(e);
		}
	}
	
	public int getHashRefCount(String hash){
		if (hash == null)
			return 0;
		String sql = "select count(*) from Thingy thingy"
				+ " where thingy.dataHash = :dataHash";
		Query query = getSession().createQuery(sql);
		query.setParameter("dataHash", hash);
		return ((Long)query.uniqueResult()).intValue();
	}
	
	public Collection<Thingy> findByOwner(User user) {
		// Matches on the user's code string, not on the User entity.
		return findByCriteria(Restrictions.eq("ownerUserCode", user.getUserCode()));
	}
	
	public int cleanHashCacheJdbc(){
		Logger.getRootLogger().info("Cleaning Hash Cache");
		long time = System.currentTimeMillis();
		Session session = HibernateUtil.getSessionFactory().openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			// Removes each blob_storage row whose hash column appears in no thingy's data_hash.
			String sql = "delete from blob_storage where not exists(select 1 from thingy where data_hash = hash)";
			PreparedStatement stmt = conn.prepareStatement(sql);
			try{
				int count = stmt.executeUpdate();
				Logger.getRootLogger().info("Deleted " + count + " records from blob_storage");
				conn.commit();
				return count;
			}finally{
				stmt.close();
			}
		} catch (SQLException e) {
			// On an SQLException the transaction is rolled back. If the rollback itself fails, its
			// exception is thrown as a DaoException. Otherwise the method falls through to return
			// -1.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				throw new DaoException(e1);
			}
		}finally{
			session.close();
			// The elapsed time in milliseconds is logged on both success and failure, after the
			// session is closed.
			Logger.getRootLogger().info("Hash Cache Clean Time: " + (System.currentTimeMillis() - time));
		}
		return -1;
	}

}
