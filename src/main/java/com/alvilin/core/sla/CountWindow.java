/*
 * Keeps the most recent count values. Each add past that limit evicts the oldest entry, forwards
 * it with its original time to the previous window if one is linked, and notifies the listener.
 */
package com.alvilin.core.sla;

import java.util.LinkedList;

public class CountWindow<V> extends Window<V> {

  private int count;

  public CountWindow(Listener<V> listener, int count) {
    super(listener);
    this.count = count;
  }

  protected void addInternal(long time, V value) {
    addValue(time, value);
    if (getContents().size() > count) {
      long oldTime = getTimes().getFirst();
      V oldValue = getValues().getFirst();
      remove(0);
      if (getPrevious() != null) {
        getPrevious().add(oldTime, oldValue);
      }
    }
    getListener().windowUpdated(this, time, false);
  }

  protected long getWindowStart(long endTime) {
    LinkedList<Long> times = getTimes();
    // An empty window reports a start of 0.
    if (times.size() == 0) return 0;
    return times.getFirst();
  }

}
