/*
 * Implements the server side of the security delegate. It resolves the current and real user from
 * the registry's security context, mirrors users and groups from the organization module into
 * local records, manages grants that let one user assume another, and reads user attribute
 * definitions by snapshot. Most methods start from getCurrentUserId(UserPreference), which maps
 * the principal name through UserOrgModule so that an active assume yields the assumed user's id,
 * while getRealUserName reports the session's own principal. Login setup takes database lock rows
 * for the login name and any assume name, then rewrites the user's direct group memberships from
 * the organization module's role list. Several list methods log and skip entries that fail rather
 * than aborting the whole call.
 */
package com.alvilin.server.ejb.security;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.gartaro.langutil.collections.Pair;
import com.gartaro.langutil.templates.UnaryFunction;
import com.alvilin.client.delegate.SecurityDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.UserAssume;
import com.alvilin.client.persistence.UserAssumeFactory;
import com.alvilin.client.persistence.UserAttribute;
import com.alvilin.client.persistence.UserAttributeDefValue;
import com.alvilin.client.persistence.UserAttributeDefinition;
import com.alvilin.client.persistence.UserAttributeDefinitionFactory;
import com.alvilin.client.persistence.UserFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.UserGroupFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.UserPreference;
import com.alvilin.core.UtilityAllCore;
import com.alvilin.data.AssumeUserInfo;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.SecurityContext;
import com.alvilin.server.core.DBLockHelper;
import com.alvilin.server.core.GroupCore;
import com.alvilin.server.core.UserCore;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.dao.GroupGroupMemberDAO;
import com.alvilin.server.ejb.persistence.dao.UserGroupDAO;
import com.alvilin.userorg.UserOrgModule;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.simple.ParameterizedRowMapper;
import org.springframework.jdbc.core.simple.SimpleJdbcTemplate;
import org.springframework.transaction.annotation.Propagation;

/**
 * The main Business Facade for the security module.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.security.SecurityBean")
public class SecurityCore implements SecurityDelegate {
  /**
   * Shared by every method; debug output is guarded by isDebugEnabled so that the message strings
   * are only built when that level is on.
   */
  private static final Logger logger = Logger.getLogger(SecurityCore.class);

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public ID<POType.User> getCurrentUserId(UserPreference up) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.getCurrentUserId(" + up + ")");
    // A null preference skips the principal-name mapping and returns the id held directly by the
    // security context, so no assume is taken into account on that path.
    if (up == null) return getCurrentUserId();

    String name = getCurrentUserName();
    // The preference is passed along so the organization module can resolve an assume in effect;
    // the returned id may therefore belong to the assumed user rather than to the logged-in
    // principal.
    ID<POType.User> id = UserOrgModule.getInstance().getIdFromPrincipalName(name, up);
    if (logger.isDebugEnabled()) logger.debug("getCurrentUserId() name=" + name + ", id=" + id);
    return id;
  }

  /**
   * Reads the id straight from the SecurityContext stored in the Registry, with no preference or
   * assume handling; isAdminUser and the null-preference branch above rely on this.
   */
  private ID<POType.User> getCurrentUserId() {
    SecurityContext sc = Registry.getInstance().getObject(PsRegistryConstants.SECURITY_CONTEXT);
    return sc.getCurrentUserId();
  }

  /**
   * Returns the session's own principal name. Both the current-user and the real-user paths start
   * from this value before any assume mapping.
   */
  private String getCurrentUserName() {
    SecurityContext sc = Registry.getInstance().getObject(PsRegistryConstants.SECURITY_CONTEXT);
    return sc.getCurrentUsername();
  }


  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public String getCurrentUserName(UserPreference up) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.getCurrentUserName(" + up + ")");
    // Goes through the id rather than the raw principal name, so under an active assume this
    // returns the assumed user's name, unlike getRealUserName.
    ID<POType.User> id = getCurrentUserId(up);
    String name = UserCore.getUsername(ID.getBigDecimal(id));
    if (logger.isDebugEnabled()) logger.debug("getCurrentUserName() id=" + id + ", name=" + name);
    return name;
  }

  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getRealUserId()
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public ID<POType.User> getRealUserId() {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.getRealUserId()");
    String name = getCurrentUserName();
    // The "real" lookup asks the organization module for the principal's own id, ignoring any
    // assume, so it can differ from getCurrentUserId(up).
    ID<POType.User> id = UserOrgModule.getInstance().getRealIdFromPrincipalName(name);
    if (logger.isDebugEnabled()) logger.debug("getRealUserId() name=" + name + ", id=" + id);
    return id;
  }

  /**
   * @see com.alvilin.client.delegate.SecurityDelegate#getRealUserName()
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public String getRealUserName() {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.getRealUserName()");
    // Same value as the private getCurrentUserName(): the security context's principal, never
    // remapped by an assume.
    String name = getCurrentUserName();
    if (logger.isDebugEnabled()) logger.debug("getRealUserName() name=" + name);
    return name;
  }


  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<String> initializeNewLogin(UserPreference up) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityCore.initializeNewLogin(" + up + ")");
    // The login lock is keyed by the real principal name, taken before the preference is resolved.
    String newLogin = getCurrentUserName();

    // create a lock row for the new login
    DBLockHelper.createLock(newLogin, "user login lock");

    // The finally blocks are nested so the assume lock is removed before the login lock, in
    // reverse order of creation, and both are removed even if the membership update throws.
    try {
      // if we are assuming someone else's identity, create a lock for the assume name
      // as well so that no one will try to execute actions on behalf of the assumed user
      // while this call is processing
      String assumeName = null;
      // An assume name is only locked when the preference exists and carries one; otherwise only
      // the login lock is held.
      if (up != null && up.getAssumeName() != null) {
        assumeName = up.getAssumeName();
      }
      if (assumeName != null) {
        // create a lock row for the assumed user
        DBLockHelper.createLock(assumeName, "user login lock");
      }

      try {
        // realize the user name, if there is an assume operation in effect
        String principalName = getCurrentUserName(up);

        // initialize the group memberships
        ID<POType.User> userId = getCurrentUserId(up);

        // The returned list holds every role name the organization module reported, not just the
        // groups that were stored.
        return updateGroupMembership(userId, principalName);
      } finally {
        // delete the assume lock
        if (assumeName != null) DBLockHelper.delete(assumeName);
      }
    } finally {
      // done. delete the login lock
      DBLockHelper.delete(newLogin);
    }
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<String> updateGroupMembership(String userName) throws AlraNoException {
    // Passes a null preference, so the id is resolved for the named principal without any assume
    // mapping.
    ID<POType.User> userId = UserOrgModule.getInstance().getIdFromPrincipalName(userName, null);

    return updateGroupMembership(userId, userName);
  }

  /**
   * Replaces the stored direct memberships of userId with the groups reported for principalName
   * and returns all reported role names. Example: memberships [("A", true), ("B", false), ("A",
   * true)] store group A once, log a duplicate warning, and return ["A", "B", "A"].
   */
  private List<String> updateGroupMembership(ID<POType.User> userId, String principalName)
    throws AlraNoException
  {
    // The Organization module implementation provides the user's directly
    // and indirectly (i.e., implicit) group memberships.
    List<Pair<String, Boolean>> memberships = UserOrgModule.getInstance().getUserMemberOf(principalName);

    // build up a list of group ids which the user is a member of
    Set<ID<POType.UserGroup>> groups = CollectionsFactory.newHashSet(CollectionsFactory.hashMapRequiredCapacity(memberships.size()));
    // Each pair holds the role name first and, second, whether the membership is direct.
    for (Pair<String, Boolean> membership : memberships) {
      String roleName = membership.getFirst();
      boolean directMember = membership.getSecond();

      if (logger.isDebugEnabled()) logger.debug("Found role membership to " + roleName);

      // don't just lookup the role - create it
      UserGroup grp = GroupCore.getOrCreateGroup(roleName);

      // Groups are created for indirect memberships too, since getOrCreateGroup runs before the
      // direct check; only direct ones are added to the set.
      if (grp != null) {
        if (directMember) {
          // The set is sized from the membership count; a second direct entry for the same group
          // id is not added again and only logs a warning.
          if (!groups.add(grp.getGroupId())) {
            logger.warn("Skipping duplicate group with id "
              + grp.getGroupId() + " group is " + grp.getName()
              + " " + grp.getDescription()
              + " for user " + principalName);
          }
        }
      }
      else {
        // Reached only when getOrCreateGroup returns null; the role name still appears in the
        // returned list.
        logger.warn("User " + principalName + " is a member of '" + roleName + "', but this role does not exist. Ignoring.");
      }
    }

    // fill in the new members
    GroupCore.setUserGroupMembership(userId, groups);

    if (logger.isInfoEnabled())
      logger.info("Initializing session DONE for " + principalName);

    // Maps each pair to its role name, keeping order and duplicates, and ignoring whether the
    // membership was direct or whether its group could be created.
    return CollectionsFactory.transformCollection(memberships, new UnaryFunction<Pair<String,Boolean>, String, RuntimeException>()
    {
      @Override
      public String execute(Pair<String, Boolean> membership) throws RuntimeException {
        return membership.getFirst();
      }
    });
  }


  /**
   * Returns all Alrano users.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserInfo> listAllUsers() throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.listAllUsers()");
    return UserCore.getAllUsers();
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void syncUsers(List<String> users) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.syncUsers() users=" + users);

    // A null list means synchronize every user the organization module knows; an empty list
    // creates nothing but still resets the cache.
    if (users == null) users = UserOrgModule.getInstance().getAllUsers();

    for (String userName : users) {
      // Called only for its side effect of creating a local user record when one is missing; the
      // result is discarded.
      UserCore.getOrCreateUserInfoObject(userName);
    }

    // Cleared after all creations so later lookups see the new records.
    UserCore.resetCache();
  }


  /**
   * Returns all Alrano users whose usernames match the given filter.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserInfo> listUsersWithFilter(String filter) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.listUsersWithFilter(" + filter + ")");
    // Names come from the organization module; local records are then created for any name not yet
    // stored, so listing can insert users.
    List<String> userNames = listUserNamesWithFilter(filter);
    List<UserInfo> users = getOrCreateUsersByNames(userNames);
    if (logger.isDebugEnabled())
      logger.debug("Returning " + users.size() + " items from listUsersWithFilter");
    return users;
  }

  /**
   * Returns all Alrano user names that match the given filter.
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<String> listUserNamesWithFilter(String filter) {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.listUserNamesWithFilter(" + filter + ")");
    if (logger.isDebugEnabled()) logger.debug("listUserNamesWithFilter() filter=" + filter);

    // The filter is dereferenced directly, so callers must pass a non-null value. Without '*' or
    // '%' it becomes a prefix search: "smi" turns into "smi*", while "smi%" or "*son" is passed on
    // unchanged.
    if (filter.indexOf('*') == -1 && filter.indexOf('%') == -1) {
      // append a wildcard character
      filter += '*';
    }

    List<String> users = UserOrgModule.getInstance().getUsersWithFilter(filter);

    if (logger.isDebugEnabled())
      logger.debug("Returning " + users.size() + " items from listUserNamesWithFilter");

    return users;
  }


  /**
   * Returns the group with the given name, creating it if needed.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public UserGroup getGroupByName(String name) throws AlraNoException {
    // Rejects null before GroupCore is asked; a name that does not exist yet yields a newly
    // created group.
    if (name == null) throw new IllegalArgumentException("The 'name' argument cannot be null");
    return GroupCore.getOrCreateGroup(name);
  }

  /**
   * Returns a group for the given id.
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public UserGroup getGroup(ID<POType.UserGroup> id) throws AlraNoException {
    if (id == null) throw new IllegalArgumentException("The 'id' argument cannot be null");
    return GroupCore.getGroup(id);
  }


  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserInfo> getUsersByIds(List<ID<POType.User>> ids) throws AlraNoException {
    // Ids go through the mixed lookup below; any id that matches no user is logged and left out,
    // so the result can be shorter than the input.
    return getOrCreateUsersByIdsOrNames(ids);
  }


  /**
   * Returns all the {@link UserInfo} for the given ids or names, ignoring any which was not found.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserInfo> getOrCreateUsersByIdsOrNames(List names) throws AlraNoException {
    // Accepts a raw list of mixed element types. Strings may create a local user, while BigDecimal
    // and ID values only look up an existing one.
    List<UserInfo> userInfos = CollectionsFactory.newArrayList();
    for (Object idOrName : names) {
      UserInfo ui = null;
      if (idOrName instanceof String){
        ui = UserCore.getOrCreateUserInfoObject((String)idOrName);
      }else if(idOrName instanceof BigDecimal){
        ui = UserCore.getUserInfoObject((BigDecimal)idOrName);
      }else if (idOrName instanceof ID){
        // The raw ID is cast to a user ID before its numeric value is read for the lookup.
        ID<POType.User> userId =  POType.User.cast((ID)idOrName);
        ui = UserCore.getUserInfoObject(ID.getBigDecimal(userId));
      }else{
        // An unrecognized type, including a null element, leaves ui null, so such an element also
        // produces the "Cannot find" error below and is skipped.
        logger.error("Unrecognized user ID type: " + idOrName);
      }

      if (ui != null) {
        userInfos.add(ui);
      } else {
        logger.error("Cannot find user with user ID: " + idOrName);
      }
    }
    return userInfos;
  }

  /**
   * Returns the user info for the given name. If the user name is not found locally,
   * a record will be created.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public UserInfo getUserByName(String name) throws AlraNoException {
    // Creates the local record when the name is not found, so this never signals "not found" by
    // itself.
    return UserCore.getOrCreateUserInfoObject(name);
  }

  /**
   * Returns all groups which the current user is a member of.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserGroup> listCurrentUserGroupMemberships(UserPreference userPreference) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.listUserGroups(" + userPreference + ")");
    // Uses the preference-resolved id, so under an assume the assumed user's memberships are
    // listed.
    return GroupCore.getUserGroupMemberships(getCurrentUserId(userPreference));
  }

    /**
   * Returns all the Security groups which the current user is a member of.
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserGroup> listCurrentUserSecurityGroupMemberships(UserPreference userPreference) throws AlraNoException {
    if (logger.isDebugEnabled()) {logger.debug("SecurityBean.listUserGroups("+userPreference+")");}
    // Same identity resolution as the method above, narrowed by GroupCore to security groups.
    return GroupCore.getUserSecurityGroupMemberships(getCurrentUserId(userPreference));
  }

  /**
   * Returns information about the given user.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public UserInfo getUserInformation(ID<POType.User> userId, UserPreference up) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityBean.getUserInformation(" + userId + ", " + up + ")");

    // A null userId falls back to the current user, with any assume in the preference applied.
    if (userId == null) {
      userId = getCurrentUserId(up);
      if (logger.isDebugEnabled()) logger.debug("userId = " + userId);
    }

    return UserCore.getUserInfoObject(userId);
  }

  /**
   * Returns a list of all groups which have names matching the given filter,
   * sorted by group name.
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserGroup> listGroupsWithFilter(String filter) throws AlraNoException {
    if (logger.isDebugEnabled()) logger.debug("SecurityCore.listGroupNamesWithFilter(" + filter + ")");

    // Restricts the query to group types 0 and 3, passed as a list-valued parameter to the DAO.
    Map<String, Object> params = Collections.singletonMap("GROUP_TYPE", (Object) Arrays.asList(0, 3));
    // The listed group is always excluded, whether or not a filter is given.
    String additionalWhere = "GROUP_NAME NOT IN ('TWSecurityProviderUsers')";
    if (filter != null) {
      // The match is a case-insensitive prefix. Example: filter "Adm" adds AND LOWER(GROUP_NAME)
      // LIKE 'adm%' after QueryUtil.literal quotes the lowered value. A null filter returns every
      // group of those types except the excluded one.
      additionalWhere += " AND LOWER(GROUP_NAME) LIKE " + QueryUtil.literal(filter.toLowerCase()+"%");
    }
    List<String> sort = Arrays.asList("GROUP_NAME");
    UserGroupDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER_GROUP);
    // The extra clause is passed as raw SQL next to the parameter map, and results are ordered by
    // GROUP_NAME.
    List<UserGroup> list = dao.findOrdered(params, sort, new String [] {additionalWhere});

    if (logger.isDebugEnabled()) {
      logger.debug("Returning " + list.size() + " items from listGroupNamesWithFilter");
    }

    return list;
  }


  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserGroup> listAllGroups() throws AlraNoException {
    return GroupCore.getAllGroups();
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserGroup> listGroups(Filter filter) throws AlraNoException {
    return GroupCore.getGroups(filter);
  }


  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public Map<String, String> getUserAttributes(ID<POType.User> userId) {
    Map<String, String> attributes = CollectionsFactory.newHashMap();
    try {
      Map<ID<POType.UserAttributeDefinition>, UserAttributeDefinition> idToDef = new HashMap<ID<POType.UserAttributeDefinition>, UserAttributeDefinition>();
      // Definitions are fetched through a new delegate instance and indexed by id, so each
      // attribute below can find its definition in one map lookup.
      List<UserAttributeDefinition> definitions = SecurityDelegateFactory.getInstance().newInstance().listUserAttributeDefinitions();
      for (UserAttributeDefinition definition : definitions)
        idToDef.put(definition.getId(), definition);

      // Attributes are stored in the organization module under the user name, so the id is first
      // turned into a UserInfo.
      UserInfo userInfo = UserCore.getUserInfoObject(userId);
      Collection<UserAttribute> attrs = UserOrgModule.getInstance().getUserAttributes(userInfo.getUsername());
      for (UserAttribute attr : attrs) {
        // A definition id missing from the map leaves attrDef null. The exception from getName
        // then ends the loop, and the catch below returns whatever was collected so far.
        UserAttributeDefinition attrDef = idToDef.get(attr.getUserAttrDefId());
        String attrName = attrDef.getName();
        // A value id means the attribute uses one of the definition's listed values, and that
        // value's text is stored. If the id matches no listed value, the attribute is left out;
        // otherwise the free-text value is used.
        if (attr.getUserAttrDefValueId() != null) {
          UserAttributeDefValue uadv = attrDef.findValueById(attr.getUserAttrDefValueId());
          if (uadv != null)
            attributes.put(attrName, uadv.getValue());
        }
        else
          attributes.put(attrName, attr.getAttrValue());
      }
    }
    catch (Exception e) {
      // Every failure is logged and the possibly partial map is returned, so callers cannot tell a
      // missing attribute from a failed read.
      logger.error(e);
      // swallow
    }

    if (logger.isDebugEnabled()) logger.debug("getUserAttributes() attributes=" + attributes);

    return attributes;
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void setUserAttributes(ID<POType.User> userId, Map<String, String> attributes) throws AlraNoException {
    // Errors are logged and passed on to the caller, so a failed write is not reported as saved.
    try {
      UserInfo userInfo = UserCore.getUserInfoObject(userId);
      // Each entry is written with its own organization-module call under the attribute name given
      // as the key; a failure stops the loop at that entry.
      for (Map.Entry<String, String> entry : attributes.entrySet())
        UserOrgModule.getInstance().setUserAttribute(userInfo.getUsername(), entry.getKey(),
                                                     entry.getValue());
    }
    catch (Exception e) {
      logger.error(e);
      // Checked AlraNoException passes through unchanged; any other exception, runtime ones
      // included, is wrapped in a new RuntimeException.
      if (e instanceof AlraNoException) throw (AlraNoException) e;
      throw new RuntimeException(e);
    }

    if (logger.isDebugEnabled()) logger.debug("setUserAttributes() attributes=" + attributes);
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<AssumeUserInfo> listAssumeUsers(UserPreference up) throws AlraNoException {

    // Rows found by findByUser name the current user as the one allowed to assume, so the list
    // holds the users the current user may act as.
    ID<POType.User> userId = getCurrentUserId(up);

    // The preference's time zone is read here when debug is on and for every dated entry below, so
    // this method expects a non-null preference.
    if (logger.isDebugEnabled()) {
      logger.debug("listAssumeUsers(...) userId=" + userId
        + ", timeZone=" + up.getTimeZone());
    }

    List<AssumeUserInfo> assumeList = CollectionsFactory.newArrayList();

    try {
      List<UserAssume> assumeUsers = UserAssumeFactory.getInstance().findByUser(userId);
      // One reference time for the whole loop. Calendar after and before compare instants, so
      // every entry is judged against the same moment.
      Calendar now = Calendar.getInstance();
      for (UserAssume assume : assumeUsers) {
        try {

          AssumeUserInfo assumeUser = new AssumeUserInfo();

          UserInfo ui = UserCore.getUserInfoObject(assume.getAssumedUserId());
          // A start in the future skips the entry, so grants that are not active yet are hidden.
          if (assume.getStartDatetime() != null) {
            Calendar cal = UtilityAllCore.toCalendar(assume.getStartDatetime(), up.getTimeZone());
            if (cal.after(now))
              continue;
            assumeUser.setFromDate(cal.getTime());
          }
          // An end in the past skips the entry. A null bound leaves that side open, and only the
          // bounds that are present are copied to the result.
          if (assume.getEndDatetime() != null) {
            Calendar cal = UtilityAllCore.toCalendar(assume.getEndDatetime(), up.getTimeZone());
            if (cal.before(now))
              continue;
            assumeUser.setToDate(cal.getTime());
          }
          // Grants pointing to users the organization module no longer knows are dropped without a
          // warning.
          if (!UserOrgModule.getInstance().userExists(ui.getUsername())) {
            continue;
          }

          assumeUser.setUsername(ui.getUsername());
          assumeUser.setFullname(ui.getFullname());
          assumeUser.setUserId(assume.getAssumedUserId());
          assumeList.add(assumeUser);
        } catch (Exception e) {
          logger.warn("listAssumeUsers warning. Error getting info on UID=" +
            assume.getAssumedUserId() + "." +
            "Might be a deleted user. Skipping! (" + e.getMessage() + ")");
        }
      }
    } catch (AlraNoException me) {
      // A failure of the grant query itself is logged and an empty list is returned instead of an
      // exception.
      logger.error("listAssumeUsers(...) Error retrieving assume user list: " + me);
    }

    return assumeList;

  }

  /**
   * Returns the users to whom the current user has granted access.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<AssumeUserInfo> listGrantAccessUsers(UserPreference up) throws AlraNoException {
    ID<POType.User> userId = getCurrentUserId(up);

    if (logger.isDebugEnabled()){
      logger.debug("listGrantAccessUsers(...) userId=" + userId + ", timeZone=" + up.getTimeZone());
    }

    List<AssumeUserInfo> assumeList = CollectionsFactory.newArrayList();
    try{
      // The reverse direction of listAssumeUsers: rows where the current user is the one being
      // assumed, so each result names a user who may act as the current user.
      List<UserAssume> userAssumed = UserAssumeFactory.getInstance().findByAssumedUser(userId);
      for (UserAssume assume : userAssumed) {

        AssumeUserInfo assumeUser = new AssumeUserInfo();
        // Unlike listAssumeUsers, no date window is checked here, so expired and future grants are
        // all listed.
        try{

          UserInfo ui = UserCore.getUserInfoObject(assume.getUserId());
          assumeUser.setUsername(ui.getUsername());
          assumeUser.setFullname(ui.getFullname());
          assumeUser.setUserId(assume.getUserId());

          if (assume.getStartDatetime() != null) {
            Calendar cal = UtilityAllCore.toCalendar(assume.getStartDatetime(), up.getTimeZone());
            assumeUser.setFromDate(cal.getTime());
          }
          if (assume.getEndDatetime() != null) {
            Calendar cal = UtilityAllCore.toCalendar(assume.getEndDatetime(), up.getTimeZone());
            assumeUser.setToDate(cal.getTime());
          }
          assumeList.add(assumeUser);
        }catch (Exception e) {
          logger.warn("listGrantAccessUsers warning. Error getting info on UID=" +
            assume.getAssumedUserId() + "." +
            "Might be a deleted user. Skipping! (" + e.getMessage() + ")");
        }
      }
    } catch (AlraNoException me){
      logger.error("listGrantAccessUsers(...) Error retrieving grant access user list: " + me);
    }

    if (logger.isDebugEnabled()){
      logger.debug("listGrantAccessUsers(...) found " + assumeList.size() + " users");
    }
    return assumeList;
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void addAssumeUser(String assumeId, Date fromDate, Date toDate, UserPreference up) throws AlraNoException{

    if (logger.isDebugEnabled())
      logger.debug("addAssumeUser(...) assumeId=" + assumeId +
            ", fromDate=" + fromDate + ", toDate=" + toDate + ")");
    Timestamp tsFrom = null;
    Timestamp tsTo = null;

    // An end before the start is rejected. A missing bound leaves that side open.
    if (toDate != null && fromDate != null && toDate.before(fromDate)) {
      throw new AlraNoException("server.core.security.Startdate_before_Enddate");
    }

    // assumeId is the user receiving the grant, and the current user is the one being assumed; a
    // non-numeric assumeId fails in the BigDecimal constructor.
    ID<POType.User> userId = ID.get(POType.User, new BigDecimal(assumeId));
    ID<POType.User> assumedUserId = getCurrentUserId(up);

    UserAssumeFactory userAssumeFactory = UserAssumeFactory.getInstance();

    // At most one grant per pair is kept: an existing row is updated in place, otherwise a new one
    // is created.
    UserAssume user = userAssumeFactory.findByUserAndAssumedUser(userId, assumedUserId);
    // One Calendar is reused for both bounds; each bound is converted right after setTime, so the
    // second setTime does not affect the first timestamp.
    Calendar cal = Calendar.getInstance();
    if (fromDate != null) {
      cal.setTime(fromDate);
      tsFrom = UtilityAllCore.toTimestamp(cal);
    }
    if (toDate != null) {
      cal.setTime(toDate);
      tsTo = UtilityAllCore.toTimestamp(cal);
    }
    if (user != null) {
      // Both bounds are overwritten, so passing null clears a bound that an earlier grant had set.
      user.setStartDatetime(tsFrom);
      user.setEndDatetime(tsTo);
    } else {
      user = userAssumeFactory.create();
      user.setUserId(userId);
      user.setAssumedUserId(assumedUserId);
      user.setStartDatetime(tsFrom);
      user.setEndDatetime(tsTo);
    }
    userAssumeFactory.save(user);
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void deleteAssumeUser(String deleteId, UserPreference up) {
    try {
      // Removes the grant that lets deleteId assume the current user, the same pairing
      // addAssumeUser creates.
      UserAssumeFactory.getInstance().removeByUserAndAssumedUser(ID.get(POType.User, new BigDecimal(deleteId)), getCurrentUserId(up));
    } catch (AlraNoException e) {
      // The signature declares no checked exception, so AlraNoException is wrapped in a
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void assumeUser(String assumeUserName, UserPreference up) throws AlraNoException {
    // The real principal is used so that assuming works the same whether or not another assume is
    // already active.
    String principalName = getRealUserName();
    if (logger.isDebugEnabled()) logger.debug("assumeUser() principalName=" + principalName + ", assumeName=" + assumeUserName);

    // The name comparison is exact and case-sensitive, so only an identical name counts as
    // assuming oneself.
    if (!principalName.equals(assumeUserName)) {
      UserOrgModule.getInstance().assumeUser(principalName, assumeUserName, up);
    } else {
      // Assuming oneself is treated like an unassume.
      if (logger.isDebugEnabled()) logger.debug("assumeUser() You are attempting to assume yourself. Unassuming...");
      unassumeUser(up);
    }
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public void unassumeUser(UserPreference up) throws AlraNoException {
    String principalName = getRealUserName();
    if (logger.isDebugEnabled()) logger.debug("assumeUser() principalName=" + principalName);

    // Keyed by the real principal, so the assume can be ended while it is in effect.
    UserOrgModule.getInstance().unassumeUser(principalName, up);
  }




  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserInfo> listUserDescendantsByGroup(ID<POType.UserGroup> groupId) {
    // The id list is read outside the try, so a failure there propagates; only failures while
    // loading users are caught.
    List<BigDecimal> userIds = GroupCore.getGroupMemberIds(groupId);
    List<UserInfo> members = CollectionsFactory.newArrayList();

    try {
      for (BigDecimal userId : userIds) {
        // Ids with no user record give null and are left out; an exception ends the loop and
        // returns the users gathered so far.
        UserInfo user = UserCore.getUserInfoObject(userId);
        if (user != null)
          members.add(user);
      }
    }
    catch (Exception e) {
      logger.error("Exception getting list of groups (" + e + ")", e);
    }

    return members;
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean isAdminUser(ID<POType.User> user) throws AlraNoException{
    // A null user falls back to the security context's own id, ignoring any assume.
    user = user == null ? getCurrentUserId() : user;
    // Admin status is decided by membership in the group with this fixed name, checked by numeric
    // id against the group's member ids.
    ID<POType.UserGroup> groupId = UserGroupFactory.getInstance().findByName("tw_admins").getGroupId();
    List<BigDecimal> userIds = GroupCore.getGroupMemberIds(groupId);
    return userIds.contains(ID.getBigDecimal(user));
  }

  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserInfo> listUserChildrenByGroup(ID<POType.UserGroup> groupId) {
    // Only direct user members of the group are used here, unlike listUserDescendantsByGroup;
    // failures while loading users are handled the same way.
    List<BigDecimal> userIds = GroupCore.getDirectUserGroupMemberIds(groupId);
    List<UserInfo> members = CollectionsFactory.newArrayList();

    try {
      for (BigDecimal childUserId : userIds) {
        UserInfo user = UserCore.getUserInfoObject(childUserId);
        if (user != null)
          members.add(user);
      }
    }
    catch (Exception e) {
      logger.error("Exception getting list of groups (" + e + ")", e);
    }

    return members;
  }

  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserGroup> listGroupChildrenByGroup(ID<POType.UserGroup> groupId)
      throws AlraNoException {
    // Direct group members only; ids with no group are skipped, and exceptions are not caught
    // here.
    List<BigDecimal> groupIds = GroupCore.getDirectGroupGroupMemberIds(groupId);
    List<UserGroup> members = CollectionsFactory.newArrayList();

      for (BigDecimal id : groupIds) {
        UserGroup userGroup = GroupCore.getGroup(id);
        if (userGroup != null)
          members.add(userGroup);
      }
    return members;
  }

  /**
   * Returns all the {@link UserInfo} for the given names, ignoring any which was not found.
   */
  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public List<UserInfo> getOrCreateUsersByNames(List<String> names) throws AlraNoException {
    // Takes the String branch of the mixed lookup, so missing users are created rather than
    // skipped.
    return getOrCreateUsersByIdsOrNames(names);
  }

  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public boolean isMemberOf(ID<POType.User> user, ID<POType.UserGroup> group) throws AlraNoException {
    // Membership is checked live against the organization module's role names instead of stored
    // group rows, and both direct and indirect memberships count.
    User user2 = UserFactory.getInstance().findByPrimaryKey(user);
    UserGroup userGroup = getGroup(group);
    List<Pair<String, Boolean>> membershipStrings = UserOrgModule.getInstance().getUserMemberOf(user2.getUserName());
    for (Pair<String, Boolean> membership : membershipStrings) {
      // Compares the role name with getGroupName exactly, including case.
      if (membership.getFirst().equals(userGroup.getGroupName()))
        return true;
    }
    return false;
  }

  @Override
  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean isCurrentUserMemberOfGroup(UserPreference up, String group) throws AlraNoException {
    ID<POType.User> user = getCurrentUserId(up);
    // Resolving the group by name creates it when missing, so this check can insert a group.
    UserGroup grp = getGroupByName(group);
    return isMemberOf(user, grp.getGroupId());
  }

  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserGroup> listGroupDescendantsByGroup(ID<POType.UserGroup> containerGroup) throws AlraNoException {
    GroupGroupMemberDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_GROUP_GROUP_MEMBER);
    // The DAO returns every descendant group id; ids that resolve to no group are skipped.
    List<ID<POType.UserGroup>> groupIds = dao.getAllDescendant(containerGroup);
    List<UserGroup> members = CollectionsFactory.newArrayList();

      for (ID<POType.UserGroup> id : groupIds) {
        UserGroup userGroup = GroupCore.getGroup(id);
        if (userGroup != null)
          members.add(userGroup);
      }
    return members;
  }

  /** {@inheritDoc}  */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserGroup> listGroupAncestorsByGroup(final ID<POType.UserGroup> groupId) throws AlraNoException {
    List<ID<POType.UserGroup>> ancestorIds = GroupCore.getAllContainerRoles(groupId);
    List<UserGroup> ancestors = new ArrayList<UserGroup>();
    // Each ancestor id's result is added as returned, so unlike the descendant lists a null group
    // is not filtered out.
    for (ID<POType.UserGroup> ancestorId : ancestorIds) {
      ancestors.add(GroupCore.getGroup(ancestorId));
    }
    return ancestors;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<UserAttributeDefinition> listUserAttributeDefinitions() throws AlraNoException {
    SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    // Each row is loaded in the versioning context of its own snapshot, so one definition object
    // is built per table row.
    return jdbc.query("select user_attribute_id, snapshot_id from lsw_rt_user_attribute_def",
                      new ParameterizedRowMapper<UserAttributeDefinition>() {
                        @Override
                        public UserAttributeDefinition mapRow(ResultSet resultset, int i) throws SQLException {
                          ID<POType.UserAttributeDefinition> userAttrDefId = ID.get(POType.UserAttributeDefinition, resultset.getString(1));
                          ID<POType.Snapshot> snapshotId = ID.get(POType.Snapshot, resultset.getString(2));

                          VersioningContext context = VersioningContext.forSnapshot(snapshotId);
                          try {
                            // mapRow may only throw SQLException, so the checked AlraNoException
                            // is converted into AlraNoRuntimeException, which ends the query.
                            return UserAttributeDefinitionFactory.getInstance().findByPrimaryKey(context, userAttrDefId);
                          }
                          catch (AlraNoException ex) {
                            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
                          }
                        }
                      });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public UserAttributeDefinition getUserAttributeDefinition(ID<POType.UserAttributeDefinition> userAttrDefId) throws AlraNoException {
    SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    // An id may appear in more than one snapshot. The query has no ORDER BY, so which row comes
    // first is left to the database.
    List<ID<POType.Snapshot>> snapshotIds = jdbc.query("select snapshot_id from lsw_rt_user_attribute_def where user_attribute_id=?",
                                                new ParameterizedRowMapper<ID<POType.Snapshot>>() {
                                                  @Override
                                                  public ID<POType.Snapshot> mapRow(ResultSet resultset, int i) throws SQLException {
                                                    return ID.get(POType.Snapshot, resultset.getString(1));
                                                  }
                                                }, ID.getDBValue(userAttrDefId));
    // The first snapshot found supplies the versioning context; no matching row returns null.
    if (!snapshotIds.isEmpty()) {
      VersioningContext context = VersioningContext.forSnapshot(snapshotIds.get(0));
      return UserAttributeDefinitionFactory.getInstance().findByPrimaryKey(context, userAttrDefId);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  @TransactionType(propagation = Propagation.SUPPORTS)
  public UserAttributeDefinition getUserAttributeDefinitionByName(String name) throws AlraNoException {
    SimpleJdbcTemplate jdbc = Registry.getInstance().getObject(PsRegistryConstants.JDBC_TEMPLATE);
    List<Pair<ID<POType.UserAttributeDefinition>, ID<POType.Snapshot>>> ids =
        jdbc.query("select user_attribute_id, snapshot_id from lsw_rt_user_attribute_def where name=? order by last_modified desc",
                   new ParameterizedRowMapper<Pair<ID<POType.UserAttributeDefinition>, ID<POType.Snapshot>>>() {
                     @Override
                     public Pair<ID<POType.UserAttributeDefinition>, ID<POType.Snapshot>> mapRow(ResultSet resultset, int i) throws SQLException {
                       return Pair.create(ID.get(POType.UserAttributeDefinition, resultset.getString(1)),
                                          ID.get(POType.Snapshot, resultset.getString(2)));
                     }
                   }, name);
    // An empty result returns null; otherwise the newest row supplies both the definition id and
    // the snapshot used to load it.
    if (!ids.isEmpty()) {
      VersioningContext context = VersioningContext.forSnapshot(ids.get(0).getSecond());
      return UserAttributeDefinitionFactory.getInstance().findByPrimaryKey(context, ids.get(0).getFirst());
    }
    return null;
  }
}
