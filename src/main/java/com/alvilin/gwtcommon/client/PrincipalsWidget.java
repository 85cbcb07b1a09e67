/*
 * Lists principals as rows in a container, with an optional header above and an optional add
 * button below. Subclasses supply behavior through protected hooks: createPopup gives the add
 * dialog, internalRefresh reloads data, and createHeader and createRow shape the table. Closing
 * the popup without cancelling calls internalRefresh. Loaded data reaches the rows through
 * refreshMembersCallback or refresh(list), both of which replace all rows. When selection is on,
 * clicking a row moves the single highlight to it, tracked in selectedRow.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.clientObjects.ClientPrincipal;

import java.util.List;

public class PrincipalsWidget extends FlowPanel {

   private boolean includeAddButton;

   private boolean includeRemoveButtons;

   private boolean supportsSelection;

   private FlowPanel rowContainer;

   // selected row (if supports selection)
   private PrincipalRow selectedRow;

   /**
    * Meant for asynchronous loads: a success replaces all rows, and a failure leaves the current
    * rows as they are.
    */
   protected AsyncCallback<List<ClientPrincipal>> refreshMembersCallback = new AsyncCallback<List<ClientPrincipal>>() {

      public void onFailure(Throwable caught) {
         // ignore
      }

      public void onSuccess(List<ClientPrincipal> result) {
         refresh(result);
      }

   };

   public PrincipalsWidget(boolean includeAddButton, boolean includeRemoveButtons,
      boolean supportsSelection) {
      this.includeAddButton = includeAddButton;
      this.includeRemoveButtons = includeRemoveButtons;
      this.supportsSelection = supportsSelection;

      setStyleName("manageUserAccessWidget");
      // A subclass may return null from createHeader to leave out the header.
      Widget header = createHeader();
      if (header != null) {
         add(header);
      }

      rowContainer = new FlowPanel();
      rowContainer.setStyleName("userAccessRowsContainer");
      add(rowContainer);

      // The button is added after the container, so it sits below the rows.
      if (includeAddButton) {
         // add button
         LibraryButton addButton = new LibraryButton("Add Users/Groups");
         add(addButton);
         addButton.addClickListener(createAddListener());
      }
   }

   public ClickListener createAddListener() {
      return new ClickListener() {
         public void onClick(Widget sender) {
            AddUsersAndGroupsPopup popup = createPopup(PrincipalsWidget.this);
            // createPopup returns null here, so the button does nothing unless a subclass supplies
            // a popup.
            if (popup != null) {
               popup.addCloseListener(new AbstractRepositoryPopup.ICloseListener() {
                  @Override
                  public void onClose(com.alvilin.gwtcommon.client.AbstractRepositoryPopup theClosed) {
                     // A cancelled popup skips the reload.
                     if (!theClosed.isCancelled()) {
                        internalRefresh();
                     }
                  }
               });
               popup.showCentered();
            }
         }
      };
   }

   public boolean isIncludeAddButton() {
      return includeAddButton;
   }

   public boolean isIncludeRemoveButtons() {
      return includeRemoveButtons;
   }

   public boolean isSupportsSelection() {
      return supportsSelection;
   }

   public void addPrincipals(List<ClientPrincipal> principals) {
      // Rows are appended to the existing ones; a null list adds nothing, and a principal given
      // twice gets two rows.
      if (principals != null) {
         for (ClientPrincipal principal : principals) {
            PrincipalRow row = createRow(principal);
            if (supportsSelection) {
               row.addClickListener(new ClickListener() {

                  public void onClick(Widget sender) {
                     // Unselecting the previous row first keeps at most one row highlighted.
                     if (selectedRow != null) {
                        selectedRow.unselect();
                     }
                     row.select();
                     selectedRow = row;
                  }
               });
            }
            rowContainer.add(row);
         }
      }
   }

   /**
    * Clears and refills container with new <code>principals</code>.
    * Indicated for refreshing widget from external code.
    * @param principals the principals to show
    */
   public void refresh(List<ClientPrincipal> principals) {
      // The selection is dropped along with the old rows, so a later click never unselects a
      // detached row.
      selectedRow = null;
      rowContainer.clear();
      addPrincipals(principals);
   }

   /**
    * Refreshes if possible.
    */
   public void refresh() {
      // Does nothing unless a subclass overrides internalRefresh.
      internalRefresh();
   }

   protected AddUsersAndGroupsPopup createPopup(Widget parent) {
      return null;
   }

   /**
    * Used to emulate abstract method - does NOTHING by default.
    */
   protected void internalRefresh() {
      // intentionally empty
   }

   public void setTableHeight(String height) {
      // Only the row area gets the height; the header and the add button sit outside it.
      rowContainer.setHeight(height);
   }

   protected FlowPanel createHeader() {
      return new PrincipalRow.Header();
   }

   protected PrincipalRow createRow(ClientPrincipal principal) {
      // Each row gets the widget's remove-button setting.
      return new PrincipalRow(principal, includeRemoveButtons);
   }
}
