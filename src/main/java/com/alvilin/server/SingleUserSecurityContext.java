/*
 * Answers every identity question from one fixed name and ID pair set at construction. The current
 * user is always that pair, and lookups return it only when the given name or ID equals the stored
 * one.
 */
package com.alvilin.server;

import com.gartaro.langutil.EqualityUtils;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Very simple security context for use when on the server side all method calls are coming from a single user id.
 */
public class SingleUserSecurityContext implements SecurityContext {

    private final String username;
    private final ID<POType.User> userId;

    /**
     * The BigDecimal is wrapped as a user ID once here, so later comparisons use that same ID
     * value.
     */
    public SingleUserSecurityContext(String username, BigDecimal userId) {
        this.username = username;
        this.userId = ID.get(POType.User, userId);    
    }

    public String getCurrentUsername() {
        return username;
    }

    public ID<POType.User> getCurrentUserId() {
        return userId;
    }

    public ID<POType.User> getIdFromUsername(String username) {
        return EqualityUtils.objectsEqual(username, this.username) ? userId : null;
    }

    public Map<String, ID<POType.User>> getIdsFromUsernames(Collection<String> usernames) {
        // Returned maps are immutable and hold either the single pair or nothing. For example,
        // ["x", name] yields {name=id}.
        if (usernames.contains(username)) {
            return Collections.singletonMap(username, userId);            
        } else {
            return Collections.emptyMap();
        }
    }

    public String getUsernameFromId(ID<POType.User> userId) {
        return EqualityUtils.objectsEqual(userId, this.userId) ? username : null;
    }

    public Map<ID<POType.User>, String> getUsernamesFromIds(Collection<ID<POType.User>> userIds) {
        if (userIds.contains(userId)) {
            return Collections.singletonMap(userId, username);
        } else {
            return Collections.emptyMap();
        }
    }

}
