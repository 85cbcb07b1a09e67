package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.POType;

/**
 * The mapping of a value onto an input parameter of a callable; the parameter's default can be used
 * instead of the value.
 */
public interface TWCallableInputParameterMapping<P extends POType<P>> extends TWCallableParameterMapping<P>
{
   /**
    * In the BPD adapter this reads and writes the BPD mapping's own flag.
    */
   public boolean isUseDefault();

   public void setUseDefault(boolean useDefault);
}
