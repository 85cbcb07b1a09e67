/*
 * Contract for objects that own parameter mappings: it exposes their id, record state, process
 * reference and mapping list, and lets a mapping be added, unlisted or removed.
 * ParameterMapping.setParent reads getParentType to set the mapping's own parent type.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.math.BigDecimal;
import java.util.List;

public interface ParameterMappingParent
{

   public ID getId();

   public int getRecordState();

   public Reference<POType.TWProcess> getProcessRef();

   public void unlistParameterMapping( ParameterMapping parameterMapping );

   public void removeParameterMapping( ParameterMapping parameterMapping );

   public List<ParameterMapping> getParameterMappings();

   public ParameterMapping addParameterMapping();

   public BigDecimal getParentType();
}
