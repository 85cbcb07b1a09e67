/*
 * Callback for the helper; the node's rename callback ignores its argument.
 */
package com.alvilin.organization.util;

public interface OrganizationHelperFunction {
   void performFunction(Object obj);
}
