package com.alvilin.bpd.runtime.monitor;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * One ORDER BY term of a process instance search: a column of the instance table and the
 * direction. The column goes into the SQL text, so only a plain column name is accepted.
 */
public class SortRule implements Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * Letters, digits and underscores, not starting with a digit: created_on passes, while "name
   * desc" or "a;b" fails.
   */
  private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private final String column;
  private final boolean ascending;

  /**
   * @throws IllegalArgumentException when column is not a plain column name
   */
  public SortRule(String column, boolean ascending)
  {
    // null is rejected here too, so getColumn never returns "null ".
    if (column == null || !COLUMN_NAME.matcher(column).matches()) {
      throw new IllegalArgumentException("Not a column name: " + column);
    }
    this.column = column;
    this.ascending = ascending;
  }

  /**
   * The column followed by a space, ready for the direction to be appended.
   */
  public String getColumn() {
    return column + " ";
  }

  public boolean isAscending() {
    return ascending;
  }
}
