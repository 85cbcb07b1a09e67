package com.alvilin.data.analysis.datasets.compressed;

import com.alvilin.analysis.EventType;

import java.util.EnumSet;

/**
 * Constants having to do with compressed timeline wire format
 */
public class Wire {

  /**
   * Event code marking the end of the stream, one past the last EventType
   */
  public static final int END_OF_STREAM_EVENT = EnumSet.allOf(EventType.class).size();
  /**
   * Number of bits needed to contain an EventType
   */
  public static final int EVENT_BITS = 64 - Long.numberOfLeadingZeros(END_OF_STREAM_EVENT + 1);

  /**
   * Delta relative to previous timestamp is 0
   */
  public static final int TIME_DELTA0 = 0;
  /**
   * Delta relative to previous timestamp is encoded as an 8-bit value
   */
  public static final int TIME_DELTA8 = 1;
  /**
   * Deltas relative to previous timestamp are encoded as an 18-bit value
   */
  public static final int TIME_DELTA18 = 2;
  /**
   * Deltas relative to previous timestamp are encoded as a 56-bit value
   */
  public static final int TIME_DELTA56 = 3;

  /**
   * Deltas below 256 fit in 8 bits.
   */
  public static final int TIME_DELTA6_MAX = 256;
  /**
   * 256 * 256 * 4 = 262144 = 2^18, the exclusive bound for an 18-bit delta.
   */
  public static final int TIME_DELTA18_MAX = 256 * 256 * 4;

  /**
   * Number of bits needed to contain a data type
   */
  public static final int BUSINESS_DATA_TYPE_BITS = 64 - Long.numberOfLeadingZeros(3);

  /**
   * The footer takes 24 bytes.
   */
  public static final int COMPRESSED_TIMELINE_FOOTER_SIZE = 24;

  public static final int COMPRESSED_TIMELINE_MAGIC = 0x00bada55;

  /**
   * Convert an unmodified timestamp value into an encoded timestamp value for the wire
   * @param timestamp an unmodified timestamp (e.g. returned from Date.getTime)
   * @return the shrunk / encoded timestamp
   */
  public static long shrinkDate(long timestamp) {
    // The low 8 bits are dropped, truncating toward negative infinity. For example, 1000 becomes
    // 3, and growDate returns 768, not 1000.
    return timestamp >> 8;
  }

  /**
   * Convert a wire-encoded timestamp into an unchanged timestamp value
   * @param timestamp the shrunk / encoded timestamp
   * @return the original timestamp value
   */
  public static long growDate(long timestamp) {
    return timestamp << 8;
  }

  public static long shrinkDuration(long duration) {
    // Adding 0x80 rounds to the nearest multiple of 256 instead of truncating: 383 becomes 1 (256)
    // and 384 becomes 2 (512).
    return (duration + 0x80) >> 8;
  }

  public static long growDuration(long duration) {
    // This is the inverse of shrinkDuration only up to the 256-unit rounding.
    return duration << 8;
  }


}
