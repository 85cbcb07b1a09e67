/*
 * Serializable holder for one environment variable's name, its value and a reference to its
 * persistent object, with plain getters and setters and no validation. Under the no-argument
 * constructor every field starts null, and the setters accept null, so callers must handle null
 * from any getter.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.io.Serializable;

public class AdminEnvironmentVariable implements Serializable
{

    private String name;

    private String value;

    /**
     * Nothing in this class derives the reference from name or value, so callers keep the three
     * consistent themselves.
     */
    private Reference<POType.EnvironmentVariable> envVarRef = null;

    /**
     * Creates an empty AdminEnvironmentVariable object
     */
    public AdminEnvironmentVariable()
    {
        name = null;
        value = null;
        envVarRef = null;
    }

    /**
     * Creates an AdminEnvironmentVariable object with given values
     */
    public AdminEnvironmentVariable(final String name, final String value, final Reference<POType.EnvironmentVariable> envVarRef)
    {
        // Stores the arguments exactly as given, null included, with no checks.
        this.name = name;
        this.value = value;
        this.envVarRef = envVarRef;
    }

    public String getName()
    {
        return this.name;
    }

    public String getValue()
    {
        return this.value;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setValue(final String value)
    {
        this.value = value;
    }


    public Reference<POType.EnvironmentVariable> getEnvVarRef()
    {
        return envVarRef;
    }

    public void setEnvVarRef(final Reference<POType.EnvironmentVariable> envVarRef)
    {
        this.envVarRef = envVarRef;
    }


}
