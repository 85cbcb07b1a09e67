/*
 * Singleton factory for user-assume records, with queries by user id and assumed user id. Every
 * lookup and removal goes through the inherited delegate with VersioningContext.none() and a
 * FindByUsersFilter. The single-user queries pass null for the side that isn't given.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;

import java.util.List;

public class UserAssumeFactory extends AbstractUnversionedPOFactory<POType.UserAssume,UserAssume>
{
  public UserAssume create() {
    return new UserAssume();
  }

  protected POType.UserAssume getPOType() {
    return POType.UserAssume;
  }

  public UserAssume findByUserAndAssumedUser(ID<POType.User> userId, ID<POType.User> assumedUserId) throws AlraNoException
  {
    // The result of findSingleByFilter is cast to UserAssume.
    return (UserAssume) psDelegate.findSingleByFilter(VersioningContext.none(), POType.UserAssume,new FindByUsersFilter(userId,assumedUserId));
  }

  public List<UserAssume> findByUser(ID<POType.User> userId) throws AlraNoException
  {
    return psDelegate.findByFilter(VersioningContext.none(), POType.UserAssume,new FindByUsersFilter(userId,null));
  }

  public List<UserAssume> findByAssumedUser(ID<POType.User> assumedUserId) throws AlraNoException
  {
    return psDelegate.findByFilter(VersioningContext.none(), POType.UserAssume,new FindByUsersFilter(null,assumedUserId));
  }

  public static UserAssumeFactory getInstance()
  {
    return instance;
  }

  public void removeByUserAndAssumedUser(ID<POType.User> userId, ID<POType.User> assumedUserId) throws AlraNoException
  {
    // Uses the same filter as findByUserAndAssumedUser, so it targets the records that lookup
    // would match.
    psDelegate.removeByFilter(VersioningContext.none(), POType.UserAssume, new FindByUsersFilter(userId,assumedUserId));
  }

  /**
   * Created when the class initializes, so getInstance returns it from first use.
   */
  private static UserAssumeFactory instance=new UserAssumeFactory();
}
