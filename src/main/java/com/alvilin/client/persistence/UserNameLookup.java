/*
 * Maps user IDs to user names through a FIFO cache that holds 1024 entries unless another capacity
 * is given. On a cache miss, serverLookup loads the user by primary key and returns its user name.
 * A missing user and a failed lookup both give null, and failures are logged as warnings.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.cache.FIFOCachedServerResultWithLookaside;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import org.apache.log4j.Logger;

public class UserNameLookup extends FIFOCachedServerResultWithLookaside<ID<POType.User>, String>
{
  private static final Logger logger = Logger.getLogger(UserNameLookup.class);
  
  public UserNameLookup()
  {
    this(1024);
  }
  
  public UserNameLookup(int capacity)
  {
    super("ContextTreeElements", capacity);
  }
  
  public String serverLookup(ID<POType.User> key)
  {
    try
    {
      User user = UserFactory.getInstance().findQuietlyByPrimaryKey(key);
      // A lookup that finds no user yields null rather than an error.
      return user == null ? null : user.getUserName();
    }
    catch (Exception ex)
    {
      // Any exception is logged with the key and swallowed, so callers only ever see null.
      logger.warn("Error looking up userId " + key, ex);
      return null;
    }
  }
  
  /**
   * No lookaside cache is used.
   */
  protected Lookaside<ID<POType.User>, String> getLookaside()
  {
    return null;
  }
}
