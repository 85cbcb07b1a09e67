package com.alvilin.bpd.runtime.monitor;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A time range of a search: from and to are both inclusive, and a null end leaves that side open.
 */
public class TimeInterval implements Serializable
{
  private static final long serialVersionUID = 1L;

  private Calendar from;
  private Calendar to;

  /**
   * Both ends start out null, so the interval is open on both sides.
   */
  public TimeInterval()
  {
  }

  /**
   * Either argument may be null to leave that end open.
   */
  public TimeInterval(Calendar from, Calendar to)
  {
    this.from = from;
    this.to = to;
  }

  public Calendar getFrom() {
    return from;
  }

  public void setFrom(Calendar from) {
    this.from = from;
  }

  public Calendar getTo() {
    return to;
  }

  public void setTo(Calendar to) {
    this.to = to;
  }
}
