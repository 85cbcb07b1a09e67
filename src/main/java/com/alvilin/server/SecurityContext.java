package com.alvilin.server;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.util.Collection;
import java.util.Map;

/**
 * Abstraction for getting the principal name of and id of the caller calling methods on various beans. 
 */
public interface SecurityContext {
    
    /**
     * Returns the principal name of the caller of the current bean method.
     */
    String getCurrentUsername();
    
    ID<POType.User> getCurrentUserId();
    
    ID<POType.User> getIdFromUsername(String username);
    
    /**
     * Implementations omit names they cannot resolve, so the result may be smaller than the input.
     */
    Map<String, ID<POType.User>> getIdsFromUsernames(Collection<String> usernames);
    
    String getUsernameFromId(ID<POType.User> userId);
    
    Map<ID<POType.User>, String> getUsernamesFromIds(Collection<ID<POType.User>> userIds);
    
}
