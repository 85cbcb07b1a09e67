package com.alvilin.bpd.component.flowcomponent.common.model;

import com.alvilin.client.persistence.common.POType;

/**
 * @exclude
 */
public interface BPDExternalActivityParameterMapping extends BPDParameterMapping<POType.ExternalActivityParameter> {
}
