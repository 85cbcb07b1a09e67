/*
 * Wraps a raw map of values keyed by property name, and compares and hashes results purely by that
 * map's contents.
 */
package com.alvilin.data.api;

import java.util.Map;

public class QueryResult {

  private Map valuesByPropertyName;

  public QueryResult(Map valuesByPropertyName) {
    this.valuesByPropertyName = valuesByPropertyName;
  }

  public Map getValuesByPropertyName() {
    return valuesByPropertyName;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    QueryResult result = (QueryResult) o;

    // Null-safe comparison: two results whose maps are both null are equal, and a null map never
    // equals a non-null one.
    if (valuesByPropertyName != null ? !valuesByPropertyName.equals(result.valuesByPropertyName) : result.valuesByPropertyName != null)
      return false;

    return true;
  }

  public int hashCode() {
    return (valuesByPropertyName != null ? valuesByPropertyName.hashCode() : 0);
  }

}
