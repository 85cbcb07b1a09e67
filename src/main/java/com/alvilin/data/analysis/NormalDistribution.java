package com.alvilin.data.analysis;

import org.jdom.Element;

/**
 * A normal (Gaussian) distribution of the given mean and standard deviation, cut to a range:
 * draws that fall outside the range are drawn again.
 */
public class NormalDistribution
  extends DistributionImpl
{
  private static final long serialVersionUID = 1L;

  static final String TYPE = "normal";

  /** Draws outside the range are retried this many times before the value is clamped. */
  private static final int MAX_TRIES = 100;

  private final double mean;
  private final double standardDeviation;
  private final Range range;

  public NormalDistribution(double mean, double standardDeviation, Range range)
  {
    this.mean = mean;
    this.standardDeviation = standardDeviation;
    this.range = range;
  }

  public double getMean()
  {
    return mean;
  }

  public double getStandardDeviation()
  {
    return standardDeviation;
  }

  public Range getRange()
  {
    return range;
  }

  /**
   * Without a range, a normal distribution is unbounded.
   */
  public Range getBounds()
  {
    return range != null ? range : new Range(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
  }

  public double random()
  {
    double value = mean;
    for (int i = 0; i < MAX_TRIES; i++) {
      // With standard deviation 0 every draw is the mean. If the mean lies outside the range, all
      // tries fail and the result is the clamped mean.
      value = mean + getRandom().nextGaussian() * standardDeviation;
      if (range == null || (value >= range.getFrom() && value <= range.getTo())) {
        return value;
      }
    }
    // The range is non-null here, because a null range returns on the first try.
    return range.clamp(value);
  }

  protected String getTypeName()
  {
    return TYPE;
  }

  protected void parametersToXML(Element element)
  {
    addDouble(element, "mean", mean);
    addDouble(element, "standardDeviation", standardDeviation);
    if (range != null) {
      range.toXML(element);
    }
  }

  static NormalDistribution readXML(Element element)
  {
    // A range is read only when a "min" child exists, matching parametersToXML, which writes min
    // and max only for a non-null range.
    Range range = element.getChild("min") != null ? Range.fromXML(element) : null;
    // A missing mean or standard deviation reads as 0.
    return new NormalDistribution(getDouble(element, "mean", 0.0), getDouble(element, "standardDeviation", 0.0), range);
  }

  public String toString()
  {
    return "NormalDistribution(" + mean + ", " + standardDeviation + ")" + (range != null ? range.toString() : "");
  }
}
