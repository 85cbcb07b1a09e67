/*
 * Implements the provider user operations that SecurityProviderBean exposes. Saves, deletes and
 * single lookups go through the ProviderUserFactory singleton. The filtered listing builds a SQL
 * condition string and queries the provider user DAO from the Registry. Write methods request
 * REQUIRED transaction propagation, reads request SUPPORTS.
 */
package com.alvilin.server.ejb.security;

import com.gartaro.langutil.collections.CollectionsFactory;
import com.alvilin.client.delegate.SecurityProviderDelegate;
import com.alvilin.client.persistence.ProviderUser;
import com.alvilin.client.persistence.ProviderUserFactory;
import com.alvilin.client.persistence.common.AbstractPO;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.ProviderUserDAO;
import com.alvilin.utility.ThunderdomeMarker;
import com.alvilin.utility.db.QueryUtil;
import com.alvilin.utility.spring.TransactionType;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;

/**
 * Links this core to the session bean class that wraps it.
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.security.SecurityProviderBean")
public class SecurityProviderCore implements SecurityProviderDelegate
{
  private static final Logger logger = Logger.getLogger(SecurityProviderCore.class);

  /**
   * @see com.alvilin.client.delegate.SecurityProviderDelegate#saveProviderUser(ProviderUser)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public ProviderUser saveProviderUser(ProviderUser user) throws AlraNoException
  {
    // Saved under REQUIRED propagation, joining the caller's transaction or starting one; the same
    // instance that was passed in is returned, not a reloaded copy.
    ProviderUserFactory.getInstance().save(user);
    return user;
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityProviderDelegate#deleteProviderUser(ID)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void deleteProviderUser(ID<POType.ProviderUser> userId) throws AlraNoException
  {
    ProviderUserFactory.getInstance().remove(userId);
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityProviderDelegate#getProviderUser(ID)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public ProviderUser getProviderUser(ID<POType.ProviderUser> userId) throws AlraNoException
  {
    // SUPPORTS runs inside a transaction when one exists and without one otherwise, which is
    // enough for a read.
    return ProviderUserFactory.getInstance().findByPrimaryKey(userId);
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityProviderDelegate#getProviderUserByName(String)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public ProviderUser getProviderUserByName(String userName) throws AlraNoException
  {
    return ProviderUserFactory.getInstance().findByName(userName);
  }
  
  /**
   * @see com.alvilin.client.delegate.SecurityProviderDelegate#listProviderUsersWithFilter(java.lang.String)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<ProviderUser> listProviderUsersWithFilter(String filter)
  {
    // Starts as an empty list, so if the query fails below the caller receives an empty list
    // rather than null.
    List<ProviderUser> users = CollectionsFactory.newArrayList();
    if (logger.isDebugEnabled())
    {
      logger.debug("listProviderUsersWithFilter() filter=" + filter);
    }
    try
    {
      // Example: filter "Ab" yields " LOWER(USER_NAME) LIKE " plus the literal for "ab%" plus "
      // ORDER BY LOWER(USER_NAME) ASC", a case-insensitive prefix match; a null filter leaves only
      // the ORDER BY part, listing every user.
      String where = "";
      if (filter != null)
      {
        where += " LOWER(USER_NAME) LIKE "
          + QueryUtil.literal(filter.toLowerCase() + "%");
      }
      where += " ORDER BY LOWER(USER_NAME) ASC";
      ThunderdomeMarker.todo("THU-503");
      ProviderUserDAO userDao = Registry.getInstance().getObject(
        PsRegistryConstants.DAO_PROVIDER_USER);
      // The condition is passed as the single element of a string array with a null first
      // argument.
      users = userDao.find(null, new String[] {where});
    }
    catch (Exception e)
    {
      // Any exception is logged and swallowed, which is why this method declares no
      // AlraNoException; users then still holds the empty list.
      logger.error("Exception getting list of users (" + e + ")", e);
    }
    if (logger.isDebugEnabled())
    {
      logger.debug("Returning " + users.size()
        + " items from listProviderUsersWithFilter");
    }
    return users;
  }
}
