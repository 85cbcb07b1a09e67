/*
 * A chart node that can point at an organization unit through a Reference stored under feature id
 * 2. Once that reference is set, the name is read from and written through the registered
 * OrganizationHelper, and the inherited name is left unused. eGet, eSet, eUnset and eIsSet handle
 * id 2 here and pass every other id to the parent class.
 */
package com.alvilin.organization.impl;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.organization.OrganizationPackage;
import com.alvilin.organization.OrganizationUnitNode;
import com.alvilin.organization.util.OrganizationHelperFunction;
import com.alvilin.organization.util.OrganizationHelperRegistry;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class OrganizationUnitNodeImpl extends OrganizationChartNodeImpl implements OrganizationUnitNode {
   /**
    * The default is null, so a new node has no unit and behaves like a plain chart node.
    */
   protected static final Reference<POType.Participant> ORGANIZATION_UNIT_ID_EDEFAULT = null;

   protected Reference<POType.Participant> organizationUnitRef = ORGANIZATION_UNIT_ID_EDEFAULT;

   protected OrganizationUnitNodeImpl() {
      super();
   }

   protected EClass eStaticClass() {
      return OrganizationPackage.Literals.ORGANIZATION_UNIT_NODE;
   }

   public Reference<POType.Participant> getOrganizationUnitRef() {
      return organizationUnitRef;
   }

   public void setOrganizationUnitRef(Reference<POType.Participant> newOrganizationUnitId) {
      Reference<POType.Participant> oldOrganizationUnitId = organizationUnitRef;
      organizationUnitRef = newOrganizationUnitId;
      // The notification carries feature id 2 and the old and new values, and it fires even when
      // both are equal.
      if (eNotificationRequired())
         eNotify(new ENotificationImpl(this, Notification.SET, 2, oldOrganizationUnitId, organizationUnitRef));
   }

   /**
    * Id 2 matches the organizationUnitId feature; resolve and coreType only matter for inherited
    * ids.
    */
   public Object eGet(int featureID, boolean resolve, boolean coreType) {
      switch (featureID) {
         case 2:
            return getOrganizationUnitRef();
      }
      return super.eGet(featureID, resolve, coreType);
   }

   public void eSet(int featureID, Object newValue) {
      switch (featureID) {
         case 2:
            setOrganizationUnitRef((Reference<POType.Participant>)newValue);
            return;
      }
      super.eSet(featureID, newValue);
   }

   /**
    * Unsetting stores the null default through the setter, so listeners still get a SET
    * notification.
    */
   public void eUnset(int featureID) {
      switch (featureID) {
         case 2:
            setOrganizationUnitRef(ORGANIZATION_UNIT_ID_EDEFAULT);
            return;
      }
      super.eUnset(featureID);
   }

   public boolean eIsSet(int featureID) {
      switch (featureID) {
         case 2:
            // With a null default this reduces to organizationUnitRef != null.
            return ORGANIZATION_UNIT_ID_EDEFAULT == null ? organizationUnitRef != null : !ORGANIZATION_UNIT_ID_EDEFAULT.equals(organizationUnitRef);
      }
      return super.eIsSet(featureID);
   }

   public String toString() {
      // A proxy prints only the parent's text, without the unit reference.
      if (eIsProxy()) return super.toString();

      StringBuffer result = new StringBuffer(super.toString());
      result.append(" (organizationUnitId: ");
      result.append(organizationUnitRef);
      result.append(')');
      return result.toString();
   }

   public String getName() {
      if (getOrganizationUnitRef() != null) {
         // This requires a helper in OrganizationHelperRegistry whenever a reference is set; the
         // name is resolved with VersioningContext.invalid on every call and never cached.
         return OrganizationHelperRegistry.getOrganizationHelper().resolveOrgUnitName(VersioningContext.invalid, getOrganizationUnitRef());
      } else {
         return super.getName();
      }
   }

   public void setName(final String newName) {
      if (getOrganizationUnitRef() == null) {
         super.setName(newName);
         return;
      }
      // The old name is taken through getName before the helper runs, so the notification's old
      // value is the name the helper resolved before the rename, under feature id 1.
      final String oldName = getName();
      final ENotificationImpl notification = new ENotificationImpl(
         OrganizationUnitNodeImpl.this, Notification.SET, 1,
         oldName, newName);

      // With a reference set, the name is handed to the helper, not stored here. Listeners are notified only if the
      // helper calls the callback, so a helper that never calls it leaves them unaware of the
      // change.
      OrganizationHelperRegistry.getOrganizationHelper().setOrganizationUnitName(
         VersioningContext.invalid, getOrganizationUnitRef(), newName,
         new OrganizationHelperFunction() {
         public void performFunction(Object obj) {
            if (eNotificationRequired()) {
               eNotify(notification);
            }
         }
      });
   }

}
