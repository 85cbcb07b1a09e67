package com.alvilin.server.core;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.InternalGroupsDelegateFactory;
import com.alvilin.client.persistence.User;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.component.common.workflow.ExecutionContextUtils;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.UserInfo;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.core.cache.UserInfoCache;
import com.alvilin.server.ejb.persistence.Filter;
import com.alvilin.server.ejb.persistence.FindByNameCaseInsensitiveFilter;
import com.alvilin.server.ejb.persistence.FindByNameFilter;
import com.alvilin.server.ejb.persistence.dao.UserDAO;
import com.alvilin.userorg.UserOrgModule;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.springframework.dao.DataIntegrityViolationException;

public final class UserCore {

  private static Category logCat = Logger.getLogger(UserCore.class.getName());

  private static final String ATTRIBUTE_FULL_NAME = "Full Name";
  private static final String ATTRIBUTE_LOCALE = "Locale";

  /**
   * Get the username given the userId
   */
  public static String getUsername(ID<POType.User> userId) {
    return getUsername(ID.getBigDecimal(userId));
  }

  /**
   * Get the username given the userId
   */
  public static String getUsername(BigDecimal userId) {
    final UserInfo info = getUserInfoObject(userId);
    if (info != null) {
      return info.getUsername();
    } else {
      return null;
    }
  }

  /**
   * Get the user's locale given the userId
   */
  public static Locale getUserLocale(BigDecimal uid) {

    final String sLocale = getUserInfo(uid, ATTRIBUTE_LOCALE);
    // The stored value holds language, country and variant, as Locale.toString() writes them.
    // Users with no Locale attribute, and unknown users, get English.
    return sLocale != null ? ExecutionContextUtils.parseLocale(sLocale) : Locale.ENGLISH;
  }


  /**
   * Get the name of the user which corresponds to the given id.
   * 
   * @param uid identifier for the user of interest
   * 
   * @return the "Full Name" attribute of the user with the given id, or null if the user is unknown
   */
  public static String getUserFullName(BigDecimal uid) {
    return getUserInfo(uid, ATTRIBUTE_FULL_NAME);
  }

  /**
   * Get user specific data from an UserInfo Object
   * 
   * @param uid identifier for the user of interest
   * @param data pre-defined string for user data
   * @return String The value of the user specific data
   */
  private static String getUserInfo(BigDecimal uid, String data) {
    final UserInfo info = getUserInfoObject(uid);
    if (info != null) {
      return (String) info.getUserData().get(data);
    } else {
      return null;
    }
  }

  public static UserInfo getUserInfoObject(BigDecimal uid) {
    return getUserInfoObject(ID.get(POType.User, uid));
  }

  /**
   * Retrieves the {@link com.alvilin.core.UserInfo} object associated with an ID.
   * This method uses a cache so the lookups should be effecient.
   *
   * @param userId id of the user
   *
   * @return UserInfo Information about a user.
   */
  public static UserInfo getUserInfoObject(ID<POType.User> userId) {
    // use the cache to get the UserInfo object
    if (userId != null && (ID.getBigDecimal(userId).longValue()) > 0) {
      // retrieve from cache
      return UserInfoCache.getInstance().getCacheData(userId);
    }
    return null;
  }

  /**
   * Retrieves a user's userID based on the username. If the user does not exist
   * but appears in the user database, one will be created. The ID returned is
   * the userID to be used for all future requests.
   *
   * @throws AlraNoException
   */
  public static BigDecimal getOrCreateUserId(String username) throws AlraNoException {
    UserInfo ui = getOrCreateUserInfoObject(username);
    return ui == null ? null : ID.getBigDecimal(ui.getUserId());
  }

  /**
   * Retrieves a user's UserInfo based on the username. If the user does not exist
   * but appears in the user database, one will be created.
   *
   * @throws AlraNoException
   */
  @SuppressWarnings("unchecked")
  public static UserInfo getOrCreateUserInfoObject(String userName) throws AlraNoException {

    // The cache is checked first. A database row is created only when the user is missing here, is
    // missing from the table, and exists in the user directory. Otherwise null is returned.
    UserInfo userInfo = UserInfoCache.getInstance().getCacheData(userName);

    if (userInfo == null) {
      final UserDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_USER);
      // Get all Users from the DB with this username. There should only be one.

      List<User> users = dao.findByFilter(TWConfiguration
          .getInstance()
          .getCommon()
          .isCaseInsensitiveSecurityCache() ? (Filter) new FindByNameCaseInsensitiveFilter(userName) :
          new FindByNameFilter(userName));

      // Only the first match is used if the filter returns several rows, for example with
      // case-insensitive matching.
      User user = users.isEmpty() ? null : users.get(0);
      // Create the user in the DB to create an id
      if (user == null && UserOrgModule.getInstance().userExists(userName)) {
        user = new User();
        user.setUserName(userName);
        try {
          // The save is made under the user with id 1.
          dao.save(ID.get(POType.User, BigDecimal.valueOf(1)), Collections.singleton(user), null);

          if (logCat.isInfoEnabled()) {
            logCat.info("Created new userId = " + user.getId() + " for " + userName);
          }

          // The generated id is read back through the cache so the returned UserInfo comes from
          // the same source as later lookups.
          UserInfo userCacheData = UserInfoCache.getInstance().getCacheData(user.getId());
          ID<POType.User> userId = userCacheData.getUserId();

          // also add this user to the tw_allusers group
          InternalGroupsDelegateFactory.getInstance().newInstance().addUserToInternalGroup(userId,
              GroupCore.getOrCreateGroup("tw_allusers").getGroupId());
          userInfo = userCacheData;
        } catch (DataIntegrityViolationException e) {
          // If this exception was caused by a duplicate name, the user already exists,
          // so look it up in the cache instead of failing.
          userInfo = UserInfoCache.getInstance().getCacheData(userName);
          if (userInfo == null) {
            throw AlraNoException.asAlraNoException(e);
          }
        }
      }
    }
    return userInfo;
  }

  /**
   * This method returns a UserInfo object based on the User object given
   * @param user user object
   * @return UserInfo 
   */
  public static UserInfo toUserInfo(User user) {
    if (user == null) {
      return null;
    }
    UserInfo userInfo = new UserInfo();
    // Any failure while reading the directory description yields null instead of a partial
    // UserInfo, and the failure is logged.
    try {
      String username = user.getUserName();
      userInfo.setUsername(username);
      userInfo.setUserId(user.getId());
      Map userData = new HashMap();
      userData.put(ATTRIBUTE_FULL_NAME, UserOrgModule.getInstance().getPrincipalDescription(username));
      userInfo.setUserData(userData);
    } catch (Exception e) {
      userInfo = null;
      logCat.error("Cannot create UserInfo object: " + e, e);
    }
    return userInfo;
  }

  /**
   * This method will reset the cache for the given user, both by id and by name.
   *
   * @param userId the id of the user
   * @param username the name of the user
   */
  public static void resetCache(ID<POType.User> userId, String username) {
    // reset the cache using userId (just in case this is used)
    UserInfoCache.getInstance().resetCache(userId);
    // reset the cache using username
    UserInfoCache.getInstance().resetCache(username);
  }

  public static void resetCache() {
    UserInfoCache.getInstance().resetCache();
  }

  /**
   * Gives information about each user from the configured user directory.
   *
   * @return a list containing the information about each user.
   *
   * @throws AlraNoException 
   */
  public static List<UserInfo> getAllUsers() throws AlraNoException {
    // Every listed user passes through getOrCreateUserInfoObject, which may insert database rows.
    // An entry is null when the user can no longer be resolved.
    final List<String> usernames = UserOrgModule.getInstance().getAllUsers();
    final List<UserInfo> output = CollectionsFactory.newArrayList(usernames.size());
    for (String username : usernames) {
      output.add(getOrCreateUserInfoObject(username));
    }
    return output;
  }

  /**
   * Provides information about each user from the configured user directory matching the given filter
   *
   * @param  filter the filter passed to the user directory
   *
   * @return The information about each matching user
   *
   * @throws AlraNoException 
   */
  public static List<UserInfo> getUsersByFilter(String filter) throws AlraNoException {
    final List<String> usernames = UserOrgModule.getInstance().getUsersWithFilter(filter);
    final List<UserInfo> output = CollectionsFactory.newArrayList(usernames.size());
    for (String username : usernames) {
      output.add(getOrCreateUserInfoObject(username));
    }
    return output;
  }


}
