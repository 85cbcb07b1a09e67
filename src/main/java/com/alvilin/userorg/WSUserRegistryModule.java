/*
 * Maps principal names to numeric user ids for the WebSphere registry module through UserCore. It
 * logs the name at debug level and rethrows AlraNoException as AlraNoRuntimeException to fit the
 * unchecked signature.
 */
package com.alvilin.userorg;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.core.UserCore;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class WSUserRegistryModule extends WSAbstractUserRegistryModule
{
	private static final Category logCat = Logger
			.getLogger(WSUserRegistryModule.class.getName());

	public WSUserRegistryModule()
	{
	}

	public BigDecimal getIdFromPrincipalName(String principalName)
	{
		if (logCat.isDebugEnabled())
		{
			logCat.debug("getIdFromPrincipalName() principalName=" + principalName);
		}
		try
		{
			return UserCore.getOrCreateUserId(principalName);
		}
		catch (AlraNoException ex)
		{
			// Wrapped because the method signature declares no checked exception.
			throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
		}
	}

}
