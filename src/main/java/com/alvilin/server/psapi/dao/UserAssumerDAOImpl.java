/*
 * Stores and reads rows of the LSW_USR_ASSUME table, each pairing a USER_ID with an
 * ASSUMED_USER_ID over a start and end date. Insert and delete catch their errors and report
 * success as a boolean. updateUserAssumer deletes a user's rows and inserts the new ones inside
 * one transaction, rolling back if any step reports false. Both finders map each result row
 * through createAssumerFromRow, which also looks up the assumed user to fill in the name fields.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserAssumer;
import com.alvilin.server.RegistryConstants;
import com.alvilin.server.psapi.utils.SQLHelper;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

public class UserAssumerDAOImpl implements UserAssumerDAO {
	/**
	 * Taken from the Registry when the object is built, so the registry must already hold the
	 * template at that point.
	 */
	private final SimpleJdbcTemplate jdbc = Registry
			.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

	public boolean insertUserAssumer(UserAssumer userAssumer) {
		String query = "insert into alrano.LSW_USR_ASSUME(USER_ID,ASSUMED_USER_ID,START_DATETIME,END_DATETIME) values (?,?,?,?)";
		try {

			// Each date is wrapped with an explicit DATE type, so a null start or end date is
			// still bound with a known SQL type.
			jdbc.update(query, userAssumer.getUserID(), userAssumer.getAssumerUserID(),
					new SqlParameterValue(Types.DATE, userAssumer.getStartDate()),
					new SqlParameterValue(Types.DATE, userAssumer.getEndDate()));
			return true;
		} catch (DataAccessException e1) {
			e1.printStackTrace();
			return false;

		}

	}

	/**
	 * The update count is ignored, so this returns true even when the user had no rows to delete.
	 */
	public boolean deleteAllUserAssumerForUserID(long userID) {
		String query = "delete from alrano.LSW_USR_ASSUME where USER_ID=?";
		try {
			jdbc.update(query, userID);
			return true;
		} catch (Exception e) {
			log.error(e);
			return false;
		}

	}

	public boolean updateUserAssumer(final long userID, final UserAssumer[] userAssumers) {
	    // The delete and the inserts run in one transaction: a failed step rolls the whole replace back.
	    return new TransactionTemplate(Registry.getInstance().getObject(RegistryConstants.TRANSACTION_MANAGER))
	            .execute(new TransactionCallback<Boolean>() {
	        public Boolean doInTransaction(TransactionStatus status) {
			    boolean overallFlag = true;
			    boolean deleteFlag = deleteAllUserAssumerForUserID(userID);
				log.debug("deleteFlag="+userAssumers.length+" records");

				log.debug("Inserting "+userAssumers.length+" records");
				// The loop keeps going after a failed insert, so every insert is attempted. With
				// three inserts where only the second fails, overallFlag goes true, false, false.
				for(int i=0;i<userAssumers.length;i++){
				    System.out.println("i="+i);
				    boolean insertFlag = insertUserAssumer(userAssumers[i]);
				    log.debug(i+")insertFlag="+insertFlag);
				    overallFlag = overallFlag&&insertFlag; 
				}

				// The helpers catch their own exceptions, so nothing reaches the template to
				// trigger a rollback. This explicit flag is what undoes the delete and any inserts
				// that did succeed.
				if (!(overallFlag&&deleteFlag)) {
				    status.setRollbackOnly();
				}
				return overallFlag&&deleteFlag;
	        }
	    });

	}
	
	
	
	public UserAssumerDAOImpl() {
        super();
        
    };


    private static final Logger log = Logger.getLogger(TaskDAOImpl.class);
   
    
    /**
     * Matches on USER_ID with no date filter, so expired and future rows are returned too.
     */
    public List findGrantedAssumersByUserID(long userID) {
		final List userAssumers = new ArrayList();
		String query  = "select * from alrano.LSW_USR_ASSUME where USER_ID=?" ;		
		jdbc.getJdbcOperations().query(query, new Object[] { userID }, new ResultSetExtractor() {		    
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException{
                while (rs.next()) {
                    UserAssumer assumer = createAssumerFromRow(rs);
                    if(assumer!= null){
                        userAssumers.add(assumer);
                    }
                }
                // The return value is unused; rows are collected into the enclosing list instead.
                return null;
            }
		});

		return userAssumers;

	} 
    
	/**
	 * Matches on ASSUMED_USER_ID and keeps only rows whose range contains the server date,
	 * inclusive at both ends.
	 */
	public List findAssumersByUserID(long userID) {
		final List userAssumers = new ArrayList();
		// Get the current date to retrieve the assumers active on this date
		java.sql.Date currentDate = SQLHelper.getServerDate();
		// The date is inserted as text using java.sql.Date's yyyy-mm-dd form.
		String query  = "select * from alrano.LSW_USR_Assume as twuser where twuser.ASSUMED_USER_ID=? and twuser.Start_DateTime<='"+currentDate+"'" +
			" and twuser.end_DateTime >= '"+currentDate+"'" ;
		jdbc.getJdbcOperations().query(query, new Object[] { userID }, new ResultSetExtractor() {		    
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException{
				while (rs.next()) {
					UserAssumer assumer = createAssumerFromRow(rs);
					if(assumer!= null){
					    userAssumers.add(assumer);
					}
				}
				return null;
			}
		});

		return userAssumers;

	}
	/**
	 * Returns null on any exception, which makes the callers skip that row. If no user is found
	 * for the ID, the name access throws, so the row is dropped as well.
	 */
	private UserAssumer createAssumerFromRow(ResultSet rs) {
		try {
			UserAssumer assumer = new UserAssumer();
			assumer.setAssumerUserID(rs.getLong("ASSUMED_USER_ID"));
			assumer.setUserID(rs.getLong("USER_ID"));
			assumer.setStartDate(rs.getDate("START_DATETIME"));
			assumer.setEndDate(rs.getDate("END_DATETIME"));
			UserDAO userDao = new UserDAOImpl();
			User asUser;
            
                asUser = userDao.findUserById(assumer.getAssumerUserID());
            
			assumer.setFullName(asUser.getFullName());
			assumer.setUserName(asUser.getUserName());
			return assumer;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}	
		return null;
	}

}
