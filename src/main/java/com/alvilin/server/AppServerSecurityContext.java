/*
 * Resolves the calling user's name and ID, and converts between user names and IDs for server
 * beans. The current name comes from the user registry, given the current EJB context. Names map
 * to IDs through the registry, while IDs map back to names through a JDBC query. The nested
 * builder collects the three collaborators and constructs the context from them.
 */
package com.alvilin.server;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.server.ejb.EJBContextGrabber;
import com.alvilin.userorg.AppServerUserRegistryInterface;
import com.alvilin.utility.ObjectBuilder;

import java.util.Collection;
import java.util.Map;

import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;

public class AppServerSecurityContext implements SecurityContext {

    private final AppServerUserRegistryInterface userRegistry;
    private final SimpleJdbcTemplate jdbc;
    private final EJBContextGrabber ejbContextGrabber;

    public AppServerSecurityContext(AppServerUserRegistryInterface userRegistry, SimpleJdbcTemplate jdbc,
            EJBContextGrabber ejbContextGrabber) {
        this.userRegistry = userRegistry;
        this.jdbc = jdbc;
        this.ejbContextGrabber = ejbContextGrabber;
    }

    /**
     * Any field left unset reaches the constructor as null, and the context then fails when that
     * collaborator is first used.
     */
    public static class Builder extends ObjectBuilder<AppServerSecurityContext> {
        private AppServerUserRegistryInterface userRegistry;
        private SimpleJdbcTemplate jdbc;
        private EJBContextGrabber ejbContextGrabber;

        public Builder() {
            super(AppServerSecurityContext.class);
        }

        public void setUserRegistry(AppServerUserRegistryInterface userRegistry) {
            this.userRegistry = userRegistry;
        }

        public void setJdbc(SimpleJdbcTemplate jdbc) {
            this.jdbc = jdbc;
        }

        public void setEJBContextGrabber(EJBContextGrabber ejbContextGrabber) {
            this.ejbContextGrabber = ejbContextGrabber;
        }

        protected AppServerSecurityContext build() {
            return new AppServerSecurityContext(userRegistry, jdbc, ejbContextGrabber);
        }

    }

    public String getCurrentUsername() {
        return userRegistry.getCurrentUsername(ejbContextGrabber.getCurrentEJBContext());
    }

    public ID<POType.User> getCurrentUserId() {
        return ID.get(POType.User, userRegistry.getIdFromPrincipalName(getCurrentUsername()));
    }

    public ID<POType.User> getIdFromUsername(String username) {
        return ID.get(POType.User, userRegistry.getIdFromPrincipalName(username));
    }

    public Map<String, ID<POType.User>> getIdsFromUsernames(Collection<String> usernames) {
        // The map is sized for the input, and a repeated name is looked up only once. Names whose
        // ID comes back null are left out: for ["a", "a", "b"] where b's ID is null, a is looked
        // up once and the result is {a=id}.
        Map<String, ID<POType.User>> usernamesToIds = CollectionsFactory.newHashMapToFit(usernames.size());
        for (String username : usernames) {
            if (!usernamesToIds.containsKey(username)) {
                ID<POType.User> userId = getIdFromUsername(username);
                if (userId != null) {
                    usernamesToIds.put(username, userId);
                }
            }
        }
        return usernamesToIds;
    }

    public String getUsernameFromId(ID<POType.User> userId) {
        // Binds the ID's BigDecimal form as the query parameter. Spring's queryForObject throws
        // when no row, or more than one row, matches, rather than returning null.
        return jdbc.queryForObject("select user_name from lsw_usr_xref where user_id = ?", String.class,
                ID.getBigDecimal(userId));
    }

    public Map<ID<POType.User>, String> getUsernamesFromIds(Collection<ID<POType.User>> userIds) {
        Map<ID<POType.User>, String> userIdsToUsernames = CollectionsFactory.newHashMapToFit(userIds.size());
        for (ID<POType.User> userId : userIds) {
            if (!userIdsToUsernames.containsKey(userId)) {
                String username = getUsernameFromId(userId);
                if (username != null) {
                    userIdsToUsernames.put(userId, username);
                }
            }
        }
        return userIdsToUsernames;
    }
}
