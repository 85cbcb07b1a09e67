package com.alvilin.data.analysis;

import java.io.Serializable;
import java.util.Random;

import org.jdom.Element;

/**
 * Base of the distributions. The XML form is the element given to toXML with a "type" attribute
 * naming the kind of distribution and one child element per parameter; fromXML reads it back.
 */
public abstract class DistributionImpl
  implements Distribution, Cloneable, Serializable
{
  private static final long serialVersionUID = 1L;

  public static final String ATTR_TYPE = "type";

  /**
   * Not serialized. After deserialization, the first draw creates a fresh unseeded Random unless
   * setRandom is called again.
   */
  private transient Random random;

  public void setRandom(Random random)
  {
    this.random = random;
  }

  /**
   * The random source set with setRandom, or a private one when none was set.
   */
  protected Random getRandom()
  {
    if (random == null) {
      random = new Random();
    }
    return random;
  }

  /**
   * The value of the "type" attribute that fromXML dispatches on.
   */
  protected abstract String getTypeName();

  /**
   * Writes the parameters of this distribution as children of the element.
   */
  protected abstract void parametersToXML(Element element);

  public void toXML(Element parent)
  {
    parent.setAttribute(ATTR_TYPE, getTypeName());
    // Parameter children are appended, not replaced, so writing twice into the same element leaves
    // duplicate parameters.
    parametersToXML(parent);
  }

  /**
   * Reads a distribution written by toXML. Returns null when the element names no known type.
   */
  public static Distribution fromXML(Element element)
  {
    String type = element.getAttributeValue(ATTR_TYPE);
    if (SingleValue.TYPE.equals(type)) {
      return SingleValue.readXML(element);
    }
    if (UniformDistribution.TYPE.equals(type)) {
      return UniformDistribution.readXML(element);
    }
    if (NormalDistribution.TYPE.equals(type)) {
      return NormalDistribution.readXML(element);
    }
    if (Histogram.TYPE.equals(type)) {
      return Histogram.readXML(element);
    }
    return null;
  }

  public Object clone() throws CloneNotSupportedException
  {
    // A shallow copy: once setRandom was called, the clone shares that Random, and draws from
    // either advance the same sequence.
    return super.clone();
  }

  protected static void addDouble(Element parent, String name, double value)
  {
    Element child = new Element(name);
    child.setText(Double.toString(value));
    parent.addContent(child);
  }

  protected static double getDouble(Element parent, String name, double defaultValue)
  {
    String text = parent.getChildTextTrim(name);
    // A missing or blank child gives the default. Any other text that is not a number throws
    // NumberFormatException.
    if (text == null || text.length() == 0) {
      return defaultValue;
    }
    return Double.parseDouble(text);
  }
}
