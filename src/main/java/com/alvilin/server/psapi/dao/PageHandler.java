/*
 * Holds one page of a larger result list together with the page's offset, the full list size and
 * the page size, and works out navigation from these. For example, start 40 with five items and a
 * total of 45 has no next page.
 */
package com.alvilin.server.psapi.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PageHandler implements Serializable {

  public final static PageHandler EMPTY_PAGE =
    new PageHandler(Collections.EMPTY_LIST, 0, 0, 0);

  private List objects;
  private int start;
  private int containingListSize;
  private int maxSize;

  public PageHandler(List list, int start, int containingListSize, int maxSize) {
    // The list is copied, so later changes to the caller's list do not alter the page.
    this.objects = new ArrayList(list);
    this.start = start;
    this.containingListSize = containingListSize;
    this.maxSize = maxSize;
  }

  public List getList() {
    return objects;
  }

  public boolean hasNextPage() {
    return (start + objects.size()) < containingListSize;
  }

  public double getTotalPages() {
    // For example, 45 items at 20 per page gives 2.25, which is rounded up to 3.
    double totalPages = containingListSize/(double)maxSize;
    return Math.ceil(totalPages);
  }

  public boolean hasPreviousPage() {
    return start > 0;
  }

  public int getStartOfNextPage() {
    return start + objects.size();
  }

  public int getStartOfPreviousPage() {
    // Clamped at zero: start 10 with page size 20 gives 0, not -10.
    return Math.max(start - maxSize, 0);
  }

  public int getMaxRows() {
    return maxSize;
  }

  public int getSize() {
    return objects.size();
  }

}
