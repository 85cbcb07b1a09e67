/*
 * Holds one default value of an EnvironmentVariable for one environment type; its fields come from
 * the generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.EnvironmentVariableDefaultAutoGen;

public class EnvironmentVariableDefault extends EnvironmentVariableDefaultAutoGen {
    public EnvironmentVariableDefault() {
        super();
    }

    public EnvironmentVariableDefault(final EnvironmentVariable parent) {
        super(parent);
    }
}
