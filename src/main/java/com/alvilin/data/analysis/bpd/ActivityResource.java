package com.alvilin.data.analysis.bpd;

import java.io.Serializable;

/**
 * The key of a resource an activity uses in a simulation: a resource name and the unit it is
 * counted in. Two keys are equal when name and unit are.
 */
public class ActivityResource
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String name;
  private final String unit;

  public ActivityResource(String name, String unit)
  {
    this.name = name;
    this.unit = unit;
  }

  public String getName()
  {
    return name;
  }

  public String getUnit()
  {
    return unit;
  }

  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ActivityResource)) {
      return false;
    }
    ActivityResource other = (ActivityResource) o;
    return (name == null ? other.name == null : name.equals(other.name))
        && (unit == null ? other.unit == null : unit.equals(other.unit));
  }

  /**
   * Null parts hash as 0 to match equals, where two nulls are equal. The name is weighted by 31,
   * so swapping name and unit usually changes the hash.
   */
  public int hashCode()
  {
    return (name == null ? 0 : name.hashCode()) * 31 + (unit == null ? 0 : unit.hashCode());
  }

  /**
   * A null part prints as the word null.
   */
  public String toString()
  {
    return name + " (" + unit + ")";
  }
}
