/*
 * Holds an immutable closed interval of doubles, checked when it is built, and derives width,
 * center and clamped values from it. It saves and restores its two bounds under the names "min"
 * and "max" through the DistributionImpl double helpers, so distributions can persist it.
 */
package com.alvilin.data.analysis;

import java.io.Serializable;

import org.jdom.Element;

/**
 * A closed range of values from min to max.
 */
public class Range
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final double min;
  private final double max;

  public Range(double min, double max)
  {
    // Equal bounds pass, giving a zero-width range such as the bounds of a single value.
    if (max < min) {
      throw new IllegalArgumentException("range max " + max + " is below min " + min);
    }
    this.min = min;
    this.max = max;
  }

  /**
   * The range from center - halfWidth to center + halfWidth.
   */
  public static Range fromCenter(double center, double halfWidth)
  {
    // Example: center 10 and halfWidth 2 give [8.0, 12.0]; a negative halfWidth puts max below
    // min, and the constructor throws.
    return new Range(center - halfWidth, center + halfWidth);
  }

  public double getFrom()
  {
    return min;
  }

  public double getTo()
  {
    return max;
  }

  public double getWidth()
  {
    return max - min;
  }

  public double getCenter()
  {
    return (min + max) / 2.0;
  }

  /**
   * Forces the value into this range.
   */
  public double clamp(double value)
  {
    // Example with [0, 10]: 15 gives 10, -3 gives 0, and 4 stays 4.
    return Math.max(min, Math.min(max, value));
  }

  void toXML(Element parent)
  {
    DistributionImpl.addDouble(parent, "min", min);
    DistributionImpl.addDouble(parent, "max", max);
  }

  static Range fromXML(Element parent)
  {
    // A missing bound reads as 0.0, so a missing max with a positive min makes the constructor
    // throw.
    return new Range(DistributionImpl.getDouble(parent, "min", 0.0), DistributionImpl.getDouble(parent, "max", 0.0));
  }

  public boolean equals(Object o)
  {
    if (!(o instanceof Range)) {
      return false;
    }
    Range other = (Range) o;
    return min == other.min && max == other.max;
  }

  public int hashCode()
  {
    long bits = Double.doubleToLongBits(min) * 31 + Double.doubleToLongBits(max);
    return (int) (bits ^ (bits >>> 32));
  }

  public String toString()
  {
    return "[" + min + ", " + max + "]";
  }
}
