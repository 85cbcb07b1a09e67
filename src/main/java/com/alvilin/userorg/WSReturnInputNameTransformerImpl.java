/*
 * Returns a user or group name unchanged as the principal name and logs the pair at debug level.
 * It can be named as the configured transformer class, which getNameTransformer loads by
 * reflection through its no-argument constructor.
 */
package com.alvilin.userorg;

import com.ibm.websphere.security.UserRegistry;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * Returns the input user or group name unchanged as the principal name.
 */
public class WSReturnInputNameTransformerImpl implements
		WSSecurityNameTransformer {
	private static final Category logCat = Logger
			.getLogger(WSReturnInputNameTransformerImpl.class.getName());

	@Override
	public String transformUsername(UserRegistry userRegistry,
			String securityUsername) throws SecurityNameTransformException {
		// The input is returned as given, so a null name comes back as null without an exception.
		String returnValue = securityUsername;
		// The try block wraps only the debug logging, so a logging failure surfaces as
		// SecurityNameTransformException.
		try {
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
