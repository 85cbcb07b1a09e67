/*
 * Implements the internal-group operations behind InternalGroupsBean: creating, updating and
 * deleting user groups of type 3, and adding or removing users and nested groups as their members.
 * Group records are saved through UserGroupFactory and mirrored into GroupInfoCache, while
 * membership rows go through DAOs fetched from the Registry on each call. After a single
 * membership change the shared ServerCacheManager resets the GroupMembers cache unless the caller
 * passes false for doCacheReset; the overloads without that flag pass true. Every public method
 * carries TransactionType with REQUIRED propagation.
 */
package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.InternalGroupsDelegate;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.cache.GroupInfoCache;
import com.alvilin.server.core.cache.ServerCacheManager;
import com.alvilin.server.ejb.persistence.dao.GroupGroupMemberDAO;
import com.alvilin.server.ejb.persistence.dao.UserGroupMemberDAO;
import com.alvilin.utility.spring.TransactionType;

import java.util.Collection;

import org.springframework.transaction.annotation.Propagation;

/**
 * Names InternalGroupsBean as the EJB implementation class that fronts this core.
 */
@CoreBean(ejbImplClassName = "com.alvilin.server.ejb.security.InternalGroupsBean")
public class InternalGroupsCore implements InternalGroupsDelegate
{
   /**
    * Looked up once, when the class is initialised, so the Registry must already hold the server
    * cache manager by then; a later replacement in the Registry is not seen here.
    */
   private static ServerCacheManager cacheManager = Registry.getInstance().getObject(PsRegistryConstants.SERVER_CACHE_MANAGER);
   
   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#createInternalGroup(com.alvilin.client.persistence.UserGroup)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public UserGroup createInternalGroup(UserGroup userGroup) throws AlraNoException
   {
      // Only null is replaced; a group created without a display name falls back to its group
      // name, while any non-null value, empty or not, is kept.
      if (userGroup.getDisplayName() == null)
      {
    	  userGroup.setDisplayName(userGroup.getGroupName());
      }
      // 3 marks an internal group
      userGroup.setGroupType(3);
      // Saving comes before caching, so if save throws, GroupInfoCache is never updated with the
      // unsaved group.
      UserGroupFactory.getInstance().save(userGroup);
      
      // add the newly created group into cache.
      GroupInfoCache.getInstance().addCacheData(userGroup);
      // Returns the same instance it was given, changed in place with the display name and group
      // type set above.
      return userGroup;
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#updateInternalGroup(com.alvilin.client.persistence.UserGroup)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public UserGroup updateInternalGroup(UserGroup userGroup) throws AlraNoException
   {
      // Saves the caller's object as given, then stores it in GroupInfoCache again so the cached
      // info matches what was just saved.
      UserGroupFactory.getInstance().save(userGroup);
      // re-cache.
      GroupInfoCache.getInstance().addCacheData(userGroup);
      return userGroup;
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#deleteInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void deleteInternalGroup(ID<POType.UserGroup> groupId) throws AlraNoException
   {
      // The group is loaded first so its type can be checked, and so its id and name are still at
      // hand for the cache reset after it has been removed.
      UserGroup group = UserGroupFactory.getInstance().findByPrimaryKey(groupId);
      // Only groups of type 3 may be deleted through this path. Any other type fails with a
      // AlraNoException before anything is removed.
      if (group.getGroupType().intValue() != 3)
      {
         throw new AlraNoException("Cannot delete group '" + group.getGroupName() + "' because it is not an internal group");
      }
      
      // Reached only after the type check has passed.
      UserGroupFactory.getInstance().remove(groupId);
      
      // The group's own cache entry is reset by id and name, then the GroupMembers cache as a
      // whole; unlike the membership methods, there is no flag to skip either reset here.
      GroupCore.resetCache(group.getId(), group.getName());
      cacheManager.doReset("GroupMembers");
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#addUserToInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      // Delegates with doCacheReset set to true, so this form always resets the GroupMembers cache
      // after the insert.
      addUserToInternalGroup(userId, internalGroupId, true);
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#addUserToInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, boolean)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void addUserToInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> internalGroupId, boolean doCacheReset) throws AlraNoException
   {
      // The DAO is fetched from the Registry on every call rather than kept in a field like the
      // cache manager.
      UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
      dao.insert(userId, internalGroupId);
      // With false the row is still inserted, but the GroupMembers cache keeps its old contents
      // until something else resets it.
      if (doCacheReset)
      {
         cacheManager.doReset("GroupMembers");
      }
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#removeUserFromInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      // Delegates with doCacheReset set to true, so this form always resets the GroupMembers cache
      // after the delete.
      removeUserFromInternalGroup(userId, internalGroupId, true);
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#removeUserFromInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, boolean)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeUserFromInternalGroup(ID<POType.User> userId, ID<POType.UserGroup> internalGroupId, boolean doCacheReset) throws AlraNoException
   {
      UserGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP_MEMBER);
      // The cache reset below runs only after the delete has returned without throwing.
      dao.deleteUserFromGroup(userId, internalGroupId);
      if (doCacheReset)
      {
         cacheManager.doReset("GroupMembers");
      }
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#setUserMembersForInternalGroup(java.util.Collection<com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.User>>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void setUserMembersForInternalGroup(Collection<ID<POType.User>> userIds, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      // Hands the work to GroupCore.setGroupMembers with the group ID first and the user IDs
      // second, the reverse of this method's own parameter order.
      GroupCore.setGroupMembers(internalGroupId, userIds);
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#addGroupToInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void addGroupToInternalGroup(ID<POType.UserGroup> groupId, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      // Delegates with doCacheReset set to true, so the GroupMembers cache is reset after the
      // nested group is added.
      addGroupToInternalGroup(groupId, internalGroupId, true);
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#addGroupToInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, boolean)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void addGroupToInternalGroup(ID<POType.UserGroup> groupId, ID<POType.UserGroup> internalGroupId, boolean doCacheReset) throws AlraNoException
   {
      GroupGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);
      // The member group's ID comes first and the internal group's ID second, in the same order as
      // this method's parameters.
      dao.insert(groupId, internalGroupId);
      if (doCacheReset)
      {
         cacheManager.doReset("GroupMembers");
      }
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#removeGroupFromInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeGroupFromInternalGroup(ID<POType.UserGroup> groupId, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      // Delegates with doCacheReset set to true, so the GroupMembers cache is reset after the
      // nested group is removed.
      removeGroupFromInternalGroup(groupId, internalGroupId, true);
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#removeGroupFromInternalGroup(com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>, boolean)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void removeGroupFromInternalGroup(ID<POType.UserGroup> groupId, ID<POType.UserGroup> internalGroupId, boolean doCacheReset) throws AlraNoException
   {
      GroupGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);
      // If the delete throws, the cache reset below is skipped and the cache keeps its previous
      // contents.
      dao.delete(groupId, internalGroupId);
      if (doCacheReset)
      {
         cacheManager.doReset("GroupMembers");
      }
   }

   /*
    * (non-Javadoc)
    * @see com.alvilin.client.delegate.InternalGroupsDelegate#setGroupMembersForInternalGroup(java.util.Collection<com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>>, com.alvilin.client.persistence.common.ID<com.alvilin.client.persistence.common.POType.UserGroup>)
    */
   @TransactionType(propagation = Propagation.REQUIRED)
   public void setGroupMembersForInternalGroup(Collection<ID<POType.UserGroup>> groupIds, ID<POType.UserGroup> internalGroupId) throws AlraNoException
   {
      throw new UnsupportedOperationException();
   }
}
