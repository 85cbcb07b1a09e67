/*
 * Gives top-level POs a display name that takes part in the inherited name-keyed property access.
 * Both setName and setPropertyValue("displayName") write it through one private setter, which
 * fires a property change and so marks an up-to-date PO as modified.
 */
package com.alvilin.client.persistence.common;

import java.util.Collection;

/**
 * Base class for top-level POs, adding a display name property.
 */
public abstract class AbstractRootPO<T extends POType<T>> extends AbstractPO<T>
{
    public static final String PROPERTY_DISPLAY_NAME = "displayName";

    private String displayName;

    /**
     * setName is the only public typed write path for the display name, because the setter is
     * private.
     */
    public void setName( String name )
    {
        setDisplayName( name );
    }

    public String getDisplayName()
    {
        return displayName;
    }

    private void setDisplayName( String displayName )
    {
        String oldDisplayName = this.displayName;
        this.displayName = displayName;
        firePropertyChange( PROPERTY_DISPLAY_NAME, oldDisplayName, displayName );
    }

    public Collection<String> getPropertyNames()
    {
        Collection<String> propertyNames = super.getPropertyNames();
        propertyNames.add( PROPERTY_DISPLAY_NAME );
        return propertyNames;
    }

    public Object getPropertyValue( String propertyName )
    {
        // Names other than displayName are passed to the superclass unchanged.
        if ( PROPERTY_DISPLAY_NAME.equals( propertyName ) )
        {
            return getDisplayName();
        }
        return super.getPropertyValue( propertyName );
    }

    public boolean setPropertyValue( String propertyName, Object propertyValue )
    {
        if ( PROPERTY_DISPLAY_NAME.equals( propertyName ) )
        {
            // A non-String value throws ClassCastException; null clears the name.
            setDisplayName( ( String ) propertyValue );
            return true;
        }
        return super.setPropertyValue( propertyName, propertyValue );
    }


}
