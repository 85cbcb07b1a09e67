/*
 * Looks up users and user groups by id or name, lists them, and returns the current user through a
 * shared instance. Each method gets a new delegate from the factory and returns its result
 * unchanged, propagating AlraNoException.
 */
package com.alvilin.portal.helpers;

import com.alvilin.client.delegate.UserGroupAPIFacadeDelegate;
import com.alvilin.client.delegate.UserGroupAPIFacadeDelegateFactory;
import com.alvilin.core.AlraNoException;
import com.alvilin.psapi.data.User;
import com.alvilin.psapi.data.UserGroup;

import java.math.BigDecimal;
import java.util.Collection;

/**
 * acts as a delegate to the PS or remote-delegate UserGroupAPIFacade,
 * throwing the same exceptions and returning results of the same types
 */
public class UserGroupAPIHelper 
{
    /**
     * Created once when the class loads; getInstance always returns it.
     */
    private static UserGroupAPIHelper instance = new UserGroupAPIHelper();

    protected UserGroupAPIHelper()
    {
    }

    public static UserGroupAPIHelper getInstance()
    {
        return instance;
    }

    /**
     * Each lookup requests a fresh delegate from the factory; nothing is kept between calls.
     */
    private UserGroupAPIFacadeDelegate getDelegate()
    {
        return UserGroupAPIFacadeDelegateFactory.getInstance().newInstance();
    }

    public User findUserById(BigDecimal userId) throws AlraNoException
    {
        return getDelegate().findUserById( userId );
    }

    public User findUserByName(String userName) throws AlraNoException
    {
        return getDelegate().findUserByName( userName );
    }

    public UserGroup findUserGroupById(BigDecimal userGroupId) throws AlraNoException
    {
        return getDelegate().findUserGroupById( userGroupId );
    }

    public UserGroup findUserGroupByName(String userGroupName) throws AlraNoException
    {
        return getDelegate().findUserGroupByName( userGroupName );
    }

    /**
     * The collections from the two list methods are the delegate's, returned without copying or
     * filtering.
     */
    public Collection getUserGroups() throws AlraNoException
    {
        return getDelegate().getUserGroups();
    }

    public Collection getUsers() throws AlraNoException
    {
        return getDelegate().getUsers();
    }

    /**
     * The current user is whatever the delegate reports for the calling context.
     */
    public User getCurrentUser() throws AlraNoException
    {
        return getDelegate().getCurrentUser();
    }

    
    
}
