/*
 * Reads and writes user-to-group membership rows through a Spring SimpleJdbcTemplate, taking every
 * SQL string from the UserGroupMemberDaoConfig held in queries. Single-pair changes go through
 * insert and the delete methods. setUserGroupMembership and setGroupMembers replace a whole
 * membership set: they compare the requested ids with what findGroups or findUsers returns, delete
 * the surplus in chunks and insert the rest. The findAll methods run configured queries and map
 * each row to an id, and three of them pair each id with a flag telling whether the membership is
 * direct. The class keeps no state beyond the template and the query set.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.gartaro.langutil.collections.BatchListIterator;
import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.POType.UserGroup;
import com.alvilin.core.Registry;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.dao.UserGroupMemberDaoConfig;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.RowMappers;
import com.alvilin.utility.db.QueryUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.PreparedStatementCallback;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class UserGroupMemberDAO
{
    public static final String TABLE_NAME = "LSW_USR_GRP_MEM_XREF";
    public static final String GROUP_TABLE_NAME = "LSW_USR_GRP_XREF";
    public static final String COLUMN_USER_ID = "USER_ID";
    public static final String COLUMN_GROUP_ID = "GROUP_ID";
    public static final String COLUMN_GROUP_TYPE = "GROUP_TYPE";
    public static final String COLUMN_CONTAINER_GROUP_ID = "CONTAINER_GROUP_ID";

    public static final String EXPLODED_TABLE_NAME = "LSW_GRP_GRP_MEM_EXPLODED_XREF";

    private SimpleJdbcTemplate jdbc;
    /**
     * Source of every SQL string this class runs, set once in the constructor from the server
     * section of the configuration.
     */
    private UserGroupMemberDaoConfig queries;
    private static final Logger log = Logger.getLogger(UserGroupMemberDAO.class);

    public UserGroupMemberDAO(SimpleJdbcTemplate jdbc, TWConfiguration twConfiguration)
    {
        this.jdbc = jdbc;
        this.queries = twConfiguration.getServer().getUserGroupMemberDao();
    }

    public void insert(ID<User> userId, ID<UserGroup> groupId)
    {
        // Runs the getSelectUserForUpdate query with the user id and ignores its rows; it comes
        // first so that whatever it does to the user's row happens before the duplicate check and
        // the insert.
        jdbc.query(queries.getSelectUserForUpdate(), RowMappers.stringExtractor(1), ID.getBigDecimal(userId));

        // Skips the insert when isDuplicate finds a row for this pair, so a repeated call adds
        // nothing.
        if (!isDuplicate(userId, groupId))
            jdbc.update(queries.getInsert(), ID.getBigDecimal(userId), ID.getBigDecimal(groupId));
    }

    public void deleteByUserId(ID<User> userId)
    {
        jdbc.update(queries.getDeleteByUser(), ID.getBigDecimal(userId));
    }

    public void deleteByGroupId(ID<UserGroup> groupId)
    {
        jdbc.update(queries.getDeleteByGroup(), ID.getBigDecimal(groupId));
    }

    public void deleteUserFromGroup(ID<User> userId, ID<UserGroup> groupId)
    {
        jdbc.update(queries.getDelete(), ID.getBigDecimal(userId), ID.getBigDecimal(groupId));
    }

    /**
     * Returns the group's direct user ids from column 1 of the configured select; setGroupMembers
     * compares the requested users against this list.
     */
    public List<ID<User>> findUsers(ID<UserGroup> groupId)
    {
        return jdbc.query(queries.getSelectUsers(), RowMappers.<User> typedIdExtractor(POType.User, 1), ID.getBigDecimal(groupId));
    }

    /**
     * Returns the user's direct group ids; setUserGroupMembership compares the requested groups
     * against this list.
     */
    public List<ID<UserGroup>> findGroups(ID<User> userId)
    {
        return jdbc.query(queries.getSelectGroups(), RowMappers.<UserGroup> typedIdExtractor(POType.UserGroup, 1), ID.getBigDecimal(userId));
    }

    public List<ID<User>> findAllUsers(ID<UserGroup> groupId)
    {
        // The group id is bound twice, as in findAllAlranoMembers, which shares the query.
        return jdbc.query(queries.getSelectExplodedAlranoUserMembershipByGroup(), RowMappers.<User> typedIdExtractor(POType.User, 1), ID.getBigDecimal(groupId), ID.getBigDecimal(groupId));
    }

    /**
     * Finds all primary members (finds immediate user members of the group and searches recursively for members within nested groups)
     * For each primary member discovered, this method also tells whether the member is directly specified in the parent group.
     */
    public List<Pair<ID<User>, Boolean>> findAllAlranoMembers(final ID<UserGroup> groupId)
    {
        return jdbc.query(queries.getSelectExplodedAlranoUserMembershipByGroup(), new ParameterizedRowMapper<Pair<ID<User>, Boolean>>()
        {
            @Override
            public Pair<ID<User>, Boolean> mapRow(ResultSet rs, int row) throws SQLException
            {
                ID<User> userId = ID.get(POType.User, rs.getBigDecimal(1));
                // A row is flagged direct only when its second column holds this group's own id.
                boolean directMember = ID.getBigDecimal(groupId).equals(rs.getBigDecimal(2));
                return Pair.create(userId, directMember);
            }
        }, ID.getBigDecimal(groupId), ID.getBigDecimal(groupId));
    }

    public List<Pair<ID<UserGroup>, Boolean>> findAllGroups(ID<User> userId)
    {
        // The user id is bound to both placeholders of the configured query.
        return jdbc.query(queries.getSelectExplodedGroupMembershipByUser(), new ParameterizedRowMapper<Pair<ID<UserGroup>, Boolean>>()
            {

                @Override
                public Pair<ID<UserGroup>, Boolean> mapRow(ResultSet rs, int row) throws SQLException
                {
                    ID<UserGroup> groupId = ID.get(POType.UserGroup, rs.getBigDecimal(1));
                    // Column 2 is read as a number: any nonzero value marks a direct membership,
                    // and zero marks it as not direct.
                    boolean directMember = rs.getInt(2) != 0;
                    return Pair.create(groupId, directMember);
                }
            }, ID.getBigDecimal(userId), ID.getBigDecimal(userId));
    }

    /**
     * Uses the same row mapping as findAllGroups, but runs the security-group query.
     */
    public List<Pair<ID<UserGroup>, Boolean>> findAllSecurityGroups(ID<User> userId)
    {
        return jdbc.query(queries.getSelectExplodedSecurityGroupMembershipByUser(), new ParameterizedRowMapper<Pair<ID<UserGroup>, Boolean>>()
        {

            @Override
            public Pair<ID<UserGroup>, Boolean> mapRow(ResultSet rs, int row) throws SQLException
            {
                ID<UserGroup> groupId = ID.get(POType.UserGroup, rs.getBigDecimal(1));
                boolean directMember = rs.getInt(2) != 0;
                return Pair.create(groupId, directMember);
            }
        }, ID.getBigDecimal(userId), ID.getBigDecimal(userId));
    }

    private boolean isDuplicate(ID<User> user, ID<UserGroup> group)
    {
        // The pair counts as present when the select returns at least one row; only the row count
        // matters, and the mapped ids are discarded.
        return jdbc.query(queries.getSelectRow(), RowMappers.<User> typedIdExtractor(POType.User, 1), ID.getBigDecimal(user), ID.getBigDecimal(group)).size() > 0;
    }

    /**
     * Makes the user's direct groups equal gids and returns true when any delete or insert was
     * issued. For example, gids {1,2,3} against existing {2,4} gives one delete for 4, inserts for
     * 1 and 3, and true; equal sets give false with no writes.
     */
    public boolean setUserGroupMembership(ID<User> userId, Collection<ID<UserGroup>> gids)
    {
    	boolean changesMade = false;
    	
        // Duplicate ids in gids collapse in this set, so each group is inserted at most once.
        Set<ID<UserGroup>> gidsToInsert = CollectionsFactory.newTreeSet(gids);
        
        List<ID<UserGroup>> existingGroupIds = findGroups(userId);
        // With no existing rows there is nothing to remove, and every requested id is inserted.
        if (!existingGroupIds.isEmpty())
        {
            Set<ID<UserGroup>> existingGids = CollectionsFactory.newTreeSet(existingGroupIds);
            Set<ID<UserGroup>> gidsToRemove = CollectionsFactory.newTreeSet(existingGids);
            
            // The order of these two lines matters: gidsToRemove must be computed against the full
            // request. With {1,2,3} and existing {2,4}, reversing them would make the insert set
            // {1,3} and then remove all of {2,4}.
            gidsToRemove.removeAll(gidsToInsert);
            gidsToInsert.removeAll(existingGids);
            
            if (!gidsToRemove.isEmpty())
            {
            	changesMade = true;
            	
                // Splits the ids into lists of up to 100 and issues one delete per list; 250 ids
                // become deletes for 100, 100 and 50.
                Iterator<List<ID<UserGroup>>> itChunks = BatchListIterator.wrapIterator(gidsToRemove.iterator(), 100);

                while (itChunks.hasNext())
                {
                    List<ID<UserGroup>> chunk = itChunks.next();
                    
                    // Each chunk is turned into SQL text by QueryUtil.safeLiteralGroup and
                    // appended to the configured statement; only the user id is bound as a
                    // parameter.
                    jdbc.update(queries.getDeleteByUserAndGroupInChunks() + QueryUtil.safeLiteralGroup(chunk), ID.getBigDecimal(userId));
                }
            }
        }       
        
        if (!gidsToInsert.isEmpty())
        {
        	changesMade = true;
        	
	        // Runs the insert once per remaining id on a single PreparedStatement, rebinding both
	        // parameters each time; the callback returns null because no result is used.
	        jdbc.getJdbcOperations().execute (queries.getInsert(), new PreparedStatementCallback()
	        {
	            public Object doInPreparedStatement (PreparedStatement ps) throws SQLException, DataAccessException
	            {
	                for (ID<UserGroup> gid : gidsToInsert)
	                {
	                    ps.setBigDecimal(1, ID.getBigDecimal(userId));
	                    ps.setBigDecimal(2, ID.getBigDecimal(gid));
	                    
	                    ps.executeUpdate();
	                }
	                
	                return null;
	            }
	        });
        }
        
        return changesMade;
    }

    /**
     * Mirrors setUserGroupMembership with the roles swapped: it makes the group's direct users
     * equal userIds by comparing them with findUsers, and returns true when any write was issued.
     */
    public boolean setGroupMembers(ID<UserGroup> groupId, Collection<ID<User>> userIds)
    {
    	boolean changesMade = false;
    	
        Set<ID<User>> userIdsToInsert = CollectionsFactory.newTreeSet(userIds);
        
        // The deletes and inserts below go through the template registered under
        // PsRegistryConstants.JDBC_TEMPLATE, which this local takes in place of the field, while
        // findUsers still uses the field.
        SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    
        List<ID<User>> existingUserIds = findUsers(groupId);
        
        if (!existingUserIds.isEmpty())
        {
            Set<ID<User>> userIdsToRemove = CollectionsFactory.newTreeSet(existingUserIds);

            // userIdsToRemove is built before userIdsToInsert shrinks, for the same reason as in
            // setUserGroupMembership.
            userIdsToRemove.removeAll(userIdsToInsert);
            userIdsToInsert.removeAll(existingUserIds);
            
            if (!userIdsToRemove.isEmpty())
            {
            	changesMade = true;
            	
                Iterator<List<ID<User>>> itChunks = BatchListIterator.wrapIterator(userIdsToRemove.iterator(), 100);
                
                while (itChunks.hasNext())
                {
                    List<ID<User>> chunk = itChunks.next();

                    // Each chunk's delete binds only the group id; the user ids are appended as
                    // literal text.
                    jdbc.update(queries.getDeleteByGroupAndUserInChunks() + QueryUtil.safeLiteralGroup(chunk), ID.getBigDecimal(groupId));
                }
            }
        }

        if (!userIdsToInsert.isEmpty())
        {
        	changesMade = true;
        	
	        jdbc.getJdbcOperations().execute (queries.getInsert(), new PreparedStatementCallback()
	        {
	            public Object doInPreparedStatement (PreparedStatement ps) throws SQLException, DataAccessException
	            {
	                for (ID<User> userId : userIdsToInsert)
	                {
	                    // The parameter order matches insert: user id first, group id second.
	                    ps.setBigDecimal(1, ID.getBigDecimal(userId));
	                    ps.setBigDecimal(2, ID.getBigDecimal(groupId));
	                    
	                    ps.executeUpdate();
	                }
	                
	                return null;
	            }
	        });
        }
        
        return changesMade;
    }
}
