/*
 * Adds to the base property handling a dependency-update step that swaps the data-type reference
 * in classId for its replacement; the runtime parameter ID accessors are left to subclasses.
 */
package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.bpd.model.impl.BPDObjectIdImpl;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.util.Map;

/**
 * Holds configuration property mappings for a service task.
 *
 */
public abstract class BPDParameterMappingImpl<T extends POType<T>> extends BPDParameterMappingImplAG implements BPDParameterMapping<T>
{
    public BPDParameterMappingImpl(BPDObjectIdImpl id)
    {
        super(id);
    }

    @Override
    public boolean updateExternalDependencies(Map<Reference, Reference> dependencyUpdates)
    {
        // Inherited updates run first, and their result is kept so that a change made there is
        // still reported even when classId is untouched.
        boolean rc = super.updateExternalDependencies(dependencyUpdates);

        // update classId
        if (classId != null)
        {
            Reference key = classId;
            // The current reference itself is the lookup key: a map from class reference A to B
            // replaces A with B through setClassId, which also fires the change event.
            if (dependencyUpdates.containsKey(key))
            {
                setClassId(POType.TWClass.cast(dependencyUpdates.get(key)));
                rc = true;
            }
        }

        return rc;
    }
}
