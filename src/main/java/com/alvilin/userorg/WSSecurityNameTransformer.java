package com.alvilin.userorg;

import com.ibm.websphere.security.UserRegistry;

/**
 * Provides a way to transform the username parsed from the token by
 * WebSphere into a username that AlraNo understands internally.
 */
public interface WSSecurityNameTransformer {

    /**
     * Transform the input user name into one that AlraNo expects to see
     * 
     * @param registry - The WebSphere registry - 
     *                   presumably an WebSphere LDAP registry we can call into
     *                   this registry will be passed to you
     * @param username - the username that WebSphere parsed from the token
     * 
     * @return String - a username that AlraNo will understand for all normal operations
     *
     * @throws SecurityNameTransformException if the username can not be transformed to one
     *                                        TW knows about
     */
    String transformUsername(UserRegistry registry, String username) throws SecurityNameTransformException;
    
    /**
     * Transform the input group name into one that AlraNo expects to see
     * 
     * @param registry - The WebSphere registry - 
     *                   presumably an WebSphere LDAP registry we can call into
     *                   this registry will be passed to you
     * @param groupname - the groupname that WebSphere parsed from the token
     * 
     * @return String - a groupname that AlraNo will understand for all normal operations
     *
     * @throws SecurityNameTransformException if the groupname can not be transformed to one
     *                                        TW knows about
     */
    String transformGroupname(UserRegistry registry, String groupname) throws SecurityNameTransformException;

}
