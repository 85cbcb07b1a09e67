/*
 * Narrows a list of persistent objects to those on which the current user holds one fixed
 * permission. The constructor is private, so the only instances are the three shared constants
 * READ, WRITE and ADMINISTRATION. apply asks the authorization service about each element's ID in
 * turn.
 */
package com.alvilin.client.security;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.AuthorizationServiceDelegate;
import com.alvilin.client.delegate.AuthorizationServiceDelegateFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.security.TWPermission;

import java.util.List;

public class AuthorizationFilter
{
    public static final AuthorizationFilter READ = new AuthorizationFilter(TWPermission.READ);
    public static final AuthorizationFilter WRITE = new AuthorizationFilter(TWPermission.WRITE);
    public static final AuthorizationFilter ADMINISTRATION = new AuthorizationFilter(TWPermission.ADMINISTRATION);

    private TWPermission permission;
    
    private AuthorizationFilter(TWPermission permission)
    {
        this.permission = permission;
    }
    
    /**
     * Returns a new list in input order and leaves the argument unchanged; an empty input gives an
     * empty list. There is no administrator shortcut here, and a failing check throws
     * AlraNoException, so any partial result is discarded.
     */
    public <P extends AbstractPO<T>,T extends POType<T>> List<P> apply(List<P> targets) throws AlraNoException
    {
        AuthorizationServiceDelegate auth = AuthorizationServiceDelegateFactory.getInstance().newInstance();
        List<P> results = CollectionsFactory.newArrayList(targets.size());
        for ( P target : targets )
        {
            if ( auth.checkPermission(target.getId(), permission) )
            {
                results.add(target);
            }
        }
        return results;
    }
    
}
