package com.alvilin.server.eai.soap;

import com.alvilin.client.persistence.common.versioning.VersioningContext;
import com.alvilin.core.TWObject;

import java.io.Serializable;

/**
 * <p>A SOAP object that can be converted into a TWObject representation.</p>
 *
 * @see WebServiceHelperContext
 */
public interface WebServiceComplexType extends Serializable
{
    /**
     * Builds a TWObject object tree that looks like the TWObject representation of this SOAP object.
     *
     * @param vContext the process app version context
     * @param helperContext helper class used receiving the TWObject representation of the SOAP object
     * @return TWObject representing this SOAP object
     */
    TWObject toSTObjectScriptable(VersioningContext vContext, WebServiceHelperContext helperContext );
}
