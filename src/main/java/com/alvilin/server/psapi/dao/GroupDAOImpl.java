/*
 * Looks up groups over JDBC through a SimpleJdbcTemplate from the Registry, using queries read
 * once from the portal configuration. The name and id lookups pass the first row to
 * createGroupFromRow and return null when nothing matches. The existence check only asks whether
 * the query returned any row. These methods do not catch Spring's DataAccessException, so it
 * reaches callers as is.
 */
package com.alvilin.server.psapi.dao;

import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.PortalConfig;
import com.alvilin.psapi.data.Group;
import com.alvilin.psapi.data.GroupUser;
import com.alvilin.psapi.data.User;
import com.alvilin.server.RegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class GroupDAOImpl implements GroupDAO {
	/**
	 * The logger is created for UserDAO, so this class's messages are filed under that category.
	 */
	private static final Logger log = Logger.getLogger(UserDAO.class);

	private static final PortalConfig portalConfig = TWConfiguration.getInstance().getServer().getPortal();

	private static final String isGroupExistsQuery = portalConfig.getIsGroupExistsQuery();

    private static final String findGroupByIDQuery = portalConfig.getFindGroupByIdQuery();

    private static final String findGroupByNameQuery = portalConfig.getFindGroupByNameQuery();
	
	private final SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);	

	/* (non-Javadoc)
	 * @see com.alvilin.server.psapi.dao.GroupDAO#isGroupExists(java.lang.String)
	 */
	public boolean isGroupExists(String userName) throws DAOException {
		// The parameter, named userName here, is bound as the group name. The unboxing cast holds
		// because the extractor returns the boxed result of rs.next().
		return (Boolean) jdbc.getJdbcOperations().query(isGroupExistsQuery, new Object[] { userName }, new ResultSetExtractor() {
			public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
				// True when at least one row matches; the row's columns are never read.
				return rs.next();
			}
		});
	}
    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.GroupDAO#findGroupByID(long)
     */
    public Group findGroupByID(long groupId) throws DAOException {
        Group group = null;

        group = (Group) jdbc.getJdbcOperations().query(findGroupByIDQuery, new Object[] { groupId }, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                    // Only the first row is mapped and any further rows are ignored.
                    if (rs.next()) {
                        return createGroupFromRow(rs);
                    }
                    return null;
            }
        });

        return group;
    }	

    /* (non-Javadoc)
     * @see com.alvilin.server.psapi.dao.GroupDAO#findGroupByName(java.lang.String)
     */
    public Group findGroupByName(String groupName) throws DAOException {
        Group group = null;

        group = (Group) jdbc.getJdbcOperations().query(findGroupByNameQuery, new Object[] { groupName }, new ResultSetExtractor() {
            public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
                    if (rs.next()) {
                        return createGroupFromRow(rs);
                    }
                    return null;
            }
        });

        return group;
    }

    /**
     * Maps the id, name and display name columns. A read failure prints and logs the stack trace
     * and yields null, which callers then return just as they would for no match.
     */
    private Group createGroupFromRow(ResultSet rs) {
        try {
            Group group = new Group();

            group.setGroupID(rs.getLong(Group.COL_GROUPID));
            group.setGroupName(rs.getString(Group.COL_GROUPNAME));
            group.setDisplayName(rs.getString(Group.COL_DISPLAYNAME));

            return group;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            return null;
        }
    }

    /**
     * Builds a group-user link from the group id and user id columns, with the same
     * null-on-failure handling.
     */
    private GroupUser createUserGroupFromRow(ResultSet rs) {
        try {
            GroupUser groupUser = new GroupUser();

            groupUser.setGroupID(rs.getLong(Group.COL_GROUPID));
            groupUser.setUserID(rs.getLong(User.COL_USERID));

            return groupUser;
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e);
            return null;
        }
    }
}
