package com.alvilin.server.eai.soap.array;

/**
 * Holder for an array passed into a web service as a single object.
 */
public interface WSArrayWrapper {
  /**
   * Returns the wrapped elements as a plain array.
   */
  public Object[] retrieveArray();
}
