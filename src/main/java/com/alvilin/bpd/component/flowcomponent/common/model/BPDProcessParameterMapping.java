package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.client.persistence.common.POType;

/**
 * All supported properties of a configuration parameter mapping in a BPD.
 *
 */
public interface BPDProcessParameterMapping extends BPDParameterMapping<POType.BpdParameter>
{
}
