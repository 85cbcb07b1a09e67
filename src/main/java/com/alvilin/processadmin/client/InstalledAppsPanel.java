/*
 * Shows the installed snapshots as a list of AppPanel widgets inside the shared details-panel
 * framework. The constructor fills the filter and sort choices and picks the default selections.
 * getLinkObjects then asks the process admin service for snapshots matching the current filter and
 * sort. getLinkPanel builds one AppPanel for each returned object, and displayObject fills it. The
 * title, tabs, actions and pipes hooks return null, and goToPage does nothing.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractDetailsPanel;
import com.alvilin.gwtcommon.client.AbstractListPanel;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;

import java.util.List;

public class InstalledAppsPanel extends AbstractDetailsPanel
{
   public static final String className = "com.alvilin.processadmin.client.InstalledAppsPanel";

   protected FlowPanel actionContainer = new FlowPanel();
   /**
    * Container panel handed to every AppPanel built in getLinkPanel.
    */
   private InstalledAppsContainerPanel parent;

   public InstalledAppsPanel(InstalledAppsContainerPanel parent)
   {
      this.parent = parent;

      // create a custom list of filters
      available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().allFilter(), null, Filter.ALL));
      available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().activeFilter(), null, Filter.ACTIVE));
      available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().defaultFilter(), null, Filter.DEFAULT));
      available_sorts.add(new AbstractListPanel.SortItem(AdminConsoleUtils.getMessages().nameSort(), "NAME"));
      available_sorts.add(new AbstractListPanel.SortItem(AdminConsoleUtils.getMessages().dateSort(), "DATE"));

      // "NAME" matches the key of the first sort item above; getLinkObjects compares the selection
      // against the literal "DATE", so sort keys must stay in step with these strings.
      selectedSort = "NAME";
      selectedFilter = Filter.ACTIVE;

      // onBrowserEvent checks for the same event code sunk here, so the panel receives that event
      // and can cancel its default handling.
      sinkEvents(262144);
   }

   protected String getSortLabel()
   {
      return CommonUtils.getCommonMessages().sortSnapshotsSelectorLabel();
   }

   public Widget getActionsWidget()
   {
      return null;
   }

   protected void getLinkObjects(final AsyncCallback callback)
   {
      // A freshly constructed snapshot serves as the query object; the selected filter and sorter
      // carry the user's choices.
      ClientInstalledSnapshot query = new ClientInstalledSnapshot();
      Sorter sorter = new Sorter(selectedSort);
      // Date sorting is switched to descending order, while name sorting keeps the sorter's
      // default order.
      if (selectedSort.equals("DATE"))
      {
         sorter.setAscendingOrder(false);
      }

      AdminConsoleUtils.getProcessAdminService().getData(query, 0, -1, selectedFilter, sorter, new AsyncCallback<ComplexResult<ClientInstalledSnapshot>>() {
         public void onFailure(Throwable caught)
         {
            callback.onFailure(caught);
         }

         public void onSuccess(ComplexResult<ClientInstalledSnapshot> result)
         {
            // Only the list inside the ComplexResult is forwarded, so the caller's callback
            // receives a List and any other fields of the result are dropped.
            callback.onSuccess(result.getList());
         }
      });
   }

   protected Widget getLinkPanel(AbstractClientObject theObject)
   {
      // The cast holds because the objects come from the snapshot list fetched in getLinkObjects.
      return new AppPanel((ClientInstalledSnapshot) theObject, parent);
   }

   protected Widget getTitleWidget()
   {
      return null;
   }

   protected Widget getTabsWidget()
   {
      return null;
   }

   protected List getPipesLinks()
   {
      return null;
   }

   public void goToPage(List tokens, AsyncCallback callback)
   {

   }

   /**
    * This relies on the widget having been built by getLinkPanel; any other widget type would
    * raise a ClassCastException here.
    */
   protected void displayObject(AbstractClientObject theObject, Widget widget)
   {
      ((AppPanel) widget).displayObject((ClientInstalledSnapshot) theObject);
   }

   public String getInformationContent()
   {
      return AdminConsoleUtils.getHelpMessages().installedAppsInformation_content();
   }

   public String getInformationURL()
   {
      return AdminConsoleUtils.getHelpMessages().installedAppsInformation_url();
   }

   public String getInformationTitle()
   {
      return AdminConsoleUtils.getHelpMessages().installedAppsInformation_title();
   }

   public String getHelpLink()
   {
      return AdminConsoleUtils.getHelpMessages().installedAppsInformation_linkText();
   }

   public void onBrowserEvent(Event event)
   {
      //suppress the browser's default handling of the sunk event
      if (event.getTypeInt() == 262144)
      {
         event.preventDefault();
      }

      // The superclass still handles every event, including the one whose default action was just
      // prevented.
      super.onBrowserEvent(event);
   }
}
