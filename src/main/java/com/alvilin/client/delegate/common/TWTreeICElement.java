/*
 * Extends the common tree element with a reference to a connector, stored at construction and
 * replaceable through setConnectorRef. getValue exposes it under the key connectorId and leaves
 * every other key to TWTreeElement.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.POType.Connector;
import com.alvilin.client.persistence.common.POType.IC;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class TWTreeICElement extends TWTreeElement<POType.IC>
{
    private static final long serialVersionUID = 1L;
    /**
     * Package-private rather than private, so classes in this package can read or set it without
     * going through the accessors.
     */
    Reference<Connector> connector;

    public TWTreeICElement(VersioningContext versioningContext, ID<IC> elementId, TWUUID versionId,
            TWUUID versionSummaryId, String name, String description,
            String guid, Reference<Connector> connectorId, Set<ValidationError> validationErrors,
            Timestamp lastModified, ID<User> lastModifiedBy)
    {
        super(versioningContext, elementId, versionId, versionSummaryId, name, description, guid,
                validationErrors, lastModified, lastModifiedBy);
        this.connector = connectorId;
    }

    public Reference<Connector> getConnectorRef()
    {
        return connector;
    }

    public void setConnectorRef(Reference<Connector> connector)
    {
        this.connector = connector;
    }

    @Override
    public Object getValue(String property)
    {
        // Requires a non-null property name, since equals is called on it; the base lookup would
        // instead return null.
        if (property.equals("connectorId")) {
            return getConnectorRef();
        }
        else {
            return super.getValue(property);
        }
    }

}
