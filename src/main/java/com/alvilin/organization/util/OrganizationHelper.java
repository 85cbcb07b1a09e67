/*
 * Operations a node calls to look up, rename, open and get an image for an organization unit, each
 * given a versioning context and the unit's Reference. Renaming reports back through a callback
 * instead of a return value.
 */
package com.alvilin.organization.util;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.versioning.VersioningContext;

public interface OrganizationHelper {
   String resolveOrgUnitName(VersioningContext versioningContext, Reference<POType.Participant> unitRef);
   void setOrganizationUnitName(VersioningContext versioningContext, Reference<POType.Participant> unitRef, String name, OrganizationHelperFunction callback);
   void openOrganizationUnit(VersioningContext versioningContext, Reference<POType.Participant> unitRef);
   String getOrganizationUnitImage(VersioningContext versioningContext, Reference<POType.Participant> unitRef);
}
