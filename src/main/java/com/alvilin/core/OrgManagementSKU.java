/*
 * Reads once, at class load, whether the Organization Management license is active, and lets
 * callers query it or fail fast.
 */
package com.alvilin.core;

import com.alvilin.client.delegate.ClientServicesDelegateFactory;

/**
 * SKU for the Organization Management product
 *
 */
public class OrgManagementSKU {

	private static boolean enabled;

	static {
		try { 
			enabled = ClientServicesDelegateFactory.getInstance().newInstance().isOrgManagementSKUEnabled();
			System.out.println("OrgManagement SKU, enabled: " + enabled);
		} catch (Exception e) {
			// Any failure in the lookup leaves the product disabled instead of breaking class
			// loading.
			e.printStackTrace();
			enabled = false;
		}
	}

	private OrgManagementSKU() {}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void assertSKUEnabled() {
		if (!enabled) {
			throw new RuntimeException("The Org Management product is not enabled. The required license is not installed.");
		}
	}
}
