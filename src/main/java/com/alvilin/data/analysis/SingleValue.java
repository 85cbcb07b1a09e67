/*
 * A distribution that always draws the same stored value, with the zero-width range [value, value]
 * as its bounds. It is saved under the type name "single" with one "value" parameter, which
 * readXML reads back.
 */
package com.alvilin.data.analysis;

import org.jdom.Element;

/**
 * A distribution that always gives the same value.
 */
public class SingleValue
  extends DistributionImpl
{
  private static final long serialVersionUID = 1L;

  static final String TYPE = "single";

  private final double value;

  public SingleValue(double value)
  {
    this.value = value;
  }

  public double getValue()
  {
    return value;
  }

  public Range getBounds()
  {
    return new Range(value, value);
  }

  public double random()
  {
    return value;
  }

  protected String getTypeName()
  {
    return TYPE;
  }

  protected void parametersToXML(Element element)
  {
    addDouble(element, "value", value);
  }

  static SingleValue readXML(Element element)
  {
    // A missing value parameter reads as 0.0.
    return new SingleValue(getDouble(element, "value", 0.0));
  }

  public String toString()
  {
    return "SingleValue(" + value + ")";
  }
}
