package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EnvironmentVariableValueAutoGen;

/**
 * Represents a specific value of an EnvironmentVariable.
 */
public class EnvironmentVariableValue extends EnvironmentVariableValueAutoGen
{
}
