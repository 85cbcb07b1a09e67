/*
 * Holds one process-wide OrganizationHelper in a static field that stays null until set, and each
 * later set replaces it.
 */
package com.alvilin.organization.util;

public class OrganizationHelperRegistry {
   private static OrganizationHelper organizationHelper;

   private OrganizationHelperRegistry() {
      super();
   }

   public static OrganizationHelper getOrganizationHelper() {
      return organizationHelper;
   }

   public static void setOrganizationHelper(OrganizationHelper organizationHelper) {
      OrganizationHelperRegistry.organizationHelper = organizationHelper;
   }
}
