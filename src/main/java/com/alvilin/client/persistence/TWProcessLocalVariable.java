package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

/**
 * Interface that provides common features to local variables and inputs/outputs to services
 *
 */
public interface TWProcessLocalVariable
{
    
    /**
     * Following types are derivated from Local Variable interface.
     */
    int VARIABLE_PRIVATE = 0;
    /**
     * Kind codes: 0 private, 1 input, 2 output.
     */
    int VARIABLE_INPUT = 1;
    int VARIABLE_OUTPUT = 2;

    String getName();

    TWProcessDetails getParent();

    Reference<POType.TWClass> getClassId();

    boolean getIsArrayOf();
}
