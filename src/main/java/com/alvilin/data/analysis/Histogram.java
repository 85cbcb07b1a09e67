package com.alvilin.data.analysis;

import java.util.Iterator;

import org.jdom.Element;

/**
 * A range cut into buckets of equal width, each with a weighting. A draw picks a bucket with a
 * chance proportional to its weighting, then a value evenly inside that bucket; bucket i covers
 * [min + i * width, min + (i + 1) * width).
 */
public class Histogram
  extends DistributionImpl
{
  private static final long serialVersionUID = 1L;

  static final String TYPE = "histogram";

  private final Range range;
  private double[] weightings;

  public Histogram(Range range, int bucketCount)
  {
    if (bucketCount <= 0) {
      throw new IllegalArgumentException("a histogram needs at least one bucket: " + bucketCount);
    }
    this.range = range;
    // Weightings start at 0, so a new histogram draws every bucket equally until some weighting is
    // set.
    this.weightings = new double[bucketCount];
  }

  public Range getRange()
  {
    return range;
  }

  public Range getBounds()
  {
    return range;
  }

  public int getBucketCount()
  {
    return weightings.length;
  }

  public double getWeightingAt(int index)
  {
    return weightings[index];
  }

  public void setWeightingAt(int index, double weighting)
  {
    if (weighting < 0) {
      throw new IllegalArgumentException("negative weighting " + weighting + " at " + index);
    }
    weightings[index] = weighting;
  }

  public double getTotalWeighting()
  {
    double total = 0;
    for (int i = 0; i < weightings.length; i++) {
      total += weightings[i];
    }
    return total;
  }

  /**
   * A value from a bucket chosen by weighting. The value stays below range max, so its integer
   * part is the bucket index when the range starts at 0 with buckets of width 1. With no
   * weighting at all every bucket is equally likely.
   */
  public double random()
  {
    // For example, the range [0, 10] with 5 buckets gives width 2, and bucket 3 covers [6, 8).
    double bucketWidth = range.getWidth() / weightings.length;
    double total = getTotalWeighting();
    int bucket;
    if (total <= 0) {
      bucket = getRandom().nextInt(weightings.length);
    } else {
      // For example, weightings {1, 0, 3} give total 4. A pick of 2.5 passes bucket 0 (leaving
      // 1.5), skips the empty bucket 1, and lands in bucket 2.
      double pick = getRandom().nextDouble() * total;
      bucket = weightings.length - 1;
      for (int i = 0; i < weightings.length; i++) {
        if (weightings[i] > 0 && pick < weightings[i]) {
          bucket = i;
          break;
        }
        pick -= weightings[i];
      }
      // rounding can leave the pick past the last weighted bucket: take the last weighted one
      while (weightings[bucket] <= 0 && bucket > 0) {
        bucket--;
      }
    }
    // Rounding in this product can reach the bucket's end. The next line moves such a value just
    // below it, so it stays inside the chosen bucket.
    double value = range.getFrom() + (bucket + getRandom().nextDouble()) * bucketWidth;
    double bucketEnd = range.getFrom() + (bucket + 1) * bucketWidth;
    return value < bucketEnd ? value : Math.nextDown(bucketEnd);
  }

  protected String getTypeName()
  {
    return TYPE;
  }

  protected void parametersToXML(Element element)
  {
    range.toXML(element);
    Element buckets = new Element("buckets");
    for (int i = 0; i < weightings.length; i++) {
      addDouble(buckets, "weighting", weightings[i]);
    }
    element.addContent(buckets);
  }

  static Histogram readXML(Element element)
  {
    Element buckets = element.getChild("buckets");
    // Without a buckets element the histogram gets one bucket with weighting 0, which draws evenly
    // over the whole range.
    java.util.List children = buckets != null ? buckets.getChildren("weighting") : java.util.Collections.EMPTY_LIST;
    // At least one bucket, since the constructor rejects zero.
    Histogram histogram = new Histogram(Range.fromXML(element), Math.max(1, children.size()));
    int i = 0;
    for (Iterator it = children.iterator(); it.hasNext(); i++) {
      // Non-numeric text throws NumberFormatException, and a negative weighting throws
      // IllegalArgumentException.
      histogram.setWeightingAt(i, Double.parseDouble(((Element) it.next()).getTextTrim()));
    }
    return histogram;
  }

  public Object clone() throws CloneNotSupportedException
  {
    Histogram clone = (Histogram) super.clone();
    // The array is copied so that setWeightingAt on the clone leaves the original alone. Range has
    // only final fields, so sharing it is enough.
    clone.weightings = weightings.clone();
    return clone;
  }
}
