/*
 * A distribution that draws from a stored Range, scaled by a fraction taken from getRandom(), and
 * reports that range as its bounds. It is saved under the type name "uniform", with the range's
 * min and max as its parameters.
 */
package com.alvilin.data.analysis;

import org.jdom.Element;

/**
 * Every value of the range is equally likely.
 */
public class UniformDistribution
  extends DistributionImpl
{
  private static final long serialVersionUID = 1L;

  static final String TYPE = "uniform";

  private final Range range;

  public UniformDistribution(Range range)
  {
    this.range = range;
  }

  public Range getRange()
  {
    return range;
  }

  public Range getBounds()
  {
    return range;
  }

  public double random()
  {
    // Example: range [2, 6] and a fraction of 0.25 give 2 + 0.25 * 4 = 3.
    return range.getFrom() + getRandom().nextDouble() * range.getWidth();
  }

  protected String getTypeName()
  {
    return TYPE;
  }

  protected void parametersToXML(Element element)
  {
    range.toXML(element);
  }

  static UniformDistribution readXML(Element element)
  {
    return new UniformDistribution(Range.fromXML(element));
  }

  public String toString()
  {
    return "UniformDistribution" + range;
  }
}
