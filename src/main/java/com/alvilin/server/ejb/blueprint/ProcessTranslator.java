package com.alvilin.server.ejb.blueprint;

/**
 * Responsible for translating business diagram elements into a consumable format.
 *
 */
public interface ProcessTranslator<S, T> {
  /**
   * Returns a model representation that binds with the source object.
   */
  S getSource();

  /**
   * Returns the translation work.
   */
  T getResult();

  /**
   * Performs translation work from the backing model into a result given the source.
   */
  void translate() throws Exception;

  /**
   * Resets the result and other tracking properties.
   */
  void reset();
}
