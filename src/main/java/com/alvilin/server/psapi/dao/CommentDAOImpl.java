/*
 * Stores and reads rows of the alrano.LSW_BPD_INSTANCE_COMMENT table with hard-coded SQL run
 * through a SimpleJdbcTemplate from the Registry. Both reads pass each result row to
 * createCommentInstanceFromRow, which returns null when a column cannot be read. The request-based
 * insert parses ids and a date from request parameters and turns the date into a Timestamp. It
 * reports date-parse and database failures as false instead of throwing.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.psapi.data.Comments;
import com.alvilin.server.RegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.SqlParameterValue;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class CommentDAOImpl implements CommentDAO {
	private static final Logger log = Logger.getLogger(CommentDAOImpl.class);

	/**
	 * Fetched from the Registry once per DAO instance.
	 */
	private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

	
    public Comments findCommentById(long commentId) {
         String query="select * from alrano.LSW_BPD_INSTANCE_COMMENT  as comm where comm.comment_ID= ?";
    
                 
          // Single-row lookup: the first matching row becomes the result, no match returns null,
          // and a failed row mapping also returns null.
          return (Comments) jdbc.getJdbcOperations().query(query, new Object[] { commentId},new ResultSetExtractor(){

			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				if (rs != null && rs.next()) {
    	    		return createCommentInstanceFromRow(rs);
    	    		}
    	    		return null;
			}});
    }	
    
    public boolean insertComment(HttpServletRequest req){
    	// The ids are parsed outside any try block, so a missing or non-numeric bpdInstanceId or
    	// userId throws NumberFormatException to the caller instead of returning false.
    	long  bpdInstanceId = Long.parseLong(req.getParameter("bpdInstanceId")) ;
    	long userId = Long.parseLong(req.getParameter("userId")) ;
    	String dateTime =req.getParameter("dateTime") ;
    	 		 Date date = null;
    	 SimpleDateFormat fromDateFormat = new SimpleDateFormat("MMM dd, yyyy,hh:mma");   // format of the date as it comes from the UI
    	 SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// format in which it is sent to the DB
         
         try {
             // The input must match the pattern: month abbreviation in the JVM's default locale,
             // day, year, then 12-hour time with the AM/PM marker and no space. A parse failure or
             // a null parameter is logged and returns false.
             date = fromDateFormat.parse(dateTime);
          }
        catch(Exception e) {
        	log.error(e);
        	return false;
        }     
          String comment =req.getParameter("comment") ;
    	
String query="INSERT INTO alrano.LSW_BPD_INSTANCE_COMMENT(BPD_INSTANCE_ID,USER_ID,DATE_TIME,COMMENT)VALUES( ? , ? , ? , ?)";
   	 try {
     		// The date is formatted back to text and read by Timestamp.valueOf, so seconds are
     		// always 00 because the input pattern has none. The value is bound explicitly as a
     		// TIMESTAMP parameter.
     		jdbc.update(query, new Object[]{bpdInstanceId,userId,new SqlParameterValue(java.sql.Types.TIMESTAMP,java.sql.Timestamp.valueOf(toDateFormat.format(date))),comment});
             
     		return true;
		    } catch (DataAccessException e) {
			log.error(e);
			return false;
		} 
    }
	
    
    public boolean insertComment(long bpdInstanceId, long userId, Date dateTime, String comment){
    	
return true;
    }
    private Comments createCommentInstanceFromRow(ResultSet rs) {   //create comment instance which is later added in a collection
		try {
			Comments comms = new Comments();
						
			comms.setCommentID(rs.getLong(Comments.COL_COMMENT_ID));
			comms.setBpdIntanceID(rs.getLong(Comments.COL_BPD_INSTANCE_ID));
			comms.setDateTime(rs.getTimestamp(Comments.COL_DATE_TIME));
			comms.setComment(rs.getString(Comments.COL_COMMENT));
			comms.setUserID(rs.getLong(Comments.COL_USER_ID));
		    		
			return comms;
		} catch (Exception e) {
			return null;
		}
	}	

	public Collection findCommentByIds(final long bpdInstanceId, final long userId) {  // returns all comments of the given instance and user
          final ArrayList commentInstance = new ArrayList();
          String query="select * from alrano.LSW_BPD_INSTANCE_COMMENT  as comm where comm.BPD_INSTANCE_ID= ? and comm.USER_ID= ?";
         // Matching comments are added to commentInstance inside the extractor, and the
         // extractor's own return value is ignored.
         jdbc.getJdbcOperations().query(query, new Object[] {bpdInstanceId,userId},new ResultSetExtractor(){

			public Object extractData(ResultSet rs) throws SQLException,
					DataAccessException {
				 while (rs != null && rs.next()) {
		    	    	Comments comment = createCommentInstanceFromRow(rs);
		    	    	// Rows whose columns fail to read are dropped silently, so the list can be
		    	    	// shorter than the number of matching rows.
		    	    	if(comment!=null){
		    	    	
		    	    	commentInstance.add(comment);
		    	    	}
		    	    	}
		    	    	return null; 
			}}); 
		return commentInstance;
	}

}
