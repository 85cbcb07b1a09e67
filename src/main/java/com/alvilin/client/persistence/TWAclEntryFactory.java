/*
 * Factory for access-control entries built on the unversioned persistent-object base. Callers use
 * the shared instance from getInstance, or a new one bound to a given delegate. Each of the three
 * finders passes an unversioned context and the entry type to psDelegate.findByFilter with its own
 * filter, and returns the matching entries as a list. Lookups by guid or name always throw,
 * because these entries have neither.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.delegate.PersistenceServicesDelegate;
import com.alvilin.client.persistence.common.AbstractUnversionedPOFactory;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.AlraNoException;
import com.alvilin.server.ejb.persistence.FindByObjectIdAndPrincipalIdFilter;
import com.alvilin.server.ejb.persistence.FindByObjectIdFilter;
import com.alvilin.server.ejb.persistence.FindByUserMembershipAndPOType;

import java.util.List;

public class TWAclEntryFactory extends AbstractUnversionedPOFactory<POType.TWAclEntry, TWAclEntry> {

  private static final TWAclEntryFactory instance = new TWAclEntryFactory();

  public TWAclEntryFactory() {
    super();
  }

  public TWAclEntryFactory(PersistenceServicesDelegate psDelegate) {
    super(psDelegate, false);
  }

  public static TWAclEntryFactory getInstance() {
    return instance;
  }

  protected POType.TWAclEntry getPOType() {
    return POType.TWAclEntry;
  }

  public TWAclEntry create() {
    return new TWAclEntry();
  }

  @SuppressWarnings({"unchecked"})
  public List<TWAclEntry> findByObjectId(ID objectId) throws AlraNoException {
    // VersioningContext.none() is used because entries are unversioned; the raw POType cast fits
    // the generic signature, which is why unchecked warnings are suppressed.
    return psDelegate.findByFilter(VersioningContext.none(),
      (POType) POType.TWAclEntry,
      new FindByObjectIdFilter(objectId)
    );
  }

  @SuppressWarnings({"unchecked"})
  public List<TWAclEntry> findByObjectIdAndPrincipalId(ID objectId, ID principalId) throws AlraNoException {
    // Narrows the search to entries for one object and one principal; setPrincipal keeps each
    // entry to a single user or group.
    return psDelegate.findByFilter(VersioningContext.none(),
      (POType) POType.TWAclEntry,
      new FindByObjectIdAndPrincipalIdFilter(objectId, principalId)
    );
  }

  @SuppressWarnings({"unchecked"})
  public List<TWAclEntry> findByUserMembershipAndPOType(ID<POType.User> userId, POType objectType) throws AlraNoException {
    // The filter selects entries by the user's membership and the given object type.
    return psDelegate.findByFilter(VersioningContext.none(),
      (POType) POType.TWAclEntry,
      new FindByUserMembershipAndPOType(userId, objectType)
    );
  }

  /**
   * This type of object does not have a GUID.  Calling this method will always
   * result in an UnsupportedOperationException
   */
  @Deprecated
  public TWAclEntry findByGuid(String guid) throws AlraNoException {
    throw new UnsupportedOperationException();
  }

  /**
   * This type of object does not have a name.  Calling this method will always
   * result in an UnsupportedOperationException
   */
  @Deprecated
  public TWAclEntry findByName(String name) throws AlraNoException {
    throw new UnsupportedOperationException();
  }

  @Deprecated
  public TWAclEntry findByName(String name, boolean useCache) throws AlraNoException {
    // This overload fails the same way, and its cache flag is ignored.
    throw new UnsupportedOperationException();
  }

}
