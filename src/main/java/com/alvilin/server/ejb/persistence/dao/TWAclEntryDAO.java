/*
 * Finds access control entries for one protected object, optionally narrowed to a single
 * principal, or for an object type narrowed to a user and that user's groups. findByFilter turns
 * three filter types into where maps, with raw SQL in the membership case, and passes them to the
 * generated base find. findByObjectAndPrincipalIds instead runs a configured SQL statement
 * directly through the JDBC template. The principal statements are fetched from configuration once
 * in the constructor, while the group subquery is read again on each membership lookup.
 */
package com.alvilin.server.ejb.persistence.dao;

import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.StringUtilities;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.server.dao.TwAclEntryDaoConfig;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByObjectIdAndPrincipalIdFilter;
import com.alvilin.server.ejb.persistence.FindByObjectIdFilter;
import com.alvilin.server.ejb.persistence.FindByUserMembershipAndPOType;
import com.alvilin.server.ejb.persistence.dao.autogen.TWAclEntryDAOAutoGen;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class TWAclEntryDAO extends TWAclEntryDAOAutoGen {
    /**
     * Kept so findByObjectAndPrincipalIds can reach the template's underlying JdbcOperations.
     */
    private SimpleJdbcTemplate jdbc;
    /**
     * DAO section of the server configuration, holding the user and group lookup statements.
     */
    private TwAclEntryDaoConfig config;

    public TWAclEntryDAO(SimpleJdbcTemplate jdbc, TWConfiguration twConfiguration) {
        super(jdbc);
        this.jdbc = jdbc;
        this.config = twConfiguration.getServer().getTwAclEntryDao();
    }

    @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
    @Override
    public List<TWAclEntry> findByFilter(Filter filter) throws AlraNoException {
        // An object is identified by its type id together with its database id, so both columns go
        // into each object where map below.
        if (filter instanceof FindByObjectIdFilter) {
            FindByObjectIdFilter theFilter = (FindByObjectIdFilter) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            whereMap.put("PO_TYPE", theFilter.getObjectId().getType().getId());
            whereMap.put("PO_ID", ID.getDBValue(theFilter.getObjectId()));
            return find(whereMap);
        } else if (filter instanceof FindByObjectIdAndPrincipalIdFilter) {
            FindByObjectIdAndPrincipalIdFilter theFilter = (FindByObjectIdAndPrincipalIdFilter) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            // A principal that is neither a User nor a UserGroup adds no principal column, leaving
            // only the object match.
            if (POType.User.equals(theFilter.getPrincipalId().getType()))
                whereMap.put("USER_ID", theFilter.getPrincipalId());
            if (POType.UserGroup.equals(theFilter.getPrincipalId().getType()))
                whereMap.put("GROUP_ID", theFilter.getPrincipalId());
            whereMap.put("PO_TYPE", theFilter.getObjectId().getType().getId());
            whereMap.put("PO_ID", ID.getDBValue(theFilter.getObjectId()));
            return find(whereMap);
        } else if (filter instanceof FindByUserMembershipAndPOType) {
            FindByUserMembershipAndPOType theFilter = (FindByUserMembershipAndPOType) filter;
            Map<String, Object> whereMap = new HashMap<String, Object>();
            whereMap.put("PO_TYPE", theFilter.getType().getId());
            // The group subquery text comes from report integration configuration and is read
            // again on every call.
            String groupFilter = TWConfiguration.getInstance().getServer().getPortal().getReportIntegrations().getGroupsForUsersFilter();
            // The format replaces every {0}, in the user part and in the configured group text
            // alike, with the principal's numeric id; for id 42 the user part reads USER_ID in
            // (42).
            String membershipFilter = "USER_ID in ({0}) or GROUP_ID in (" + groupFilter + ")";
            MessageFormat mf = StringUtilities.buildQueryMessageFormat(membershipFilter);
            return find(whereMap, mf.format(new Object[]{ID.getBigDecimal(theFilter.getPrincipal()).toString()}));
        } else {
            return super.findByFilter(filter);
        }
    }

    /**
     * Chooses the configured statement by principal type and binds principal id, object id and
     * object type id as positional parameters in that order, so the configured SQL must list its
     * placeholders the same way; any other principal type throws IllegalArgumentException before a
     * query runs.
     */
    public List<TWAclEntry> findByObjectAndPrincipalIds(ID objectId, ID principalId) {
        String queryString;

        if (POType.User.equals(principalId.getType()))
            queryString = config.getFindByObjectAndUserIds();
        else if (POType.UserGroup.equals(principalId.getType()))
            queryString = config.getFindByObjectAndGroupIds();
        else
            throw new IllegalArgumentException("principalId must be the ID of either a User or a Group");

        return jdbc.getJdbcOperations().query(queryString,
            new Object[] {ID.getDBValue(principalId), ID.getDBValue(objectId), objectId.getType().getId()}, getFullRowMapper());
    }
}
