/*
 * Adds two behaviours to the JDBC registry module. getCurrentUsername falls back to the EJB caller
 * principal's name when the superclass gives null. getIdFromPrincipalName maps a principal name to
 * its numeric id through UserCore and rethrows the checked exception unchecked.
 */
package com.alvilin.userorg;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.AlraNoRuntimeException;
import com.alvilin.server.core.UserCore;

import java.math.BigDecimal;

import javax.ejb.EJBContext;

public class JdbcUserRegistryModule extends JdbcAbstractUserRegistryModule
{
    public JdbcUserRegistryModule(String currentUsername)
    {
        super(currentUsername);
    }

    /**
     * The module as the settings name it (common.security.accessControllerManager): with no fixed
     * user, the current user is the caller of the current EJB call.
     */
    public JdbcUserRegistryModule()
    {
        this(null);
    }

    public String getCurrentUsername(EJBContext context)
    {
        String username = super.getCurrentUsername(context);
        // The fallback applies only when the superclass returned null, and it tolerates a null
        // context or a null caller principal. If either is null, the result stays null.
        if (username == null && context != null && context.getCallerPrincipal() != null)
        {
            username = context.getCallerPrincipal().getName();
        }
        return username;
    }

    public BigDecimal getIdFromPrincipalName(String principalName)
    {
        try
        {
            return UserCore.getOrCreateUserId(principalName);
        }
        catch (AlraNoException ex)
        {
            // The public signature declares no checked exception, so AlraNoException leaves here
            // wrapped as an AlraNoRuntimeException.
            throw AlraNoRuntimeException.asAlraNoRuntimeException(ex);
        }
    }
}
