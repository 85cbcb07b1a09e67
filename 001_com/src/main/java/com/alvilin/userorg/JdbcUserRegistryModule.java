package com.alvilin.userorg;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.core.UserCore;

import java.math.BigDecimal;

/**
 * Registry module whose principal-to-id lookup creates the user record when none exists, rather
 * than failing on an unknown name.
 */
public class JdbcUserRegistryModule extends JdbcAbstractUserRegistryModule
{
    public JdbcUserRegistryModule(String currentUsername)
    {
        super(currentUsername);
    }

    public BigDecimal getIdFromPrincipalName(String principalName)
    {
        try
        {
            return UserCore.getOrCreateUserId(principalName);
        }
        catch (AlraNoException ex)
        {
            // The inherited signature declares no checked exception, so the checked failure is
            // rethrown unchecked.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }
}
