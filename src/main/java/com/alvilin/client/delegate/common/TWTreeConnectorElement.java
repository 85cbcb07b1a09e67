/*
 * Adds a connector type string to the common tree element data. getValue exposes it under the key
 * connectorType and defers every other key to TWTreeElement.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType.Connector;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class TWTreeConnectorElement extends TWTreeElement<Connector>
{
    private static final long serialVersionUID = 1L;
    /**
     * Set by the constructor and replaceable through setConnectorType; getValue reads it through
     * the getter.
     */
    private String connectorType = null;

    public TWTreeConnectorElement(VersioningContext versioningContext, ID<Connector> elementId,
            TWUUID uuid, TWUUID summaryId, String name,
            String documentation, String guid,String type, Set<ValidationError> validationErrors,
            Timestamp lastModified, ID<User> lastModifiedBy)
    {
        super(versioningContext, elementId, uuid, summaryId, name, documentation, guid,
                validationErrors, lastModified, lastModifiedBy);
        this.connectorType = type;
    }

    public String getConnectorType()
    {
        return connectorType;
    }

    public void setConnectorType(String connectorType)
    {
        this.connectorType = connectorType;
    }

    @Override
    public Object getValue(String property)
    {
        // Calls equals on the argument, so unlike the base lookup this requires a non-null
        // property name.
        if (property.equals("connectorType")) {
            return getConnectorType();
        }
        return super.getValue(property);
    }


}
