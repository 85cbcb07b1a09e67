package com.alvilin.core.script.js;

import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.js.objects.ParticipantGroupScriptable;
import com.alvilin.core.script.js.objects.RoleScriptable;
import com.alvilin.core.script.js.objects.UserScriptable;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.security.RegularGroupsFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

/**
 * Represents the TWOrg namespace.
 */
public class OrgScriptable extends TWScriptableObject {

   private static final Category logCat = Logger.getLogger(OrgScriptable.class.getName());

   public void registerNamespaces() {
      registerNamespace("pg", PGNamespaceScriptable.class);
   }

   public String getClassName() {
      return "TWOrg";
   }

   /**
    * Finds a user by ID.
    *
    * @param userId the id of the user (Double, String, or Javascript Number)
    * @return the UserScriptable object that corresponds to the user or null if the user doesn't exist
    */
   public Scriptable jsFunction_findUserById(Object userId) {
      // The string concatenation is guarded so it is only built when debug logging is on.
      if (logCat.isDebugEnabled())
         logCat.debug("findByUserId(...) userId=" + userId);

      try {
         UserInfo userInfo;
         // A String is parsed as an external ID. A Number is truncated to long, so 12.9 looks up
         // user 12. Anything else is parsed through toString, and a failure is reported as an
         // invalid parameter type.
         if (userId instanceof String)
            userInfo = UserCore.getUserInfoObject(ID.fromExternalString((String) userId));
         else if (userId instanceof Number)
            userInfo = UserCore.getUserInfoObject(BigDecimal.valueOf(((Number) userId).longValue()));
         else {
            try {
               userInfo = UserCore.getUserInfoObject(new BigDecimal(userId.toString()));
            } catch (Exception ignore) {
               throw Context.reportRuntimeError("Invalid parameter type for findUserById(...)");
            }
         }

         UserScriptable scriptable = getUserScriptable(userInfo, this);
         return scriptable;
      } catch (Exception e) {
         throw Context.reportRuntimeError("findUserById(...) Error: " + e.getMessage());
      }
   }

   /**
    * Finds a user by name.
    *
    * @param userName name of the user to find
    * @return the UserScriptable object that corresponds to the user or null if the user doesn't exist
    */
   public Scriptable jsFunction_findUserByName(String userName) {
      try {
         UserInfo userInfo;
         // This lookup may create the user record if the name is unknown, so null is not
         // guaranteed for a missing user.
         UserInfo tmpUserInfo = UserCore.getOrCreateUserInfoObject(userName);

         if (logCat.isDebugEnabled())
            logCat.debug("jsFunction_findUserByName(...), userInfo=" + tmpUserInfo);

         if (tmpUserInfo != null) {
            userInfo = tmpUserInfo;
         } else {
            userInfo = null;
         }

         if (userInfo == null)
            return null;

         UserScriptable scriptable = getUserScriptable(userInfo, this);
         return scriptable;
      } catch (Exception e) {
         throw Context.reportRuntimeError("findUserByName(...) Error: " + e.getMessage());
      }

   }

   /**
    * Finds a role by ID.
    *
    * @param roleId the id of the role (Double, String, or Javascript Number)
    * @return the RoleScriptable object that corresponds to the role or null if the role doesn't exist
    */
   public Scriptable jsFunction_findRoleById(Object roleId) {
      if (logCat.isDebugEnabled())
         logCat.debug("findByRoleId(...) roleId=" + roleId);

      try {
         UserGroup userGroup;

         // String role IDs are converted to numeric IDs of UserGroup type. A Number is truncated
         // to long, as in findUserById.
         if (roleId instanceof String)
            userGroup = GroupCore.getGroup(Utilities.getNumericIDFromString(
                  POType.UserGroup, (String) roleId));
         else if (roleId instanceof Number)
            userGroup = GroupCore.getGroup(BigDecimal.valueOf(((Number) roleId).longValue()));
         else {
            try {
               userGroup = GroupCore.getGroup(new BigDecimal(roleId.toString()));
            } catch (Exception ignore) {
               throw Context.reportRuntimeError("Invalid parameter type for findRoleById(...)");
            }
         }

         RoleScriptable scriptable = getRoleScriptable(userGroup, this);
         return scriptable;
      } catch (Exception e) {
         throw Context.reportRuntimeError("findRoleById(...) Error: " + e.getMessage());
      }
   }

   /**
    * Finds a role by name
    *
    * @param roleName name of the role
    * @return the RoleScriptable object that corresponds to the role or null if the role doesn't exist
    */
   public Scriptable jsFunction_findRoleByName(String roleName) {
      if (logCat.isDebugEnabled())
         logCat.debug("findByRoleName(...) roleName=" + roleName);

      try {
         // This may create the group if the name is unknown.
         UserGroup userGroup = GroupCore.getOrCreateGroup(roleName);
         RoleScriptable scriptable = getRoleScriptable(userGroup, this);
         return scriptable;
      } catch (Exception e) {
         throw Context.reportRuntimeError("findRoleByName(...) Error: " + e.getMessage());
      }
   }

   /**
    * Finds all the users who are members of the given roles.
    *
    * @param roleScriptables a NativeArray containing the roles for which to get the members
    * @return a NativeArray containing the users who are members of at least one of the given roles
    */
   public NativeArray jsFunction_findAllUsersForRoles(NativeArray roleScriptables) {
      ArrayList users = new ArrayList();
      try {
         // The set removes duplicates, so a user in several roles appears once. The result order
         // follows HashSet iteration, not role order.
         HashSet userIdSet = new HashSet();
         RoleScriptable role;
         ArrayList roles = nativeArrayToArrayList(roleScriptables);

         for (Iterator it = roles.iterator(); it.hasNext();) {
            role = (RoleScriptable) it.next();
            if (logCat.isDebugEnabled())
               logCat.debug("findAllUsersForRoles(...) current role=" + role.getName());
            Collection userIds = GroupCore.getGroupMemberIds(role.getId());
            if (logCat.isDebugEnabled())
               logCat.debug("findAllUsersForRoles(...) members of role=" + userIds);
            userIdSet.addAll(userIds);
         }

         for (Iterator it = userIdSet.iterator(); it.hasNext();) {
            BigDecimal userId = (BigDecimal) it.next();
            if (logCat.isDebugEnabled())
               logCat.debug("findAllUsersForRoles(...) add user=" + userId);
            // The ID is narrowed to int before lookup, so IDs beyond int range would wrap.
            users.add(jsFunction_findUserById(Integer.valueOf(userId.intValue())));
         }
      } catch (Exception e) {
         throw Context.reportRuntimeError("findAllUsersForRoles(...) Error: " + e.getMessage());
      }

      return JSHelper.collectionToJSArray(users, this);
   }

   /**
    * Finds the common users for the given roles.
    *
    * @param roleScriptables a NativeArray containing the RoleScriptable objects(returned by OrgScriptable.findRoleByName/findRoleById)
    * @return a NativeArray containing the users who are members of all the given roles
    */
   public NativeArray jsFunction_findCommonUsersForRoles(NativeArray roleScriptables) {
      ArrayList users = new ArrayList();
      try {
         HashSet userIdSet = new HashSet();
         // The first role seeds the set and later roles intersect with it. An empty input array
         // yields an empty result, not all users.
         boolean isFirstRole = true;
         RoleScriptable role;
         ArrayList roles = nativeArrayToArrayList(roleScriptables);
         for (Iterator it = roles.iterator(); it.hasNext();) {
            role = (RoleScriptable) it.next();
            if (logCat.isDebugEnabled())
               logCat.debug("findCommonUsersForRoles(...) current role=" + role.getName());
            Collection userIds = GroupCore.getGroupMemberIds(role.getId());
            if (logCat.isDebugEnabled())
               logCat.debug("findCommonUsersForRoles(...) members of role=" + userIds);
            if (isFirstRole) {
               userIdSet.addAll(userIds);
               isFirstRole = false;
               continue;
            }
            // After the set becomes empty, later roles cannot add users back.
            userIdSet.retainAll(userIds);
         }

         for (Iterator it = userIdSet.iterator(); it.hasNext();) {
            BigDecimal userId = (BigDecimal) it.next();
            if (logCat.isDebugEnabled())
               logCat.debug("findCommonUsersForRoles(...) add user=" + userId);
            users.add(jsFunction_findUserById(Integer.valueOf(userId.intValue())));
         }
      } catch (Exception e) {
         throw Context.reportRuntimeError("findCommonUsersForRoles(...) Error: " + e.getMessage());
      }
      return JSHelper.collectionToJSArray(users, this);
   }

   /**
    * Static method to create a UserScriptable from a UserInfo object. This
    * is to provide a single route inside the JS layer for user scriptable object creation.
    *
    * @param userInfo the UserInfo object
    * @return the UserScriptable wrapper
    */
   public static UserScriptable getUserScriptable(UserInfo userInfo, Scriptable scope) {
      // Null input yields null, so callers that collect results may get null entries.
      if (userInfo == null)
         return null;

      UserScriptable scriptable = JSHelper.newClass(UserScriptable.class, scope);
      scriptable.setId(userInfo.getUserId());
      scriptable.setName(userInfo.getUsername());

      return scriptable;
   }

   /**
    * Static method to create a RoleScriptable from a UserGroup. This is to provide
    * a single route inside the JS layer for role scriptable object creation.
    *
    * @param userGroup the UserGroup object
    * @return the RoleScriptable wrapper
    */
   public static RoleScriptable getRoleScriptable(UserGroup userGroup, Scriptable scope) {
      if (userGroup == null)
         return null;

      RoleScriptable scriptable = JSHelper.newClass(RoleScriptable.class, scope);
      scriptable.setId(userGroup.getGroupId());
      scriptable.setName(userGroup.getName());

      return scriptable;
   }

   private ArrayList nativeArrayToArrayList(NativeArray nativeArray) {
      ArrayList result = new ArrayList();
      for (int i = 0; i < nativeArray.getLength(); i++) {
         // Passing a null start scriptable reads only the array's own indexed element.
         Object obj = nativeArray.get(i, null);
         result.add(obj);
      }
      return result;
   }


   public NativeArray jsFunction_getAllRoles() {
      ArrayList roles = new ArrayList();
      try {
         Collection<UserGroup> allRoles = SecurityDelegateFactory.getInstance().newInstance().listGroups(new RegularGroupsFilter());
         for (UserGroup role : allRoles) {
            roles.add(getRoleScriptable(role, this));
         }
      } catch (Exception e) {
         throw Context.reportRuntimeError("getAllRoles(...) Error: " + e.getMessage());
      }
      return JSHelper.collectionToJSArray(roles, this);
   }

   public NativeArray jsFunction_getAllUsers() {
      // Despite its name, this list holds users.
      ArrayList roles = new ArrayList();
      try {
         Collection<UserInfo> allUsers = SecurityDelegateFactory.getInstance().newInstance().listAllUsers();
         for (UserInfo userInfo : allUsers) {
            roles.add(getUserScriptable(userInfo, this));
         }
      } catch (Exception e) {
         throw Context.reportRuntimeError("getAllUsers(...) Error: " + e.getMessage());
      }
      return JSHelper.collectionToJSArray(roles, this);
   }

   public ParticipantGroupScriptable jsFunction_findParticipantGroupByName(String pgName)
         throws AlraNoException {
      // A null context is passed to the lookup.
      ParticipantGroupScriptable pgScriptable = Utilities.getParticipantGroupByName(pgName, null);
      JSHelper.initJSObject(pgScriptable, this);
      return pgScriptable;
   }

   public ParticipantGroupScriptable jsFunction_findParticipantGroupByID(String id)
         throws AlraNoException {
      ID<POType.Participant> pgId = (ID<POType.Participant>) ID.fromExternalString(id);
      VersioningContext context = JSExecutionContext.ThreadExecutionContext.getThreadCurrentVersioningContext();
      Reference<POType.Participant> pgRef = ReferenceHelper.breadthFirstIdSearch(context, pgId);
      // Searches the current context first, then falls back to the root context if it differs. The
      // scriptable is built with whichever context found the reference.
      if (pgRef == null
            && !context.equals(JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext()))
      {
         context = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
         pgRef = ReferenceHelper.breadthFirstIdSearch(context, pgId);
      }
      if (pgRef == null)
         return null;
      ParticipantGroupScriptable pgScriptable = new ParticipantGroupScriptable(context, pgRef);
      JSHelper.initJSObject(pgScriptable, this);
      return pgScriptable;
   }

   public NativeArray jsFunction_getAllParticipantGroups() throws AlraNoException {
      VersioningContext rootVersioningContext = JSExecutionContext.ThreadExecutionContext.getThreadRootVersioningContext();
      List<ParticipantGroup> pgs = ParticipantGroupsDelegateFactory.getInstance().newInstance()
            .listParticipantGroups(rootVersioningContext);
      List<ParticipantGroupScriptable> pgScriptableList = new ArrayList<ParticipantGroupScriptable>(pgs.size());
      for (ParticipantGroup pg : pgs) {
         // Each reference is resolved against the root context, the same context used to list the
         // groups.
         Reference<POType.Participant> pgRef = ReferenceHelper.breadthFirstIdSearch(rootVersioningContext, pg.getParticipantId());
         ParticipantGroupScriptable pgScriptable = new ParticipantGroupScriptable(rootVersioningContext, pgRef);
         JSHelper.initJSObject(pgScriptable, this);
         pgScriptableList.add(pgScriptable);
      }
      return JSHelper.collectionToJSArray(pgScriptableList, this);
   }


}
