/*
 * Static entry point that runs each accelerator operation inside a TXCommand transaction. The
 * accelerator class name is read from the server configuration once and instantiated by
 * reflection. The instance is kept in a shared static field, so every later call reuses it. Each
 * operation builds an anonymous TXCommand whose doInTransaction fetches the instance, delegates
 * the call and returns null, and execute() runs it. An AcceleratorException from the accelerator
 * is logged and converted to AlraNoException.
 */
package com.alvilin.server.core.accelerator;

import com.alvilin.core.AlraNoException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.server.core.TXCommand;
import com.alvilin.server.core.accelerator.common.AcceleratorException;

import java.math.BigDecimal;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

public class AcceleratorDriver
{
    private static final Category logCat = Logger.getLogger(AcceleratorDriver.class.getName());

    /**
     * Stays null until the first successful getAcceleratorInstance call; a failed creation never
     * assigns it, so the next call tries again.
     */
    private static Accelerator accelerator = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized Accelerator getAcceleratorInstance() throws AlraNoException
    {
        if (accelerator == null)
        {
            try
            {
                String acceleratorName = TWConfiguration.getInstance().getServer().getAccelerator().getPrimary();
                if (logCat.isDebugEnabled()) logCat.debug("Using " + acceleratorName + " as primary accelerator");
                // The configured name must be a fully qualified class that implements Accelerator
                // and has an accessible no-argument constructor; otherwise reflection or the cast
                // throws, and the catch below handles it.
                accelerator = (Accelerator) Class.forName(acceleratorName).newInstance();
            }
            catch (Exception e)
            {
                // Any reflection or configuration failure becomes a AlraNoException that keeps
                // the original as its cause.
                throw new AlraNoException("Cannot instantiate primary accelerator (" + e.getMessage() + ")", e);
            }
        }
        return accelerator;
    }

    public static void closeTask(final BigDecimal userId, final BigDecimal taskId)
    throws AlraNoException
    {
        // The instance is looked up inside the transaction body, so instantiation errors also
        // occur within the transaction.
        final TXCommand c = new TXCommand()
        {
            protected Object doInTransaction() throws AlraNoException
            {
                try
                {
                    Accelerator acc = getAcceleratorInstance();
                    acc.closeTask(userId,taskId);
                    return null;
                }
                catch(AcceleratorException pae)
                {
                    // Accelerator failures are logged and rethrown as AlraNoException, so the
                    // transaction fails instead of continuing silently.
                    logCat.error("primary accelerator failed: " + pae.getMessage());
                    throw AlraNoException.asAlraNoException(pae);
                }
            }
        };
        // The null result from the transaction body is not read.
        c.execute();
    }

    public static void deleteTask(final BigDecimal userId, final BigDecimal taskId)
    throws AlraNoException
    {
        final TXCommand c = new TXCommand()
        {
            protected Object doInTransaction() throws AlraNoException
            {
                try
                {
                    Accelerator acc = getAcceleratorInstance();
                    acc.deleteTask(userId,taskId);
                    return null;
                }
                catch(AcceleratorException pae)
                {
                    logCat.error("primary accelerator failed: " + pae.getMessage());
                    throw AlraNoException.asAlraNoException(pae);
                }
            }
        };
        c.execute();
    }

    /**
     * The mode is passed through unchecked here; the accelerator decides which values are valid.
     */
    public static void doHouseKeeping(final int mode)
    throws AlraNoException
    {
        final TXCommand c = new TXCommand()
        {
            protected Object doInTransaction() throws AlraNoException
            {
                try
                {
                    Accelerator acc = getAcceleratorInstance();
                    acc.doHouseKeeping(mode);
                    return null;
                }
                catch(AcceleratorException pae)
                {
                    logCat.error("primary accelerator failed: " + pae.getMessage());
                    throw AlraNoException.asAlraNoException(pae);
                }
            }
        };
        c.execute();
    }
}
