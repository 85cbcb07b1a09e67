/*
 * Extends the common tree element with a reference to the class of a global variable, set at
 * construction and replaceable later. getValue answers the key classId with that reference and
 * passes every other key to TWTreeElement.
 */
package com.alvilin.client.delegate.common;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType.GlobalVariable;
import com.alvilin.client.persistence.common.POType.TWClass;
import com.alvilin.client.persistence.common.POType.User;
import com.alvilin.client.persistence.common.Reference;
import com.alvilin.client.persistence.common.ValidationError;
import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWUUID;

import java.sql.Timestamp;
import java.util.Set;

public class TWTreeGlobalElement extends TWTreeElement<GlobalVariable>
{
    public static final String CLASS_REF_ATTRIBURE = "classRef";

    private static final long serialVersionUID = 1L;
    private Reference<TWClass> classRef;

    public TWTreeGlobalElement(VersioningContext context, ID<GlobalVariable> elementId,
            TWUUID versionId, TWUUID versionSummaryId, String name, String description, String guid,
            Reference<TWClass> classRef, Set<ValidationError> validationErrors,
            Timestamp lastModified, ID<User> lastModifiedBy)
    {
        super(context, elementId, versionId, versionSummaryId, name, description, guid,
                validationErrors, lastModified, lastModifiedBy);
        this.classRef = classRef;
    }

    @Override
    public Object getValue(String property)
    {
        // Calls equals on the argument, so a null property name throws here instead of reaching
        // the base lookup, which would return null.
        if (property.equals("classId")) {
            return classRef;
        }
        else {
            return super.getValue(property);
        }
    }

    public Reference<TWClass> getClassRef()
    {
        return classRef;
    }

    /**
     * The parameter has a different name, but it replaces the same reference that getValue returns
     * for classId.
     */
    public void setClassRef(Reference<TWClass> classId)
    {
        this.classRef = classId;
    }

}
