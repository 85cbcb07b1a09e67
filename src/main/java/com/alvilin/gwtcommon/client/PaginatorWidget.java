/*
 * Draws the page controls for a Paginator. Each refresh clears the inner list panel and rebuilds
 * it from the current page, the page count and the page size: First and Back links, a label
 * showing the visible range, then Next and Last links. Each link holds a click listener bound to a
 * fixed page number, and a click calls the paginator's setPage, which calls refreshWidget again to
 * redraw. The whole root is hidden when there is at most one page.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class PaginatorWidget extends Widget {

   private ListPanel panel;

   private SimplePanel parent;

   private Paginator paginator;
   
   private FlowPanel root = new FlowPanel();

   public PaginatorWidget(Paginator paginator) {
      root.addStyleName("pagingWidget");
      root.setVisible(false);
      parent = new SimplePanel();
      parent.addStyleName("pagingParent");
      root.add(parent);

      panel = new ListPanel();
      panel.setStyleName("paging");
      parent.add(panel);

      // The widget takes over the root panel's DOM element, so attaching this widget shows the
      // root and the panels nested in it.
      setElement(root.getElement());

      this.paginator = paginator;
   }

   public void onBrowserEvent(Event event) {
      if (event.getTypeInt() == Event.ONCLICK) {
         // this event is passed to the panel because it contains added links
         // that when clicked needs to be handled
         panel.onBrowserEvent(event);
      }
      super.onBrowserEvent(event);
   }

   public void refreshWidget(int pageCount, int currentPage) {
      assert pageCount >= currentPage : "Current page number should be less or equal to page count.";
      
      panel.clear();
      
      if (pageCount > 1) {
         // First appears only from page 3 on, since on page 2 the Back link already leads to page
         // 1.
         if (currentPage > 2) {
            HTML newest = getPageLink(1, "&laquo; First");
            panel.add(newest);
         }

         if (currentPage > 1) {
            HTML newer = getPageLink(currentPage - 1, "&#8249; Back");
            panel.add(newer);
         }

         // For example, with page size 20, page 3 and 45 elements, rangeStart is 41 and
         // expectedEnd is 60, so rangeEnd is cut down to 45 and the label reads "41 - 45 of 45".
         final int rangeStart = paginator.getFirstElementOnCurrentPage() + 1;
         final int expectedEnd = rangeStart + paginator.getPageSize() - 1;
         final int rangeEnd = expectedEnd > paginator.getElementCount() ? paginator.getElementCount() : expectedEnd;
         final Label viewing = 
            new HTML(rangeStart + " - " + rangeEnd + " of " + paginator.getElementCount());
         viewing.addStyleName("viewing");
         panel.add(viewing);
         
         // Next and Last take the page count from the paginator itself rather than from the
         // pageCount argument.
         final int lastPage = paginator.getPageCount();
         
         if (currentPage < lastPage) {
            HTML older = getPageLink(currentPage + 1, "Next &#8250;");
            panel.add(older);
         }
         
         // Last is left out on the second-to-last page, where Next already reaches it.
         if (currentPage < lastPage - 1) {
            HTML oldest = getPageLink(lastPage, "Last &raquo;");
            panel.add(oldest);
         }
         
         root.setVisible(true);
      } else {
         root.setVisible(false);
      }
   }

   private HTML getPageLink(int pageNumber, String text) {
      HTML link = new HTML(text);
      link.addClickListener(new PageClickListener(pageNumber));
      link.addStyleName("pageLink");
      return link;
   }

   private class PageClickListener implements ClickListener {

      private int pageNumber;

      /**
       * The page number is fixed when the link is built; each redraw creates new links and new
       * listeners.
       */
      public PageClickListener(int pageNumber) {
         this.pageNumber = pageNumber;
      }

      public void onClick(Widget sender) {
         paginator.setPage(pageNumber);
      }

   }
}
