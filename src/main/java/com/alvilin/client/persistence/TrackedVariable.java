/*
 * A tracked-variable record with its type names. STRING_TYPE and NUMBER_TYPE are padded with two
 * spaces to eight characters, the same width as DATE_TYPE ("datetime"). Exact comparisons against
 * them need that padding.
 */
package com.alvilin.client.persistence;

import com.alvilin.client.persistence.autogen.TrackedVariableAutoGen;

public class TrackedVariable extends TrackedVariableAutoGen
{
  public static final String STRING_TYPE = "string" + ' ' + ' ';
  public static final String NUMBER_TYPE = "number" + ' ' + ' ';
  public static final String DATE_TYPE = "datetime";

  public TrackedVariable()
  {}

  public TrackedVariable(TrackingGroup parent)
  {
    super(parent);
  }

}
