package com.alvilin.bpd.model.bpmn;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.PODependency;
import com.alvilin.client.persistence.common.Reference;

import java.util.List;
import java.util.Map;

/**
 * A named, documented object in a business process diagram.
 */
public interface BpmnObject extends BpmnIdentifiable {

    /**
     * Get the name of the object.
     *
     * @return The name of the object
     */
    String getName();

    /**
     * Set the name for the object.
     *
     * @param newName The new object's name
     * @throws BpmnException
     */
    void setName(String newName) throws BpmnException;

    /**
     * Get the documentation of the object.
     *
     * @return The documentation of the object
     */
    String getDocumentation();


    /**
     * Set the documentation for the object.
     *
     * @param newDocumentation The new object's documentation
     * @throws BpmnException
     */
    void setDocumentation(String newDocumentation)
            throws BpmnException;

    /**
     * Internal find dependencies implementation.
     *
     * @param id   The starting ID for the dependencies
     * @param path The path to the object being processed
     * @param deps The list of dependencies that is being built.
     * @see com.alvilin.client.persistence.common.TWModelObject
     * @see com.alvilin.client.persistence.common.PODependency
     */
    void internalFindDependencies(ID id, String path, List<PODependency> deps);

    /**
     * Rewrites references using the given old-to-new map; the return value reports whether
     * anything changed.
     */
    public boolean updateExternalDependencies(Map<Reference, Reference> changedIds);


}
