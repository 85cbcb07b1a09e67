package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.POType;

/**
 * The mapping of an output parameter of a callable onto a variable of the caller.
 */
public interface TWCallableOutputParameterMapping<P extends POType<P>> extends TWCallableParameterMapping<P>
{
}
