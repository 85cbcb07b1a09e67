package com.alvilin.core.callable;

import com.alvilin.client.persistence.common.POType;

/**
 * A BPD object that keeps parameter mappings (BPDParameterMapping) and lets the adapters that
 * present them as callable mappings remove them.
 */
public interface BPDParameterMappingParent<P extends POType<P>>
{
   /**
    * Separate overloads, chosen by the adapter's static type, let the parent tell input mappings
    * from output mappings.
    */
   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Input<P> mapping);

   public void removeBPDParameterMapping(BPDParameterMappingAdapter.Output<P> mapping);
}
