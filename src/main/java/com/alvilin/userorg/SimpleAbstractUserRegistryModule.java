/*
 * Answers each registry lookup from fixed fields, never consulting the name or context passed in:
 * one user, tw_admin, in one role, tw_admins_internal, whose only member is that user. Existence
 * checks always succeed and descriptions are constant strings, so any name is treated as this
 * administrator. Nothing depends on the properties or on call order, since initialization does
 * nothing and the fields are never reassigned.
 */
package com.alvilin.userorg;

import java.math.BigDecimal;
import java.util.Map;

import javax.ejb.EJBContext;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * A simple user registry module that answers every lookup with fixed values
 * for a single administrator user and group.
 */
public abstract class SimpleAbstractUserRegistryModule implements AppServerUserRegistryInterface
{
   /** log category */
   private static final Category logCat = Logger.getLogger(SimpleAbstractUserRegistryModule.class.getName());

   /**
    * Returned by getCurrentUsername; the same name is the single entry of allUsers and
    * roleMemebers.
    */
   private String currentUsername = "tw_admin";
   /**
    * Given back by getUserMemberOf for every username, so each user reports membership in just
    * this role.
    */
   private String[] currentUserMemeberOf = new String[] {"tw_admins_internal"};
   private String[] allUsers = new String[] {"tw_admin"};
   private String[] roleMemebers = new String[] {"tw_admin"};
   /**
    * Matches currentUserMemeberOf so getAllRoles agrees with the membership answers.
    */
   private String[] allRoles = new String[] {"tw_admins_internal"};

   /**
    * Always returns 1, the id of the single known user.
    */
   @Override
   public BigDecimal getIdFromPrincipalName(String username)
   {
      return BigDecimal.valueOf(1);
   }
   
   @Override
   public String getCurrentUsername(EJBContext context)
   {
      return currentUsername;
   }
   
   @Override
   public String[] getUserMemberOf(String username)
   {
      if (logCat.isDebugEnabled()) logCat.debug("getUserMemberOf(): Username=" + username);
      // The field array itself is returned, so every call hands out the same instance.
      return currentUserMemeberOf;
   }
   
   
   @Override
   public String[] getAllUsers()
   {
      if (logCat.isDebugEnabled()) logCat.debug("getAllUsers()");
      return allUsers;
   }

   @Override
   public String[] getUsersWithFilter(String filter, int limit)
   {
      // Empty for any filter and limit, even though getAllUsers lists tw_admin.
      return new String[0];
   }


   @Override
   public boolean userExists(String username)
   {
      if (logCat.isDebugEnabled()) logCat.debug("userExists(): Username=" + username);
      // True for any name, null included, because the argument is only logged.
      return true;
   }

   
   @Override
   public String getPrincipalDescription(String username)
   {
      if (logCat.isDebugEnabled()) logCat.debug("getPrincipalDescription(): Username=" + username);
      return "AlraNo Administrator";
   }
   
   @Override
   public String[] getRoleMembers(String groupname)
   {
      if (logCat.isDebugEnabled()) logCat.debug("getRoleMembers(): Groupname=" + groupname);
      return roleMemebers;
   }
   
   @Override
   public String[] getAllRoles()
   {
      if (logCat.isDebugEnabled()) logCat.debug("getAllRoles()");
      return allRoles;
   }

   @Override
   public boolean roleExists(String groupname)
   {
      if (logCat.isDebugEnabled()) logCat.debug("roleExists(): Groupname=" + groupname);
      // Like userExists, accepts any group name.
      return true;
   }

   
   @Override
   public String getRoleDescription(String groupname)
   {
      if (logCat.isDebugEnabled()) logCat.debug("getRoleDescription(): Groupname=" + groupname);
      return "AlraNo Administrators Group";
   }
   
   // Uniquely identify this user registry to distinguish between modules
   @Override
   public String getModuleID()
   {
      return null;
   }

   // No initialization is needed for the fixed values
   @Override
   public void initUserRegistryModule(Map properties)
   {
   }


}
