/*
 * Exposes a platform user to Rhino JavaScript as a TWUser object that holds only a user id and
 * name, both set from Java. Script-visible getters and functions use those two values to look up
 * the user's profile, roles, participant groups, attributes, favorite scoreboards and saved
 * searches, and they query on each call instead of caching. Role and participant-group lookups
 * both walk the user's group memberships by name, keep only certain group types, drop tip-context
 * groups when the server is a production environment, and sort by display name. Most failures are
 * turned into JavaScript runtime errors so scripts see them as exceptions.
 */
package com.alvilin.core.script.js.objects;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.gartaro.langutil.templates.UnaryPredicate;
import com.alvilin.client.delegate.ClientServicesDelegateFactory;
import com.alvilin.client.delegate.EnvironmentServicesDelegateFactory;
import com.alvilin.client.delegate.ParticipantGroupsDelegateFactory;
import com.alvilin.client.delegate.RuntimeServicesDelegateFactory;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.EnvironmentType;
import com.alvilin.client.persistence.Favorite;
import com.alvilin.client.persistence.Participant;
import com.alvilin.client.persistence.ParticipantFactory;
import com.alvilin.client.persistence.SavedSearch;
import com.alvilin.client.persistence.SavedSearchFactory;
import com.alvilin.client.persistence.Scoreboard;
import com.alvilin.client.persistence.ScoreboardFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.ReferenceHelper;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;
import com.alvilin.core.TWUUID;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.script.js.AbstractTypeAwareScriptableObject;
import com.alvilin.core.script.js.JSHelper;
import com.alvilin.core.script.js.JavaScriptRunner;
import com.alvilin.core.script.js.OrgScriptable;
import com.alvilin.core.script.js.TWObjectScriptable;
import com.alvilin.core.script.js.TWSavedSearchScriptable;
import com.alvilin.core.script.js.TWScoreboardScriptable;
import com.alvilin.core.script.js.Utilities;
import com.alvilin.core.script.js.helpers.TypeConverter;
import com.alvilin.data.ParticipantGroup;
import com.alvilin.psapi.data.Query;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.userorg.UserOrgModule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class UserScriptable extends AbstractTypeAwareScriptableObject
{
   private static final Logger log = Logger.getLogger(UserScriptable.class);
   /**
    * Both fields start null and are assigned only through setId and setName; the id keys user
    * info, favorite, security and saved-search lookups, while the name keys membership and
    * user-attribute lookups in the user org module.
    */
   private ID<POType.User> id = null;
   private String name = null;

   /**
    * Rhino reports this as the object's class name, so scripts see these objects as TWUser.
    */
   public String getClassName()
   {
      return "TWUser";
   }

   /**
    * Throws on every call, so new TWUser(...) in a script always fails and instances can only be
    * made on the Java side.
    */
   public static Scriptable jsConstructor(Context cx, Object[] args, Function ctorObj, boolean inNewExpr)
   {
      throw Context.reportRuntimeError("Cannot instantiate Object");
   }

   /**
    * Returns the stored name field as set by setName, not a fresh lookup, and getDefaultValue
    * relies on it.
    */
   public String getStringValue()
   {
      return name;
   }

   /**
    * The id is converted through BigDecimal.intValue, which keeps only the low 32 bits of the
    * integer part, so an id above Integer.MAX_VALUE comes back as a different number.
    */
   public int jsFunction_getId()
   {
      return ID.getBigDecimal(id).intValue();
   }

   public int jsGet_id()
   {
      return ID.getBigDecimal(id).intValue();
   }

   /**
    * Returns the stored name, unlike the name property below, which fetches the username again by
    * id.
    */
   public String jsFunction_getName()
   {
      return name;
   }

   /**
    * Looks up the user record by id on every read and returns its username, so the result follows
    * the id even if the stored name was set to something else.
    */
   public String jsGet_name()
   {
      UserInfo userInfo = UserCore.getUserInfoObject(ID.getBigDecimal(getId()));
      return userInfo.getUsername();

   }

   /**
    * Full name is never stored here; each call reads it from the user info fetched by id.
    */
   public String jsFunction_getFullName()
   {
      UserInfo userInfo = UserCore.getUserInfoObject(ID.getBigDecimal(getId()));
      return userInfo.getFullname();
   }

   public String jsGet_fullName()
   {
      UserInfo userInfo = UserCore.getUserInfoObject(ID.getBigDecimal(getId()));
      return userInfo.getFullname();
   }

   /**
    * Builds the user's favorite scoreboards: the favorites are filtered to scoreboard items for
    * this user id, and each one is turned into a scoreboard script object.
    */
   public NativeArray jsGet_scoreboards() throws AlraNoException
   {
      UnaryPredicate<Favorite> scoreboardsOnlyFilter = new UnaryPredicate<Favorite>()
      {
         public boolean execute(Favorite favorite)
         {
            return favorite.getItemType().equals(POType.Scoreboard);
         }
      };

      List<Favorite> favorites = RuntimeServicesDelegateFactory.getInstance().newInstance().getFavoritesWithFilter(scoreboardsOnlyFilter, id);
      List<TWScoreboardScriptable> scoreboards = new ArrayList<TWScoreboardScriptable>();

      for (Favorite fav : favorites)
      {
         // Each scoreboard is loaded at the snapshot recorded on its favorite, not in the script's
         // current versioning context.
         VersioningContext context = VersioningContext.forSnapshot(fav.getSnapshotId());
         Scoreboard scoreboard = ScoreboardFactory.getInstance().findByPrimaryKey(context, POType.Scoreboard.cast(fav.getItemRef()));
         TWScoreboardScriptable jsScoreboard = new TWScoreboardScriptable(scoreboard);
         // The exposed URL is looked up by the favorite's id, not the scoreboard's, so each
         // wrapper points at the favorite entry.
         jsScoreboard.setExposedUrl(ClientServicesDelegateFactory.getInstance().newInstance().getExposedURL(fav.getId()));
         JSHelper.initJSObject(jsScoreboard, this);
         scoreboards.add(jsScoreboard);
      }

      return JSHelper.collectionToJSArray(scoreboards, this);
   }

   /**
    * Returns the filtered roles as a plain JavaScript array in membership order, with no sorting
    * or updateUserGroups call, unlike the roles property.
    */
   public NativeArray jsFunction_getRoles() throws AlraNoException
   {
      return JSHelper.collectionToJSArray(getRolesInternal(), this);
   }

   /**
    * Wraps the roles in an untyped TWObject array created in the current versioning context, after
    * updating them through Utilities and sorting them by display name.
    */
   public Scriptable jsGet_roles() throws AlraNoException
   {
      TWObjectScriptable result = JSHelper.newClass(TWObjectScriptable.class, this);
      TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());
      List<RoleScriptable> roles = getRolesInternal();

      Utilities.updateUserGroups(roles);
      Collections.sort(roles, new Comparator<RoleScriptable>()
      {
         // jsGet_displayName throws a checked AlraNoException that compare cannot declare, so it
         // is rethrown unchecked and ends the sort.
         public int compare(RoleScriptable role1, RoleScriptable role2)
         {
            try
            {
               return role1.jsGet_displayName().compareTo(role2.jsGet_displayName());
            }
            catch (AlraNoException e)
            {
               throw AlraNoRuntimeException.asAlraNoRuntimeException(e);
            }
         }
      });

      for (RoleScriptable role : roles)
      {
         data.addArrayData(role);
      }

      result.setTWObject(data);
      return result;
   }

   /**
    * Shared by getRoles and the roles property: each membership pair's first element is a group
    * name, and the boolean second element is not read.
    */
   private List<RoleScriptable> getRolesInternal() throws AlraNoException
   {
      List<RoleScriptable> result = CollectionsFactory.newArrayList();
      for (Pair<String, Boolean> membership : UserOrgModule.getInstance().getUserMemberOf(getName()))
      {
         String roleName = membership.getFirst();
         // getOrCreateGroup is used instead of a plain lookup, so every membership name yields a
         // group object.
         UserGroup userGroup = GroupCore.getOrCreateGroup(roleName);

         // Only SECURITY and INTERNAL groups count as roles; PARTICIPANT groups are handled by
         // getParticipantGroupsInternal instead.
         if (!(userGroup.getGroupType().equals(UserGroup.UserGroupType.SECURITY.getDBValue())
               || userGroup.getGroupType().equals(UserGroup.UserGroupType.INTERNAL.getDBValue())))
         {
            continue;
         }

         // The server environment is queried again for each membership; in a non-production
         // environment tip roles are kept.
         boolean isThisProduction = EnvironmentType.BasicType.Production.equals(EnvironmentServicesDelegateFactory.getInstance().newInstance()
               .getServerEnvironment().getType());
         // skip tip roles in production
         if (isThisProduction && UserGroup.isTipContextFromGroupName(userGroup.getGroupName()))
         {
            continue;
         }

         result.add(OrgScriptable.getRoleScriptable(userGroup, this));
      }
      return result;
   }

   /**
    * Returns only participant groups that also appear in the script's current versioning context.
    */
   public Scriptable jsGet_participantGroups() throws AlraNoException
   {
      TWObjectScriptable pgs = JSHelper.newClass(TWObjectScriptable.class, this);
      TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

      for (ParticipantGroupScriptable pgScriptable : getParticipantGroupsInternal(JavaScriptRunner.getCurrentVersioningContext()))
      {
         data.addArrayData(pgScriptable);
      }

      pgs.setTWObject(data);
      return pgs;
   }

   /**
    * Passes a null context, which turns off the context check, so every participant group the user
    * belongs to is returned.
    */
   public Scriptable jsGet_allParticipantGroups() throws AlraNoException
   {
      TWObjectScriptable pgs = JSHelper.newClass(TWObjectScriptable.class, this);
      TWObject data = TWObject.newUntypedArray(JavaScriptRunner.getCurrentVersioningContext());

      for (ParticipantGroupScriptable pgScriptable : getParticipantGroupsInternal(null))
      {
         data.addArrayData(pgScriptable);
      }

      pgs.setTWObject(data);
      return pgs;
   }

   /**
    * With a non-null context, a user's group is kept only if its participant id and version id
    * match a group listed for that context; with null, every resolvable participant group is kept.
    */
   private List<ParticipantGroupScriptable> getParticipantGroupsInternal(final VersioningContext rootVersioningContext) throws AlraNoException
   {
      List<Pair<ID<POType.Participant>, TWUUID>> contextBasedPGs = null;
      if (rootVersioningContext != null)
      {
         // Get all PGs of the given context
         List<ParticipantGroup> pgs = ParticipantGroupsDelegateFactory.getInstance().newInstance().listParticipantGroups(rootVersioningContext);

         // Transform the list of PGs into a list of pairs of Participant IDs & the version ids of those participants
         // to be able to check if the PG retrieved from the some application snapshot used in the given context
         // or from one that is not used in the given context
         contextBasedPGs = CollectionsFactory.transformCollection(pgs, new UnaryFunction<ParticipantGroup, Pair<ID<POType.Participant>, TWUUID>, AlraNoException>()
         {
            public Pair<ID<POType.Participant>, TWUUID> execute(ParticipantGroup pg) throws AlraNoException
            {
               return Pair.create(pg.getParticipantId(), pg.getParticipantVersionId());
            }
         });
      }

      List<ParticipantGroupScriptable> result = CollectionsFactory.newArrayList();

      // Create user based PGs by combining a root versioning context which is determined
      // by the group type and group name string and a participant ref
      for (Pair<String, Boolean> membership : UserOrgModule.getInstance().getUserMemberOf(getName()))
      {
         String roleName = membership.getFirst();
         UserGroup userGroup = GroupCore.getOrCreateGroup(roleName);

         // Only PARTICIPANT-type groups are considered here, the reverse of the role filter.
         if (!userGroup.getGroupType().equals(UserGroup.UserGroupType.PARTICIPANT.getDBValue()))
         {
            continue;
         }

         boolean isThisProduction = EnvironmentType.BasicType.Production.equals(EnvironmentServicesDelegateFactory.getInstance().newInstance()
               .getServerEnvironment().getType());

         // skip tip groups in production
         if (isThisProduction && UserGroup.isTipContextFromGroupName(userGroup.getGroupName()))
         {
            continue;
         }

         VersioningContext context = UserGroup.getRootContextFromGroupName(userGroup.getName());
         Reference<POType.Participant> pgRef = ReferenceHelper.breadthFirstIdSearch(context, UserGroup.getParticipantIdFromGroupName(userGroup.getName()));

         // A group whose name yields no root context, or whose participant id is not found by the
         // breadth-first search in that context, is dropped without error.
         if (context != null && pgRef != null)
         {
            Participant participant = ParticipantFactory.getInstance().findByPrimaryKey(context, pgRef);
            Pair<ID<POType.Participant>, TWUUID> userBasedPG = Pair.create(participant.getId(), participant.getVersionId());
            // remove both checks and consumes a match: if two memberships resolve to the same
            // participant id and version but the context lists that pair once, the first is kept
            // and the second is skipped.
            if (contextBasedPGs != null && !contextBasedPGs.remove(userBasedPG))
            {
               continue;
            }

            ParticipantGroupScriptable pg = new ParticipantGroupScriptable(context, pgRef);
            JSHelper.initJSObject(pg, this);
            result.add(pg);
         }
      }

      // The display-name sort here needs no exception wrapping because this jsGet_displayName
      // declares no checked exception.
      Utilities.updateParticipantGroups(result);
      Collections.sort(result, new Comparator<ParticipantGroupScriptable>()
      {
         public int compare(ParticipantGroupScriptable pg1, ParticipantGroupScriptable pg2)
         {
            return pg1.jsGet_displayName().compareTo(pg2.jsGet_displayName());
         }
      });

      return result;
   }

   /**
    * The Primary Group user attribute holds a group id as a decimal string, for example "42"
    * becomes BigDecimal 42 and is passed to GroupCore.getGroup; a missing or empty value, or an
    * unknown group id, returns null.
    */
   public Scriptable jsFunction_getPrimaryRole()
   {
      RoleScriptable scriptable = null;
      try
      {
         String value = UserOrgModule.getInstance().getUserAttribute(getName(), "Primary Group");
         if (value != null && value.length() > 0)
         {
            BigDecimal primaryRoleId = new BigDecimal(value);
            UserGroup userGroup = GroupCore.getGroup(primaryRoleId);
            if (userGroup != null)
            {
               scriptable = OrgScriptable.getRoleScriptable(userGroup, this);
            }
         }
         return scriptable;
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError("getPrimaryRole() Error: " + e.getMessage());
      }
   }

   public Scriptable jsGet_primaryRole()
   {
      return jsFunction_getPrimaryRole();
   }

   /**
    * Returns null when the user has no primary role; otherwise returns that role's parent as
    * reported by the role object.
    */
   public Scriptable jsFunction_getPrimaryRoleParent()
   {
      RoleScriptable scriptable = null;
      try
      {
         RoleScriptable primaryRole = (RoleScriptable) jsFunction_getPrimaryRole();
         if (primaryRole != null)
         {
            scriptable = (RoleScriptable) primaryRole.jsFunction_getParent();
         }
         return scriptable;
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError("getPrimaryRoleParent() Error: " + e.getMessage());
      }
   }

   public Scriptable jsGet_primaryRoleParent()
   {
      return jsFunction_getPrimaryRoleParent();
   }

   /**
    * Returns the attributes as a map wrapper built from the security delegate's attribute map; the
    * attributes property below returns a TWObject record instead.
    */
   public Scriptable jsFunction_getAttributes()
   {
      MapScriptable scriptable = null;
      try
      {
         scriptable = JSHelper.newClass(MapScriptable.class, this);
         scriptable.setHashMap(SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(getId()));
         return scriptable;
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError("getAttributes() Error: " + e.getMessage());
      }
   }

   /**
    * Copies every attribute into a new TWObject record in the current versioning context, one
    * string property per attribute name.
    */
   public Scriptable jsGet_attributes()
   {
      TWObjectScriptable attributes = JSHelper.newClass(TWObjectScriptable.class, this);
      TWObject data = TWObject.newRecord(JavaScriptRunner.getCurrentVersioningContext());
      try
      {
         Map<String, String> map = SecurityDelegateFactory.getInstance().newInstance().getUserAttributes(getId());
         for (String attr : map.keySet())
         {
            data.setPropertyValue(attr, map.get(attr));
         }
      }
      catch (Exception e)
      {
         throw Context.reportRuntimeError(".attributes Error: " + e.getMessage());
      }
      attributes.setTWObject(data);
      return attributes;
   }

   /**
    * A role name is first resolved to a group; membership itself is always checked through the
    * security delegate by user id and group id.
    */
   public boolean jsFunction_isInRole(Object containerRole)
   {
      try
      {
         ID<POType.UserGroup> groupId = null;

         // Accept both role names and RoleScriptables
         if (containerRole instanceof String)
         {
            // A name that matches no group means the user cannot be in that role.
            UserGroup group = UserGroupFactory.getInstance().findByName((String) containerRole);
            if (group == null)
            {
               return false;
            }
            groupId = group.getId();
         }
         else if (containerRole instanceof RoleScriptable)
         {
            groupId = ((RoleScriptable) containerRole).getId();
         }
         else
         {
            // Any argument that is neither a String nor a RoleScriptable is rejected with a
            // runtime error naming its class.
            throw Context.reportRuntimeError("Invalid type: " + containerRole.getClass().getSimpleName());
         }

         return SecurityDelegateFactory.getInstance().newInstance().isMemberOf(getId(), groupId);
      }
      catch (AlraNoException e)
      {
         throw Context.reportRuntimeError("isUserInRole() Error: " + e.getMessage());
      }
   }

   /**
    * Delegates entirely to the participant group, which decides membership for this user.
    */
   public boolean jsFunction_isInParticipantGroup(ParticipantGroupScriptable pg) throws AlraNoException
   {
      return pg.jsFunction_hasUser(this);
   }

   public String jsFunction_toString()
   {
      return name;
   }

   /**
    * Always returns the user name whatever type hint is given, so JavaScript conversions see a
    * primitive value.
    */
   @Override
   public Object getDefaultValue(Class cl)
   {
      if (log.isDebugEnabled())
      {
         log.debug("BEGIN: getDefaultValue(), class = " + cl);
      }
      return getStringValue();
   }

   public ID<POType.User> getId()
   {
      return id;
   }

   /**
    * Called from Java after construction; the user lookups in this class read the id through
    * getId.
    */
   public void setId(ID<POType.User> id)
   {
      this.id = id;
   }

   public String getName()
   {
      return name;
   }

   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * Only string values are stored; the attribute is sent as a single-entry map, so other
    * attributes are not passed in the same call.
    */
   public void jsFunction_setAttributeValue(String name, Object value) throws AlraNoException
   {
      if (value instanceof String)
      {
         SecurityDelegateFactory.getInstance().newInstance().setUserAttributes(getId(), Collections.singletonMap(name, (String) value));
      }
      else
      {
         throw Context.reportRuntimeError("Invalid value type.  Value must be of type String but was " + value.getClass().getSimpleName());
      }
   }

   public void jsFunction_removeAttribute(String name) throws AlraNoException
   {
      // The typed local makes singletonMap build a Map<String, String>; singletonMap accepts the
      // null value, which goes through the same setUserAttributes path as setAttributeValue.
      String nullString = null;
      SecurityDelegateFactory.getInstance().newInstance().setUserAttributes(getId(), Collections.singletonMap(name, nullString));
   }

   public NativeArray jsGet_savedSearches() throws AlraNoException
   {
      // Searches found for a null user id come first, then this user's own searches are appended
      // to the same collection before conversion.
      Collection<SavedSearch> searches = SavedSearchFactory.getInstance().findByUserId(null);
      searches.addAll(SavedSearchFactory.getInstance().findByUserId(getId()));
      List<TWSavedSearchScriptable> twSearches = CollectionsFactory.transformCollection(searches, new UnaryFunction<SavedSearch, TWSavedSearchScriptable, AlraNoException>()
      {
         public TWSavedSearchScriptable execute(SavedSearch savedSearch) throws AlraNoException
         {
            TWSavedSearchScriptable twSavedSearch = new TWSavedSearchScriptable();
            // Inside the anonymous function a bare this would be the function object, so the
            // enclosing user object is named explicitly as the scope.
            JSHelper.initJSObject(twSavedSearch, UserScriptable.this);
            twSavedSearch.setId(ID.toExternalString(savedSearch.getId()));
            twSavedSearch.setName(savedSearch.getName());
            // The stored query is parsed from its XML form, then converted by TypeConverter into
            // the script-side search representation.
            twSavedSearch.setSearch(TypeConverter.fromInternalQuery(Query.fromXmlString(savedSearch.getQuery()), twSavedSearch));
            return twSavedSearch;
         }
      });

      return JSHelper.collectionToJSArray(twSearches, this);
   }
}
