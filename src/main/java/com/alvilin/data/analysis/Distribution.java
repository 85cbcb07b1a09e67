package com.alvilin.data.analysis;

import java.util.Random;

import org.jdom.Element;

/**
 * A probability distribution the simulation draws values from (for example execution times in
 * seconds, or the index of the outgoing flow of a gateway).
 */
public interface Distribution
{
  /**
   * Draws one value from this distribution.
   */
  public double random();

  /**
   * Sets the random number source the draws use, so a simulation run can be repeated from its seed.
   */
  public void setRandom(Random random);

  /**
   * The range the drawn values lie in.
   */
  public Range getBounds();

  /**
   * Writes this distribution into the given element; DistributionImpl.fromXML reads it back.
   */
  public void toXML(Element parent);
}
