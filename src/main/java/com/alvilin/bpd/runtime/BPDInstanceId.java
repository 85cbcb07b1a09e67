/*
 * Wraps the numeric key of a process instance in a serializable value type, built from a typed
 * persistence ID or directly from its BigDecimal, with equality and hashing both taken from that
 * number.
 */
package com.alvilin.bpd.runtime;

import com.alvilin.client.persistence.common.ID;
import com.alvilin.client.persistence.common.POType;

import java.io.Serializable;
import java.math.BigDecimal;

public class BPDInstanceId implements Serializable
{
  private static final long serialVersionUID = -3067587026118750838L;

  private BigDecimal data;

  public BPDInstanceId(ID<POType.BPDInstance> instanceId)
  {
    this(ID.getBigDecimal(instanceId));
  }

  public BPDInstanceId(BigDecimal data)
  {
    this.data = data;
  }

  @Override
  public boolean equals(Object other)
  {
    if (!(other instanceof BPDInstanceId))
    {
      return false;
    }
    // BigDecimal.equals also compares scale, so ids 5 and 5.0 differ; data must be non-null here
    // and in hashCode.
    return data.equals(((BPDInstanceId) other).data);
  }

  @Override
  public int hashCode()
  {
    return data.hashCode();
  }

  @Override
  public String toString()
  {
    return "BpmnInstanceId(" + data + ")";
  }

  public BigDecimal getData()
  {
    return data;
  }
}
