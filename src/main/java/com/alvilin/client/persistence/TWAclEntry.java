/*
 * Persistent access-control entry exposed through the java.security.acl AclEntry interface. The
 * guarded object is stored as a numeric type id plus a UUID. The principal is stored as either a
 * user id or a group id, and getPrincipalId prefers the user. Permissions live in one bit mask:
 * TWPermission.toEnumSet builds an EnumSet view of it and toMask writes it back, so adding or
 * removing a permission reads, edits and rewrites the whole mask.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TWAclEntryAutoGen;
import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.security.GroupPrincipal;
import com.alvilin.core.security.TWPrincipal;
import com.alvilin.core.security.UserPrincipal;
import com.alvilin.server.ejb.security.TWPermission;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;

public class TWAclEntry extends TWAclEntryAutoGen implements AclEntry {

  public ID<? extends POType.WithUUID> getObjectId() {
    // Rebuilds the typed ID from the stored type number, casting that type to one with UUIDs,
    // which matches what setObjectId stores.
    POType type = POType.fromID(getPoType());
    return ID.get((POType.WithUUID) type, getPoId());
  }

  public <T extends POType.WithUUID<T>> void setObjectId(ID<T> objectId) {
    setPoType(objectId.getType().getId());
    setPoId(ID.getTWUUID(objectId));
  }

  public ID getPrincipalId() {
    // When both ids are set the user id wins; the result is null only when neither is set.
    return getUserId() != null ? getUserId() : getGroupId();
  }

  public void setPrincipalId(ID principalId) {
    // Only user and user-group IDs are accepted; any other type throws and leaves both id fields
    // unchanged.
    if (POType.User.equals(principalId.getType())) {
      setUserId(POType.User.cast(principalId));
    } else if (POType.UserGroup.equals(principalId.getType())) {
      setGroupId(POType.UserGroup.cast(principalId));
    } else {
      throw new IllegalArgumentException("Unhandled principalId type: " + principalId);
    }
  }

  // TW method

  public EnumSet<TWPermission> getPermissions() {
    return TWPermission.toEnumSet(getMask());
  }

  public void removeAllPermissions() {
    setMask(0);
  }

  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e);
    }
  }

  // Acl methods

  public boolean addPermission(Permission permission) {
    // Returns false without writing when the mask already grants the permission, so the mask is
    // rewritten only on a real change.
    if (checkPermission(permission)) {
      return false;
    }
    EnumSet<TWPermission> set = getPermissions();
    set.add((TWPermission) permission);
    setMask(TWPermission.toMask(set));
    return true;
  }

  public boolean checkPermission(Permission permission) {
    TWPermission p = (TWPermission) permission;
    // Reads the mask field directly rather than through getMask.
    return p.check(mask);
  }

  public Principal getPrincipal() {
    if (getUserId() != null) {
      return new UserPrincipal(getUserId(), null);
    } else if (getGroupId() != null) {
      return new GroupPrincipal(getGroupId(), null);
    } else {
      return null;
    }
  }

  /**
   * Entries are never negative, and setNegativePermissions throws.
   */
  public boolean isNegative() {
    return false;
  }

  public Enumeration<Permission> permissions() {
    Collection<TWPermission> c = getPermissions();
    return Collections.enumeration(new ArrayList<Permission>(c));
  }

  public boolean removePermission(Permission permission) {
    if (!checkPermission(permission)) {
      return false;
    }
    EnumSet<TWPermission> set = getPermissions();
    set.remove((TWPermission) permission);
    // If we're "implied" by other set members, nothing to change
    if (TWPermission.impliedSet(set).contains(permission)) {
      // The permissions still in the set imply the removed one, so clearing it would not take
      // effect; the mask is left as it is and false is returned.
      return false;
    }
    setMask(TWPermission.toMask(set));
    return true;
  }

  public void setNegativePermissions() {
    throw new UnsupportedOperationException();
  }

  /**
   * A TW acl entry can only be associated with a single user/group, so this method
   * will succeed only if no user/group is currently set.
   * @param user sets the user/group id
   * @return true if user/group was set, else false
   */
  public boolean setPrincipal(Principal user) {
    if (getPrincipalId() != null) {
      return false;
    }
    // A principal that is not a TWPrincipal fails here with a ClassCastException.
    setPrincipalId(((TWPrincipal) user).getId());
    return true;
  }
}
