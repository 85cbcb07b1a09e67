package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;
import com.alvilin.core.callable.TWCallableInputParameter;
import com.alvilin.core.callable.TWCallableOutputParameter;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

public abstract class TWCallableElement<T extends POType<T>, I extends POType<I>, O extends POType<O>> extends TWTreeElement<T>
{
    protected TWCallableElement(
            VersioningContext versioningContext, 
            ID<T> elementId, 
            TWUUID launchedVersion, 
            TWUUID currentVersion, 
            String name,
            String description, 
            String guid, 
            Set<ValidationError> validationErrors, 
            Timestamp lastModified, 
            ID<POType.User> lastModifiedBy) 
    {
        super(versioningContext, elementId, launchedVersion, currentVersion, name, description, guid,
                validationErrors, lastModified, lastModifiedBy);
    }
    
    /**
     * Subclasses decide how these lists are built. ExternalActivityElement, for example, fills
     * both once in its constructor from a single parameter list.
     */
    public abstract List<TWCallableInputParameter<I>> getInputParameters();
    public abstract List<TWCallableOutputParameter<O>> getOutputParameters();

}
