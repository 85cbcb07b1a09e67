package com.alvilin.security;

import com.alvilin.client.persistence.UserGroup;
import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

/**
 * The product's own user registry, kept in its database: the users of LSW_USR and the security
 * groups of LSW_USR_GRP_XREF, with their members from LSW_USR_GRP_MEM_XREF (user ids of
 * LSW_USR_XREF) and, for nested groups, LSW_GRP_GRP_MEM_EXPLODED_XREF. The JDBC user registry
 * module answers the application server's questions through it. Names are returned sorted.
 */
public final class TWInternalSecurityProvider {

    private static final Logger logger = Logger.getLogger(TWInternalSecurityProvider.class);

    /**
     * Created eagerly and holds no state. The JDBC template is fetched per call, so one instance
     * serves every caller.
     */
    private static final TWInternalSecurityProvider instance = new TWInternalSecurityProvider();

    /**
     * Maps each row to its first column. Every query passed to names must therefore select the
     * name first.
     */
    private static final ParameterizedRowMapper<String> FIRST_STRING = new ParameterizedRowMapper<String>() {
        public String mapRow(ResultSet rs, int rowNum) throws SQLException {
            return rs.getString(1);
        }
    };

    /** Groups of users (directly, or through a group nested in them), by group id. */
    private static final String GROUP_IDS_OF_USER =
        "select m.GROUP_ID from LSW_USR_GRP_MEM_XREF m, LSW_USR_XREF u where m.USER_ID = u.USER_ID and u.USER_NAME = ?"
        + " union select e.CONTAINER_GROUP_ID from LSW_GRP_GRP_MEM_EXPLODED_XREF e, LSW_USR_GRP_MEM_XREF m, LSW_USR_XREF u"
        + " where e.GROUP_ID = m.GROUP_ID and m.USER_ID = u.USER_ID and u.USER_NAME = ?";

    public static TWInternalSecurityProvider getInstance() {
        return instance;
    }

    private TWInternalSecurityProvider() {
    }

    /**
     * Looked up in the registry on every call. The template must be registered before the first
     * query, and a replaced template is picked up at once.
     */
    private SimpleJdbcTemplate jdbc() {
        return Registry.getInstance().getObject(RegistryConstants.JDBC_TEMPLATE);
    }

    /**
     * Arguments bind to the placeholders in order. No rows gives an empty array rather than null.
     */
    private String[] names(String sql, Object... args) {
        List<String> names = jdbc().query(sql, FIRST_STRING, args);
        return names.toArray(new String[names.size()]);
    }

    public String[] getAllUsers() {
        return names("select USER_NAME from LSW_USR order by USER_NAME");
    }

    /**
     * The users whose name matches the filter: '*' stands for any text, and a filter without '*'
     * matches names that start with it (case-insensitive). A null or empty filter gives all users.
     */
    public String[] getUsersWithFilter(String filter) {
        if (filter == null || filter.trim().length() == 0) {
            return getAllUsers();
        }
        // '!' is escaped first, so the escapes added for '%' and '_' are not doubled. User text
        // then matches literally under escape '!'. Example: "A_b" becomes "a!_b".
        String pattern = filter.trim().toLowerCase().replace("!", "!!").replace("%", "!%").replace("_", "!_");
        // Example: "jo*n" becomes "jo%n", which matches "john" but not "johnny". "jo" becomes
        // "jo%", a prefix match.
        pattern = pattern.indexOf('*') >= 0 ? pattern.replace('*', '%') : pattern + "%";
        // Both the column and the pattern are lowercased, so the match ignores case.
        return names("select USER_NAME from LSW_USR where LOWER(USER_NAME) like ? escape '!' order by USER_NAME", pattern);
    }

    public boolean userExist(String userName) {
        // A null name answers false without a query.
        return userName != null
            && jdbc().queryForInt("select count(*) from LSW_USR where USER_NAME = ?", userName) > 0;
    }

    /**
     * The user's details ("User Name", "Full Name", "Disabled", "Last Login"), or null when there
     * is no such user.
     */
    public Map<String, Object> getUserInfo(String userName) {
        List<Map<String, Object>> rows = jdbc().query(
            "select USER_NAME, FULL_NAME, IS_DISABLED, LAST_LOGIN_DATETIME from LSW_USR where USER_NAME = ?",
            new ParameterizedRowMapper<Map<String, Object>>() {
                public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("User Name", rs.getString(1));
                    info.put("Full Name", rs.getString(2));
                    // Only "T" or "t" counts as disabled. Any other value, including null, gives
                    // false.
                    info.put("Disabled", Boolean.valueOf("T".equalsIgnoreCase(rs.getString(3))));
                    info.put("Last Login", rs.getTimestamp(4));
                    return info;
                }
            }, userName);
        // If several rows share the name, the first one returned is used.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public String[] getAllGroups() {
        // Only security-type groups are listed. Other group types in the same table are left out.
        return names("select GROUP_NAME from LSW_USR_GRP_XREF where GROUP_TYPE = ? order by GROUP_NAME",
            Integer.valueOf(UserGroup.GROUP_TYPE_SECURITY));
    }

    public boolean groupExist(String groupName) {
        return groupName != null && jdbc().queryForInt(
            "select count(*) from LSW_USR_GRP_XREF where GROUP_NAME = ? and GROUP_TYPE = ?",
            groupName, Integer.valueOf(UserGroup.GROUP_TYPE_SECURITY)) > 0;
    }

    /**
     * The group's details ("Group Name", "Display Name", "Description"), or null when there is no
     * such group.
     */
    public Map<String, Object> getGroupInfo(String groupName) {
        List<Map<String, Object>> rows = jdbc().query(
            "select GROUP_NAME, DISPLAY_NAME, DESCRIPTION from LSW_USR_GRP_XREF where GROUP_NAME = ? and GROUP_TYPE = ?",
            new ParameterizedRowMapper<Map<String, Object>>() {
                public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
                    Map<String, Object> info = new LinkedHashMap<String, Object>();
                    info.put("Group Name", rs.getString(1));
                    info.put("Display Name", rs.getString(2));
                    info.put("Description", rs.getString(3));
                    return info;
                }
            }, groupName, Integer.valueOf(UserGroup.GROUP_TYPE_SECURITY));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The users in the group, directly or through groups nested in it. */
    public String[] getAllGroupMembers(String groupName) {
        // distinct is needed because a user in the group both directly and through a nested group
        // would otherwise be listed twice.
        return names("select distinct u.USER_NAME from LSW_USR_XREF u, LSW_USR_GRP_MEM_XREF m, LSW_USR_GRP_XREF g"
            + " where u.USER_ID = m.USER_ID and g.GROUP_NAME = ? and g.GROUP_TYPE = ?"
            + " and (m.GROUP_ID = g.GROUP_ID or m.GROUP_ID in (select e.GROUP_ID from LSW_GRP_GRP_MEM_EXPLODED_XREF e"
            + " where e.CONTAINER_GROUP_ID = g.GROUP_ID)) order by u.USER_NAME", groupName,
            Integer.valueOf(UserGroup.GROUP_TYPE_SECURITY));
    }

    /** The security groups the user belongs to, directly or through nested groups. */
    public String[] getAllUsersGroups(String userName) {
        if (logger.isDebugEnabled()) {
            logger.debug("getAllUsersGroups() user=" + userName);
        }
        // The user name is bound twice, once for each half of the union in GROUP_IDS_OF_USER. The
        // order must stay: group type, then name, then name.
        return names("select g.GROUP_NAME from LSW_USR_GRP_XREF g where g.GROUP_TYPE = ? and g.GROUP_ID in ("
            + GROUP_IDS_OF_USER + ") order by g.GROUP_NAME",
            Integer.valueOf(UserGroup.GROUP_TYPE_SECURITY), userName, userName);
    }
}
