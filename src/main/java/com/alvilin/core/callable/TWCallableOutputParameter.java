package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.POType;

/**
 * A parameter a callable gives back.
 */
public interface TWCallableOutputParameter<P extends POType<P>> extends TWCallableParameter<P>
{
}
