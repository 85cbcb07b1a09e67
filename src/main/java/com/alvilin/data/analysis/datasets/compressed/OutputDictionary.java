/*
 * Counts dictionary hits and misses and sums the code width of each hit, then logs the hit rate
 * and average width; counting runs only when debug logging was on at class load.
 */
package com.alvilin.data.analysis.datasets.compressed;

import org.apache.log4j.Logger;

public abstract class OutputDictionary extends GrowableDictionary {

  public static final Logger logger = Logger.getLogger(OutputDictionary.class);
  /**
   * Read once, so turning debug on later leaves counting off.
   */
  public static final boolean logDebug = logger.isDebugEnabled();

  private String name;
  private int hits, misses;
  private long hitLength;

  protected OutputDictionary(String name) {
    this.name = name;
  }

  protected void hit() {
    if (logDebug) {
      hits++;
      hitLength += getBitLength();
    }
  }

  protected void miss() {
    if (logDebug) {
      misses++;
    }
  }

  public void printStats() {
    if (logDebug) {
      int total = hits + misses;
      // Long math avoids overflow: 3 hits and 1 miss give 75.
      int percent = total == 0 ? 0 : (int) (hits * 100L / total);
      int encoding = hits == 0 ? 0 : (int) (hitLength / hits);
      logger.debug("Dictionary '" + name + "':\n" +
          "  hits = " + hits + " (" + percent + "%) at average " + encoding + " bits" +
          (hasBeenReset() ? " RESET" : ""));
    }
  }
}
