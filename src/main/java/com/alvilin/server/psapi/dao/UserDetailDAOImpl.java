/*
 * Reads and writes a user's email, task-notification email and full name through a JDBC template
 * taken from the registry. The two email columns live in LSW_USR_DETAILS and the full name lives
 * in LSW_USR, so the lookup joins both tables on USER_ID. Each write changes the details row here
 * and passes the name to a UserDAOImpl. userAvailable reports whether a details row exists, which
 * tells a caller whether the insert or the update path fits; an update of a missing row matches
 * nothing.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.psapi.data.UserDetails;
import com.alvilin.server.RegistryConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserDetailDAOImpl implements UserDetailDAO
{
   private static final Logger log = Logger.getLogger( UserDetailDAOImpl.class );

   /**
    * Resolved when each instance is built, so the registry must already hold the template by then.
    */
   private final SimpleJdbcTemplate jdbc =
           Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);

   /**
    * Returns null when the join finds no row, for example when the user has no LSW_USR_DETAILS
    * row; if several rows match, only the first is read.
    */
   @Override
   public UserDetails findGeneralPrefrenceByUserId(long userID)
   {
      String query = "select LU.FULL_NAME," +
                                    "LUD.USER_EMAIL," +
                                    "LUD.ONTASK_EMAIL "+
                                    "from LSW_USR_DETAILS LUD, LSW_USR LU   "+
                      "where LUD.USER_ID=LU.USER_ID AND LU.USER_ID= ?";

      return (UserDetails) jdbc.getJdbcOperations().query(
              query,
              new Object[]{userID},
              new ResultSetExtractor()
              {
                 public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                 {
                    // createGeneralPrefrenceInstance reads columns by the names in UserDetails'
                    // COL_ constants, so the select list must keep returning those column labels.
                    if (rs != null && rs.next())
                    {
                       return createGeneralPrefrenceInstance(rs);
                    }
                    return null;
                 }
              }
      );

   }

   /**
    * @param userID ID
    * @param ud info to be updated
    */
   @Override
   public void upDateGeneralPrefrenceByUserId(long userID, UserDetails ud)
   {
      String userEmail = ud.getUserEmail();
      String onTaskEmail = ud.getOnTaskEmail();
      String fullName = ud.getFullName();

      PreparedStatement st = null;
      String query = "update LSW_USR_DETAILS set USER_EMAIL=?, ONTASK_EMAIL=?"+
                                  " where USER_ID=?";
      // Only the two email columns change here; the row is chosen by the userID argument, not by
      // anything inside ud.
      jdbc.update(query,new Object[]{userEmail,onTaskEmail,userID});
      UserDAO user = new UserDAOImpl();
      // The full name is stored in LSW_USR rather than the details table, so it is written through
      // the user DAO after the details row.
      user.upDateUserFullName(userID, fullName);
   }

   /**
    * Any exception while reading the columns is logged and becomes null, so a caller of
    * findGeneralPrefrenceByUserId gets null both for a missing row and for a row it could not
    * read.
    */
   private UserDetails createGeneralPrefrenceInstance(ResultSet rs)
   {
      try
      {
         UserDetails genPreInst = new UserDetails();
         genPreInst.setUserEmail(rs.getString(UserDetails.COL_USER_EMAIL));
         genPreInst.setOnTaskEmail(rs.getString(UserDetails.COL_ONTASK_EMAIL));
         genPreInst.setFullName(rs.getString(UserDetails.COL_FULL_NAME));
         return genPreInst;
      }
      catch (Exception e)
      {
         log.error("Exception in createGeneralPrefrenceInstance", e);
      }
      return null;
   }

   @Override
   public void insertGeneralPrefrenceByUserId(long userID,UserDetails ud)
   {
      String userEmail = ud.getUserEmail();
      String onTaskEmail = ud.getOnTaskEmail();
      String fullName = ud.getFullName();

      String query = "insert into LSW_USR_DETAILS (USER_ID,USER_EMAIL,ONTASK_EMAIL) "+
                     "VALUES (?,?,?)";
      // USER_ID comes from the argument, and FULL_NAME is not a column of this table, so it is
      // written separately just below.
      jdbc.update(query,new Object[]{userID, userEmail, onTaskEmail});
      UserDAO user = new UserDAOImpl();
      user.upDateUserFullName(userID, fullName);
   }

   @Override
   public boolean userAvailable(long userID)
   {
      // top 1 limits the result to at most one row, which is all that is needed to answer yes or
      // no.
      String query = "select top 1 USER_ID from LSW_USR_DETAILS  " +
                      "where USER_ID=?";

      return (Boolean) jdbc.getJdbcOperations().query(
              query,
              new Object[]{userID},
              new ResultSetExtractor()
              {
                 public Object extractData(ResultSet rs) throws SQLException, DataAccessException
                 {
                    // rs.next() is true only when a details row came back for this user id.
                    return rs != null && rs.next();
                 }
              }
      );

   }
}
