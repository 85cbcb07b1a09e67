/*
 * Read-only view of a process parameter: its id, direction, sequence, name, description, array
 * flag, class reference and default value. ParameterMapping.findProcessParameter matches
 * parameters either by getId or by name together with getParameterType.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;
import com.alvilin.client.persistence.common.Reference;

import java.math.BigDecimal;

/**
 *         This interface is public.
 */
public interface ParameterIface
{

   /**
    * The two values getParameterType returns, compared with BigDecimal.equals.
    */
   public static final BigDecimal PARAMETER_TYPE_INPUT = BigDecimal.valueOf( 1 );
   public static final BigDecimal PARAMETER_TYPE_OUTPUT = BigDecimal.valueOf( 2 );

   public ID<POType.ProcessParameter> getId();

   public BigDecimal getParameterType();

   public BigDecimal getSeq();

   public String getName();

   public String getDescription();

   public boolean getIsArrayOf();

   public Reference<POType.TWClass> getClassId();

   public boolean getHasDefault();

   public String getDefaultValue();
}
