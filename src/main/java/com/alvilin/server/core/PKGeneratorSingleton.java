package com.alvilin.server.core;

import com.alvilin.core.Registry;
import com.alvilin.server.RegistryConstants;

import org.apache.log4j.Logger;

/**
 * This class maintains a singleton PKGenerator instance. All uses
 * of {@link #getInstance()} reference the same PKGenerator, which is
 * looked up in the {@link Registry} on first use.
 * 
 * @see PKGenerator
 * @see PKGeneratorVersion1
 */
public class PKGeneratorSingleton
{
    /**
     * Declared, but this class never writes to it.
     */
    private static final Logger log = Logger.getLogger(PKGeneratorSingleton.class);
    
    private static PKGenerator pkGenerator = null;

    /**
     * Synchronized, so the Registry lookup happens once and every caller sees the same instance.
     * If the lookup yields null, it is repeated on the next call.
     */
    public synchronized static PKGenerator getInstance() 
    {
        if (pkGenerator == null)
        {
            pkGenerator = Registry.getInstance().getObject(RegistryConstants.PK_GENERATOR);
        }
        return pkGenerator;
    }
}
