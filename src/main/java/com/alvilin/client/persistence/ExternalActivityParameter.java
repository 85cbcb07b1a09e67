/*
 * Parameter of an ExternalActivity that adds constants marking it as input (1) or output (2); both
 * constructors defer to the generated base class.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.ExternalActivityParameterAutoGen;

public class ExternalActivityParameter extends ExternalActivityParameterAutoGen {
    
    public static final Integer TYPE_INPUT = 1;
    
    public static final Integer TYPE_OUTPUT = 2;
    
    public ExternalActivityParameter() {
    }
    
    public ExternalActivityParameter(ExternalActivity parent) {
        super(parent);
    }
}
