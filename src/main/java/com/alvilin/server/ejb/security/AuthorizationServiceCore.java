package com.alvilin.server.ejb.security;

import com.alvilin.client.delegate.AuthorizationServiceDelegate;
import com.alvilin.client.delegate.SecurityDelegateFactory;
import com.alvilin.client.persistence.TWAclEntry;
import com.alvilin.client.persistence.TWAclEntryFactory;
import com.alvilin.client.persistence.UserGroup;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.Registry;
import com.alvilin.core.AlraNoException;
import com.alvilin.core.security.TWPrincipal;
import com.alvilin.server.CoreBean;
import com.alvilin.server.PsRegistryConstants;
import com.alvilin.server.ejb.persistence.dao.TWAclEntryDAO;
import com.alvilin.utility.spring.TransactionType;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Propagation;

/**
 * Core implementation of the AuthorizationService.
 *
 * @see com.alvilin.client.delegate.AuthorizationServiceDelegate
 */
@CoreBean(ejbImplClassName="com.alvilin.server.ejb.security.AuthorizationServiceBean")
public class AuthorizationServiceCore implements AuthorizationServiceDelegate
{

  /**
   * Lists all ACL entries for a given object.
   * @param objectId ID for the object.
   * @return list of TWAclEntry.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#getAclEntries(com.alvilin.client.persistence.common.ID)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public List<TWAclEntry> getAclEntries(final ID objectId) throws AlraNoException
  {
    return TWAclEntryFactory.getInstance().findByObjectId(objectId);
  }

  /**
   * Add a new permission, or update an existing one, for a given object and principal combination.
   * @param objectId ID for object.
   * @param principal the principal (ie, the User or Usergroup).
   * @param permission permission to assign.
   * @return whether current set of permissions, as returned by {@link #getPermissions getPermissions}, has changed.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#addPermission(com.alvilin.client.persistence.common.ID,
   *      com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean addPermission(final ID objectId, final TWPrincipal principal, final TWPermission permission) throws AlraNoException
  {
    // The lookup may return more than one entry for the pair. All of them are checked below, but
    // only the first is ever updated.
    final List<TWAclEntry> entries = TWAclEntryFactory.getInstance().findByObjectIdAndPrincipalId(objectId, principal.getId());
    TWAclEntry entry;

    for(TWAclEntry e : entries)
    {
      // If any entry already grants the permission, nothing is saved and false is returned, so
      // repeated adds are harmless.
      if (e.checkPermission(permission))
      {
        return false;
      }
    }

    // No entry yet for this object and principal, so a new one is built and filled in before it is
    // saved below.
    if (entries.isEmpty())
    {
      entry = new TWAclEntry();
      entry.setObjectId(objectId);
      entry.setPrincipalId(principal.getId());
    }
    else
    {
      // With several entries, the permission is added only to the first. The others are left as
      // they are.
      entry = entries.get(0);
    }

    entry.addPermission(permission);
    // The same save call persists both a newly built entry and an updated existing one.
    TWAclEntryFactory.getInstance().save(entry);

    return true;
  }

  /**
   * Changes the permission for a given object and principal combination.  That is, any current permissions for the
   * combination are discarded and the new one given will be set instead.  This change could deny access where it
   * was allowed before.
   * @param objectId ID for object.
   * @param principal the principal to change.
   * @param permission permission now allowed.
   * @return whether the principal had a pre-existing ACL entry on the object.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#changePermission(com.alvilin.client.persistence.common.ID,
   *      com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean changePermission(final ID objectId, final TWPrincipal principal, final TWPermission permission) throws AlraNoException
  {
    TWAclEntry entry;

    final List<TWAclEntry> entries = TWAclEntryFactory.getInstance().findByObjectIdAndPrincipalId(objectId, principal.getId());

    // Nothing is created here. The permission is only set for principals that already have an
    // entry.
    if (entries.isEmpty())
    {
      return false;
    }
    else
    {
      entry = entries.get(0);
    }

    // Clearing before adding leaves the first entry holding exactly the given permission. Any
    // further entries for the pair are not touched.
    entry.removeAllPermissions();
    entry.addPermission(permission);
    TWAclEntryFactory.getInstance().save(entry);

    return true;
  }

  /**
   * Checks whether current user (or, more accurately, at least one of their group memberships) has a given permission.
   * @param objectId ID for object.
   * @param permission permission to check for.
   * @return boolean if given permission is allowed.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#checkPermission(com.alvilin.client.persistence.common.ID, com.alvilin.server.ejb.security.TWPermission)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public boolean checkPermission(final ID objectId, final TWPermission permission) throws AlraNoException
  {
    // check user
    final ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);

    // The user's own entries are checked first. Group memberships are only fetched when those do
    // not grant the permission.
    if (checkPermissionImpl(objectId, userId, permission))
    {
      return true;
    }

    // hrm, or maybe any of their groups
    final List<UserGroup> groups = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserSecurityGroupMemberships(null);
    // Returns on the first group that grants the permission, so the order of the groups never
    // changes the result.
    for (UserGroup group : groups)
    {
      if (checkPermissionImpl(objectId, group.getId(), permission))
      {
        return true;
      }
    }

    return false;
  }

  private boolean checkPermissionImpl(final ID objectId, final ID principalId, final TWPermission permission) throws AlraNoException
  {
    // Reads go to the DAO registered under DAO_TWACL_ENTRY, while writes in this class go through
    // TWAclEntryFactory.
    final TWAclEntryDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_TWACL_ENTRY);

    final List<TWAclEntry> entries = dao.findByObjectAndPrincipalIds(objectId, principalId);

    for(TWAclEntry aclEntry : entries)
    {
      // One matching entry is enough. An empty list yields false.
      if (aclEntry.checkPermission(permission))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Deletes all ACL entries for a given object.
   * @param objectId ID for the object.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deleteAllPermissions(com.alvilin.client.persistence.common.ID)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void deleteAllPermissions(final ID objectId) throws AlraNoException
  {
    List<TWAclEntry> entries = TWAclEntryFactory.getInstance().findByObjectId(objectId);

    // Each entry is removed in turn within the REQUIRED propagation declared above. An object with
    // no entries does nothing.
    for (TWAclEntry e : entries)
    {
      TWAclEntryFactory.getInstance().remove(e);
    }
  }

  /**
   * Deletes all ACL entries for a given object/principal combination.
   * @param objectId ID for the object.
   * @param principal the principal whose entry should be deleted.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deleteAllPermissions(com.alvilin.client.persistence.common.ID,
   *      com.alvilin.core.security.TWPrincipal)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public void deleteAllPermissions(final ID objectId, final TWPrincipal principal) throws AlraNoException
  {
    List<TWAclEntry> entries = TWAclEntryFactory.getInstance().findByObjectIdAndPrincipalId(objectId, principal.getId());

    for (TWAclEntry e : entries)
    {
      TWAclEntryFactory.getInstance().remove(e);
    }
  }

  /**
   * Deletes a specific permission from the ACL entries for a given object/principal combination.  Of course, if there
  * is no ACL entry for the pairing, then all you'll get back is 'false'.  If the last permission of an ACL entry is
  * deleted, the entry itself is deleted too.
   * @param objectId ID for the object.
   * @param principal the principal whose entry should be updated.
   * @param permission the permission to revoke.
   * @return whether current set of permissions, as returned by {@link #getPermissions getPermissions}, has changed.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#deletePermission(com.alvilin.client.persistence.common.ID,
   *      com.alvilin.core.security.TWPrincipal, com.alvilin.server.ejb.security.TWPermission)
   */
  @TransactionType(propagation = Propagation.REQUIRED)
  public boolean deletePermission(final ID objectId, final TWPrincipal principal, final TWPermission permission) throws AlraNoException
  {
    List<TWAclEntry> entries = TWAclEntryFactory.getInstance().findByObjectIdAndPrincipalId(objectId, principal.getId());

    for (TWAclEntry entry : entries)
    {
      // Stops after the first entry from which the permission was removed. Other entries for the
      // pair may still hold it.
      if(entry.removePermission(permission))
      {
        // A zero mask means no permissions are left, so the entry is removed rather than saved
        // empty.
        if(entry.getMask() == 0L)
        {
          TWAclEntryFactory.getInstance().remove(entry);
        }
        else
        {
          TWAclEntryFactory.getInstance().save(entry);
        }

        return true;
      }
    }

    return false;
  }

  /**
   * Retrieves all allowed permissions for an object for current user (or, more accurately, any of their group memberships).
   * @param objectId ID for object.
   * @return set of TWPermission allowed for the principal.
   * @throws AlraNoException if something went bad simply.
   * @see com.alvilin.client.delegate.AuthorizationServiceDelegate#getPermissions(com.alvilin.client.persistence.common.ID)
   */
  @TransactionType(propagation = Propagation.SUPPORTS)
  public Set<TWPermission> getPermissions(final ID objectId) throws AlraNoException
  {
    // An EnumSet collapses duplicates when the user and several groups grant the same permission.
    final Set<TWPermission> set = EnumSet.noneOf(TWPermission.class);

    // check user
    final ID<POType.User> userId = SecurityDelegateFactory.getInstance().newInstance().getCurrentUserId(null);
    mergePermissions(objectId, userId, set);

    // trying to save a bit of work here in the case that administration is found
    if (set.contains(TWPermission.ADMINISTRATION))
    {
      // When the user's own entries include ADMINISTRATION, group entries are not merged in. The
      // returned set then holds only the user's permissions.
      return set;
    }

    // hrm, or maybe any of their (normal) groups
    final List<UserGroup> groups = SecurityDelegateFactory.getInstance().newInstance().listCurrentUserSecurityGroupMemberships(null);
    for (UserGroup group : groups)
    {
      mergePermissions(objectId, group.getId(), set);
    }

    return set;
  }

  private void mergePermissions(final ID objectId, final ID principalId, final Set<TWPermission> set) throws AlraNoException
  {
    final TWAclEntryDAO dao = Registry.getInstance().getObject(PsRegistryConstants.DAO_TWACL_ENTRY);

    final List<TWAclEntry> entries = dao.findByObjectAndPrincipalIds(objectId, principalId);

    for (TWAclEntry entry : entries)
    {
      // The set is a union across entries and principals. Nothing is ever taken away from it.
      set.addAll(entry.getPermissions());
    }
  }

}
