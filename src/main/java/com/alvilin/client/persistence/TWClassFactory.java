package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.core.GUID;

/**
 * Factory for creating TWClass objects.
 * The singleton instance of this factory is available through <code>getInstance()</code>.
 */
public class TWClassFactory extends AbstractLibraryPOFactory<POType.TWClass,TWClass>
{
    /**
     * Created eagerly at class load; the private constructor keeps this the only instance.
     */
    private static TWClassFactory factory = new TWClassFactory();

    private TWClassFactory()
    {
    }

    /**
     * Get the singleton instance of this factory.
     *
     * @return the singleton instance of this factory
     */
    public static TWClassFactory getInstance()
    {
        return factory;
    }

    /**
     * Get a POType instance for this factory
     * @return a POType instance for this factory
     */
    protected POType.TWClass getPOType() {
        return POType.TWClass;
    }


    /**
     * Create a new TWClass object.
     * @return a new TWClass object
     */
    public TWClass createTWClass()
    {
        return create();
    }

    /**
     * Create a new TWClass object
     * @return a new TWClass object
     */
    public TWClass create() {
        return createTWClass(true);
    }

    /**
     * Create a new TWClass object
     * @param generateGUID a flag indicating whether or not to generate a GUID for the new TWClass
     * @return a new TWClass object
     */
    public TWClass createTWClass(boolean generateGUID) {
        TWClass twClass = new TWClass();
        // Passing false leaves the GUID unset, for callers that assign one themselves.
        if (generateGUID) {
            twClass.setGuid(GUID.generateGUID());
        }
        return twClass;
    }
}
