package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Non visual widget for working with paginated lists on the client side.
 */
public class Paginator {

   /**
    * Used until setPageSize is called; every element offset and page count below divides by this
    * value.
    */
   public static final int DEFAULT_PAGE_SIZE = 20;

   private int pageSize = DEFAULT_PAGE_SIZE;

   private int currentPage = 1;
   
   private int pageCount = 1;
   
   /**
    * Stays at -1 until setElementCount runs; the widget then prints -1 as the total and as the
    * range end.
    */
   private int elementCount = -1;

   private ArrayList<PageListener> listeners;

   // inner panel
   private PaginatorWidget widget;

   /**
    * The widget is built here and keeps a reference back to this paginator, which it reads again
    * on every refresh.
    */
   public Paginator() {
      widget = new PaginatorWidget(this);
   }

   public Widget getWidget() {
      return widget;
   }

   /**
    * If the <code>newPageNumber</code> is those same as the current
    * page nuimber then nothing is done, otherwise eveybody
    * interested by changes of the current page will be notified
    * by calling to thier <code>PageListener.firePageChanged()</code> method.
    * @see #addPageListener(PageListener)
    * @param newPageNumber the new page number
    */
   public void setPage(int newPageNumber) {
      // Pages are 1-based; the new number is taken as given and is not checked against pageCount.
      if (newPageNumber != currentPage) {
         currentPage = newPageNumber;
         // Listeners are notified before the widget redraws, so they see the new page while the
         // old links are still shown.
         firePageListeners(newPageNumber);
         widget.refreshWidget(pageCount, currentPage);
      }
   }

   public int getFirstElementOnCurrentPage() {
      // Zero-based offset of the first element, e.g. page 3 with size 20 gives 40.
      return pageSize * (currentPage - 1);
   }
   
   /**
    * 
    * @return -1 if the elements count is not set
    */
   public int getElementCount() {
      return elementCount;
   }

   public void setPaging(int newPageCount, int newCurrentPage) {
      currentPage = newCurrentPage;
      pageCount = newPageCount;
      recalculatePaging();
   }

   /**
    * A current page past the end is reset to page 1 rather than to the last page, so the widget's
    * assertion holds.
    */
   private void recalculatePaging() {
      if (currentPage > pageCount) {
         currentPage = 1;
      }
      widget.refreshWidget(pageCount, currentPage);
   }

   public void setPageCount(int newPageCount) {
      pageCount = newPageCount;
      recalculatePaging();
   }

   public void setPageSize(int newPageSize) {
      pageSize = newPageSize;
      if (elementCount >= 0) {
         pageCount = (int) Math.ceil((double) elementCount / pageSize);
      }
      recalculatePaging();
   }

   public int getPageSize() {
      return pageSize;
   }

   public void setElementCount(int newElementCount) {
      // Repeating the same count does nothing, so the widget is not redrawn.
      if (elementCount != newElementCount) {
         elementCount = newElementCount;
         // Rounds up so a partial last page counts, e.g. 41 elements at size 20 give 3 pages; a
         // count of 0 gives 0 pages and hides the widget.
         int newPageCount = (int) Math.ceil((double) newElementCount / pageSize);
         setPageCount(newPageCount);
      }
   }

   private void firePageListeners(int pageNumber) {
      if (listeners != null) {
         for (PageListener listener : listeners) {
            listener.firePageChanged(pageNumber);
         }
      }
   }

   public void addPageListener(PageListener listener) {
      if (listeners == null) {
         listeners = new ArrayList<PageListener>();
      }
      listeners.add(listener);
   }

   public void removePageListener(PageListener listener) {
      if (listeners != null) {
         listeners.remove(listener);
      }
   }

   public int getPageCount() {
      return pageCount;
   }

   public static interface PageListener extends EventListener {

      /**
       * Called each time when the paginator's page was changed.
       */
      public void firePageChanged(int pageNumber);
   }
}
