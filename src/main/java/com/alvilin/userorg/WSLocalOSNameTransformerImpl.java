package com.alvilin.userorg;

import com.ibm.websphere.security.UserRegistry;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Transforms a name found in the local operating system user registry to a user
 * or group principal name. If the name contains the local domain
 * <code>\</code> marker then the characters up to and including the last
 * marker <b>are removed</b>.
 */
public class WSLocalOSNameTransformerImpl implements WSSecurityNameTransformer {
	/**
	 * Falls back to its own logger so the class can be used outside the registry module.
	 */
	private static final Category logCat = Logger
			.getLogger(WSLocalOSNameTransformerImpl.class.getName());
	private static String DOMAIN_SEPARATOR = "\\";

	@Override
	public String transformUsername(UserRegistry userRegistry,
			String securityUsername) throws SecurityNameTransformException {
		String returnValue = securityUsername;
		try {
			// When no backslash is present, lastIndexOf returns -1 and the whole name is kept. For
			// example "HOST\\jdoe" becomes "jdoe", and "a\\b\\c" becomes "c". A null name throws
			// NullPointerException, which is wrapped in SecurityNameTransformException.
			returnValue = securityUsername.substring(securityUsername
					.lastIndexOf(DOMAIN_SEPARATOR) + 1);
			if (logCat.isDebugEnabled()) {
				logCat.debug("transformUsername(...): securityUsername="
						+ securityUsername + " transformUsername="
						+ returnValue);
			}
		} catch (Exception e) {
			throw new SecurityNameTransformException(e);
		}
		return returnValue;
	}

	@Override
	public String transformGroupname(UserRegistry userRegistry,
			String securityGroupname) throws SecurityNameTransformException {
		String returnValue = securityGroupname;
		try {
			// Same rule as for user names: everything up to and including the last backslash is
			// removed.
			returnValue = securityGroupname.substring(securityGroupname
					.lastIndexOf(DOMAIN_SEPARATOR) + 1);
			if (logCat.isDebugEnabled()) {
				logCat.debug("transformUsername(...): securityGroupname="
						+ securityGroupname + " transformGroupname="
						+ returnValue);
			}
		} catch (Exception e) {
			throw new SecurityNameTransformException(e);
		}
		return returnValue;
	}
}
