package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.POType;

/**
 * A parameter passed into a callable.
 */
public interface TWCallableInputParameter<P extends POType<P>> extends TWCallableParameter<P>
{
}
