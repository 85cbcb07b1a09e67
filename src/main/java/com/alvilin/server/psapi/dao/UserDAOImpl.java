/*
 * Looks up portal users with configured SQL through the shared JDBC template. Each User is built
 * from its ID and name columns, plus a full name fetched from the user-organisation module. Single
 * lookups read only the first row, while the listing reads all rows. A failure to build a row is
 * logged, and in the single lookups it results in a null user rather than an exception.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.User;
import com.alvilin.server.RegistryConstants;
import com.alvilin.userorg.UserOrgModule;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserDAOImpl implements UserDAO {
    private static final Logger log = Logger.getLogger(UserDAOImpl.class);

    private static final PortalConfig portalConfig = TWConfiguration.getInstance()
            .getServer().getPortal();

    private static final String findUserByIdQuery = portalConfig.getFindUserByIdQuery();

    private static final String findUserByNameQuery = portalConfig
            .getFindUserByNameQuery();

    private static final String findAllRestUsersQuery = portalConfig
            .getFindAllRestUsersQuery();

    private static final String isUserExistsQuery = portalConfig
    .getIsUserExistsQuery();
    
    private final SimpleJdbcTemplate jdbc;

    /**
     * Holds no state, so one instance serves all single-user lookups. Only the first row is read.
     * When there is no row, or the row cannot be built, the result is null, so callers cannot tell
     * a missing user from a failed one.
     */
    private static final ResultSetExtractor userExtractor =  new ResultSetExtractor() {
        public Object extractData(ResultSet rs) throws SQLException,
                DataAccessException {
            if (rs.next()) {
                try {
                    return createUserFromRow(rs);
                } catch (DAOException e) {
                    log.error(e);
                    return null;
                }
            }
            return null; 
        }
        
    }; 
    
    public UserDAOImpl() {
        super();
        jdbc = Registry.getInstance().getObject(
                RegistryConstants.JDBC_TEMPLATE);

    }

    public User findUserById(long userID) throws DAOException {
            return (User)jdbc.getJdbcOperations().query(findUserByIdQuery, new Object[] { userID }, 
                    userExtractor);
    }

    public User findUserByName(String userName) throws DAOException {
          return (User)jdbc.getJdbcOperations().query(findUserByNameQuery, new Object[] { userName }, 
                  userExtractor);
    }

    /**
     * Collects one User per row into a local list. A row whose build fails is logged and skipped,
     * so the result may hold fewer users than the query returned rows.
     */
    public Collection findAllRestUsers(long currentUserID) throws DAOException {
        final ArrayList restUsers = new ArrayList();
        jdbc.getJdbcOperations().query(findAllRestUsersQuery, new Object[] { currentUserID }, 
               new ResultSetExtractor() {

            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                while (rs.next()) {
                    User user = null;
                    try {
                        user = createUserFromRow(rs);
                    } catch (DAOException e) {
                        log.error(e);
                    }
                    if (user != null) {
                        restUsers.add(user);
                    }
                }
                return null;
            }
        });
        return restUsers;
    }

    /**
     * The full name is the principal description for the user name, or the user name itself when
     * that description is null. Any exception, including SQL errors and module failures, is logged
     * and wrapped in a DAOException.
     */
    private static User createUserFromRow(ResultSet rs) throws DAOException {
        try {
            User user = new User();
            user.setUserID(rs.getLong(User.COL_USERID));
            user.setUserName(rs.getString(User.COL_USERNAME));
            
            String fullName = UserOrgModule.getInstance().getPrincipalDescription(user.getUserName());
            if (fullName == null) 
                fullName = user.getUserName();
            
            user.setFullName(fullName);
            return user;
        } catch (Exception e) {
            log.error(e);
            throw new DAOException(e);
        }
    }

    public void upDateUserFullName(long userID, String userFullName)  {
        
    }
    /**
     * Returns true when the query gives at least one row and false when it gives none.
     */
    public boolean isUserExists(String userName) throws DAOException {
        return (Boolean)jdbc.getJdbcOperations().query(isUserExistsQuery, new Object[] { userName }, 
              new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException,
                    DataAccessException {
                return rs.next();
            }
        });
    }

}
