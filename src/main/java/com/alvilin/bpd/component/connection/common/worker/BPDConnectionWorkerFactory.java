package com.alvilin.bpd.component.connection.common.worker;

import com.alvilin.bpd.component.BPDComponentException;
import com.alvilin.core.config.TWConfiguration;
import com.alvilin.core.config.common.BPDConnectionConfig;
import com.alvilin.core.config.common.BPDConnectionWorkerConfig;

import java.util.HashMap;

/**
 * Factory that creates a BPDConnectionWorker for a specified BPDConnection
 * type
 */
public abstract class BPDConnectionWorkerFactory {
    /**
     * One worker factory per component name; accessed only while holding the class lock in
     * getInstance, so each name gets exactly one factory.
     */
    private static HashMap factories = new HashMap();

    /** Sets the configuration for this BPDConnectionFactory */
    public abstract void setConfig(final BPDConnectionWorkerConfig config) throws BPDComponentException;

    /**
     * Creates a BPDConnectionWorker
     * @return BPDConnectionWorker for given connection
     */
    public abstract BPDConnectionWorker createWorker() throws BPDComponentException;

    /**
     * Returns the cached factory for a BPDConnection, creating it on first use
     * @param componentName connection name
     * @return Factory that creates workers for this BPDConnection type
     */
    public static synchronized BPDConnectionWorkerFactory getInstance(final String componentName) throws BPDComponentException {
        BPDConnectionWorkerFactory factory = (BPDConnectionWorkerFactory) factories.get(componentName);
        if (factory == null) {
            // Only a factory that was built successfully is cached; on failure the next call tries
            // again.
            factory = createFactory(componentName);
            factories.put(componentName, factory);
        }
        return factory;
    }

    private static BPDConnectionWorkerFactory createFactory(final String componentName) throws BPDComponentException {
        try {
            BPDConnectionConfig config = TWConfiguration.getInstance().getCommon().getBpdComponents().findConnectionByName(componentName);

            // A connection with no worker section or worker factory class is an error; it is
            // rethrown as a BPDComponentException below.
            if (config.getWorker() == null || config.getWorker().getFactoryClass() == null) {
                throw new RuntimeException( "The BPD Connection " + componentName +
                        " doesn't define Worker Factory" );
            }

            Class factoryClass = Class.forName(config.getWorker().getFactoryClass());
            // The named class must have a public no-argument constructor and extend
            // BPDConnectionWorkerFactory.
            BPDConnectionWorkerFactory factory = (BPDConnectionWorkerFactory) factoryClass.newInstance();
            factory.setConfig(config.getWorker());
            return factory;
        } catch (Exception e) {
            throw new BPDComponentException(e);
        }
    }
}
