/*
 * Shows one installed snapshot as a details page with three switchable views (exposed items, role
 * bindings, environment variables) and a row of action buttons. The active view lives in
 * currentTabIndex. setCurrent changes it, and manualRefresh then rebuilds the style, the sort and
 * filter choices, the list, the actions and the help text for that view. getLinkObjects fetches
 * rows for the current view from the process admin service, getLinkPanel creates a matching row
 * widget and displayObject fills it, so all three must agree on the index. thisSnapshot must be
 * set through setSnapshot before crumbs or actions are built, because both read it without a null
 * check.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.alvilin.gwtcommon.client.AbstractDetailsPanel;
import com.alvilin.gwtcommon.client.AbstractListPanel;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.ExceptionPopup;
import com.alvilin.gwtcommon.client.ImageButton;
import com.alvilin.gwtcommon.client.LibraryButton;
import com.alvilin.gwtcommon.client.PipesMenu;
import com.alvilin.gwtcommon.client.Span;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;
import com.alvilin.gwtcommon.client.clientObjects.ComplexResult;
import com.alvilin.gwtcommon.client.clientObjects.Filter;
import com.alvilin.gwtcommon.client.clientObjects.Sorter;
import com.alvilin.processadmin.client.api.SnapshotAction;
import com.alvilin.processadmin.client.clientObjects.ClientEnvironmentVariable;
import com.alvilin.processadmin.client.clientObjects.ClientExposedItem;
import com.alvilin.processadmin.client.clientObjects.ClientInstalledSnapshot;
import com.alvilin.processadmin.client.clientObjects.ClientRoleBindingEntry;
import com.alvilin.processadmin.client.snapshotConfig.ConfirmChangePopup;
import com.alvilin.processadmin.client.snapshotConfig.EnvironmentVariableObjectPanel;
import com.alvilin.processadmin.client.snapshotConfig.ExposedItemPanel;
import com.alvilin.processadmin.client.snapshotConfig.MigrateAppPopup;
import com.alvilin.processadmin.client.snapshotConfig.RoleBindingPanel;
import com.alvilin.processadmin.client.snapshotConfig.SyncSettingsPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel that displays the Curently installed snapshot and allows you to drill
 * in for exposed items, role bindings or environment variables
 * 
 * 
 */
public class SnapshotConfigPanel extends AbstractDetailsPanel
{
    /**
     * Holds the fully qualified class name as a literal string, so it must be edited by hand if
     * the class is moved or renamed.
     */
    public static final String className = "com.alvilin.processadmin.client.SnapshotConfigPanel";
    /**
     * Created once and reused: rebuildActions clears and refills it rather than making a new
     * panel, so the widget returned by getActionsWidget stays attached across rebuilds.
     */
    protected FlowPanel actionContainer = new FlowPanel();

    /**
     * Pipe menu labels in display order. Position i must match the index constants below, because
     * getPipesLinks passes i straight to setCurrent. The array is built once, at class load, from
     * the message bundle.
     */
    private static final String[] TAB_ORDER = {
            AdminConsoleUtils.getMessages().exposingTabLabel(),
            AdminConsoleUtils.getMessages().roleBindingsTabLabel(),
            AdminConsoleUtils.getMessages().environmentVariablesTabLabel()};
    /**
     * Starts on the environment variables view (index 2). The constant is declared further down,
     * but as a compile-time constant it is already usable here.
     */
    private int currentTabIndex = ENVIRONMENT_VARIABLES_INDEX;

    /**
     * View indices; they are also positions in TAB_ORDER and in the link list built by
     * getPipesLinks.
     */
    private static final int EXPOSING_INDEX = 0;
    private static final int ROLE_BINDINGS_INDEX = 1;
    private static final int ENVIRONMENT_VARIABLES_INDEX = 2;

    /**
     * Container page, used to navigate to the installed apps list once an uninstall is confirmed.
     */
    private InstalledAppsContainerPanel parentHolder;
    /**
     * Snapshot being shown; package-private and read by every action, query and crumb builder in
     * this class.
     */
    ClientInstalledSnapshot thisSnapshot;

    /**
     * Sets the default sort and filter before rebuildSortsAndFilters, so the menus start on name
     * sorting with every item shown. sinkEvents registers for context menu events so that
     * onBrowserEvent receives them.
     */
    public SnapshotConfigPanel(InstalledAppsContainerPanel parent)
    {
        // Must equal the key of a SortItem added in rebuildSortsAndFilters, since it is passed to
        // new Sorter when exposed items are queried.
        selectedSort = "NAME";
        selectedFilter = Filter.ALL;
        parentHolder = parent;

        sinkEvents(Event.ONCONTEXTMENU);
        rebuildSortsAndFilters();
    }

    public ClientInstalledSnapshot getSnapshot()
    {
        return thisSnapshot;
    }

    protected String getSortLabel()
    {
        return CommonUtils.getCommonMessages().sortSelectorLabel();
    }

    /**
     * Stores the snapshot, then calls the inherited getContentsWidget and discards the widget it
     * returns.
     */
    public void setSnapshot(ClientInstalledSnapshot newSnapshot)
    {
        thisSnapshot = newSnapshot;
        getContentsWidget();
    }

    /**
     * Switches the container to its INSTALLED_APPS view and refreshes it; the set call comes first
     * so the refresh applies to that view.
     */
    private void openInstalledAppsPage() 
    {
		parentHolder.setCurrent("INSTALLED_APPS");      
		parentHolder.refresh();
	}

	/**
     * Overridden from super to not return a tabbed panel.
     * 
     * @see com.alvilin.gwtcommon.client.AbstractDetailsPanel#getTabsWidget()
     */
    public Widget getTabsWidget()
    {
        // Returning null means no tab widget is built; views are switched through the pipe links
        // from getPipesLinks.
        return null;
    }

    /**
     * Builds a server icon, the snapshot's display name in bold and, only for an active snapshot,
     * an " (Active)" suffix. Reads thisSnapshot, so setSnapshot must have run first.
     */
    protected Widget createCrumbs()
    {
        FlowPanel crumb = new FlowPanel();
        crumb.setStyleName("proCrumb");
        Image serverImage = new Image("images/icons/server-16.png");
        serverImage.setStyleName("twProjectTitleIcon");
        crumb.add(serverImage);
        String snapshotName = thisSnapshot.getDisplayName();
        Span snapshotNameSpan = new Span(snapshotName);
        snapshotNameSpan.setStyleName("bold");
        crumb.add(snapshotNameSpan);        
        if (thisSnapshot.getIsActive())
        	crumb.add(new Span(" (Active)"));
        return crumb;
    }

    public Widget getActionsWidget()
    {
        // Each call adds the inline style and rebuilds the buttons before handing back the shared
        // container.
        actionContainer.addStyleName("inline");
        rebuildActions();
        return actionContainer;
    }

    /**
     * Clears actionContainer and adds buttons in this order: activate or deactivate, migrate data,
     * sync settings, make default (conditional) and send tracking definitions. manualRefresh calls
     * it again, so the button set follows the snapshot's current active and default flags.
     */
    protected void rebuildActions()
    {
        actionContainer.clear();

        ImageButton actDeactApplication;
        // Label and style name of the first button depend on whether the snapshot is active.
        if (thisSnapshot.getIsActive())
        {
            actDeactApplication = new ImageButton(AdminConsoleUtils.getMessages().deactivateApp(),
                    "deactivateAppAction");
        }
        else
        {
            actDeactApplication = new ImageButton(AdminConsoleUtils.getMessages().activateApp(),
                    "activateAppAction");
        }

        actDeactApplication.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                ConfirmChangePopup dialog = new ConfirmChangePopup(SnapshotConfigPanel.this, thisSnapshot, SnapshotAction.DEACTIVATE);
                CommonUtils.addAutomationId(dialog, "processadmin.client.snapshotConfig.confirmChangePopup_dialog");
                // A cancelled popup leaves the page as it is; otherwise the list is refreshed and
                // its links rebuilt.
                dialog.addCloseListener(new AbstractRepositoryPopup.ICloseListener()                                
                {
                    public void onClose(AbstractRepositoryPopup theClosed)
                    {
                        if (theClosed.isCancelled())
                            return;                                            
                        refresh(false);
                        rebuildLinks();
                    }
                });
                dialog.showCentered();             
            } 
        });
        
        actionContainer.add(actDeactApplication);

        ImageButton uninstallApp = new ImageButton(AdminConsoleUtils.getMessages().uninstallApp(),
                "uninstallAppAction");
        uninstallApp.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                ConfirmChangePopup dialog = new ConfirmChangePopup(SnapshotConfigPanel.this, thisSnapshot, SnapshotAction.UNINSTALL);
                CommonUtils.addAutomationId(dialog, "processadmin.client.snapshotConfig.confirmChangePopup_dialog");                
                // On a confirmed uninstall the listener leaves this page for the installed apps
                // list instead of refreshing it.
                dialog.addCloseListener(new AbstractRepositoryPopup.ICloseListener()
                {
                    public void onClose(AbstractRepositoryPopup theClosed)
                    {
                        if (theClosed.isCancelled())
                            return;
                        openInstalledAppsPage();
                    }
                });
                dialog.showCentered();                           
            }
        });

        ImageButton migrateDataButton = new ImageButton(AdminConsoleUtils.getMessages().migrateInflightData(),
                "migrateInfliteDataAction");

        migrateDataButton.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                // The migrate popup receives this panel and the snapshot; no close listener is
                // attached, so this panel does not refresh when it closes.
                MigrateAppPopup dialog = new MigrateAppPopup(SnapshotConfigPanel.this, thisSnapshot);
                CommonUtils.addAutomationId(dialog, "processadmin.client.snapshotConfig.migrateAppPopup_dialog");                
                dialog.showCentered();
            }
        });

        actionContainer.add(migrateDataButton);

        ImageButton syncSettingsButton = new ImageButton(AdminConsoleUtils.getMessages().syncSettings(),
                "syncSettingsAction");

        syncSettingsButton.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                // getSnapshot returns the same field as thisSnapshot.
                SyncSettingsPopup popup = new SyncSettingsPopup(SnapshotConfigPanel.this, getSnapshot());
                // Same pattern as the confirm popups: a cancel does nothing, and a confirmed
                // change refreshes and rebuilds the links.
                popup.addCloseListener(new AbstractRepositoryPopup.ICloseListener()
                {
                    public void onClose(AbstractRepositoryPopup theClosed)
                    {
                        if (theClosed.isCancelled())
                            return;
                        refresh(false);
                        rebuildLinks();
                    }
                });
                popup.showCentered();
            }
        });

        actionContainer.add(syncSettingsButton);
        boolean isActive = thisSnapshot.getIsActive();
        // Example: an active, non-default snapshot gets this button; an inactive snapshot or the
        // current default does not.
        if (!thisSnapshot.isDefault() && isActive)
        {
            ImageButton makeDefaultVersionButton = new ImageButton(AdminConsoleUtils.getMessages().
                    makeDefaultVersion(), "makeDeafultAction");
            makeDefaultVersionButton.addClickListener(new ClickListener()
            {
                public void onClick(Widget sender)
                {
                    ConfirmChangePopup dialog = new ConfirmChangePopup(SnapshotConfigPanel.this, thisSnapshot, SnapshotAction.MAKE_DEFAULT);
                    CommonUtils.addAutomationId(dialog, "processadmin.client.snapshotConfig.confirmChangePopup_dialog");                    
                    dialog.addCloseListener(new AbstractRepositoryPopup.ICloseListener()
                    {
                        public void onClose(AbstractRepositoryPopup theClosed)
                        {
                            if (theClosed.isCancelled())
                                return;
                            // Only the links are rebuilt here; unlike the other confirmations,
                            // refresh(false) is not called.
                            rebuildLinks();
                        }
                    });
                    dialog.showCentered();
                }
            });

            actionContainer.add(makeDefaultVersionButton);
        }
        // Added last and regardless of the snapshot's state.
        actionContainer.add(createSendTrackingDefsButton());
    }

    /**
     * Builds a button whose click opens an anonymous popup with a description and a single OK
     * button. OK calls submit, which starts the service call and closes the popup without waiting
     * for the reply.
     */
    private Widget createSendTrackingDefsButton()
    {
        ImageButton sendTrackingDefButton = new ImageButton(AdminConsoleUtils.getMessages().sendTrackingDefinitions(),
        "uninstallAppAction");
        sendTrackingDefButton.addClickListener(new ClickListener()
        {
            public void onClick(Widget sender)
            {
                AbstractRepositoryPopup dialog = new AbstractRepositoryPopup()
                {
                    protected java.util.List<LibraryButton> getButtons()
                    {
                        List<LibraryButton> buttons = new ArrayList<LibraryButton>();
                        LibraryButton ok = new LibraryButton(AdminConsoleUtils.getMessages().okButton());
                        ok.addClickListener(new ClickListener()
                        {
                            public void onClick(Widget sender)
                            {
                                submit();
                            }
                        });

                        buttons.add(ok);

                        return buttons;
                    }

                    // rebuildPanel runs before the inherited showCentered on every show.
                    public void showCentered()
                    {
                        rebuildPanel();
                        super.showCentered();
                    }

                    protected String getTitleText()
                    {
                        return AdminConsoleUtils.getMessages().sendTrackingDefinitions();
                    }

                    public Widget getContents()
                    {
                        FlowPanel contents = new FlowPanel();
                        // Fixed width keeps the description label wrapping at 400 pixels.
                        contents.setWidth("400px");
                        CommonUtils.addAutomationId(contents, "processadmin.client.snapshotConfig.confirmPopup.flowPanel_1");
                        Label descriptionLabel = new Label(AdminConsoleUtils.getMessages().
                                popupSendTrackingDefinitionsLabel());
                        contents.add(descriptionLabel);
                        return contents;
                    }

                    // The reply arrives later: false shows a generic error popup, a failure shows
                    // the thrown exception and true does nothing. close runs immediately, so any
                    // error appears after the dialog is gone.
                    protected void submit()
                    {
                        AdminConsoleUtils.getProcessAdminService().sendTrackingDefinitions(thisSnapshot.
                                getSnapshotID(), new AsyncCallback<Boolean>()
                                {
                                    public void onSuccess(Boolean result)
                                    {
                                        if (!result)
                                            ExceptionPopup.showException(null,
                                                "Error sending tracking definitions.");
                                    }

                                    public void onFailure(Throwable caught)
                                    {
                                        ExceptionPopup.showException(caught);
                                    }
                                });
                        close();
    }
                };
                dialog.showCentered();
                                    }
                                });
        return sendTrackingDefButton;
    }

    /**
     * Clears the inherited filter and sort lists and refills them for the current view. The
     * exposing view gets six filters and name and date sorts; the other two views get none.
     * sortMenu is rebuilt only if it already exists, since this also runs from the constructor.
     */
    private void rebuildSortsAndFilters()
    {
        available_filters.clear();
        available_sorts.clear();
        
        switch (currentTabIndex)
        {
        case EXPOSING_INDEX:
            // The second argument is null for every filter item; the Filter constant is the value
            // used by getLinkObjects.
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().allFilter(), null, Filter.ALL));
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().bpdsFilter(), null, Filter.BPDS));
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().servicesFilter(), null, Filter.SERVICES));
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().ucasFilter(), null, Filter.UCAS));
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().webServicesFilter(), null, Filter.WEBSERVICES));
            available_filters.add(new AbstractListPanel.FilterItem(CommonUtils.getCommonMessages().epvsFilter(), null, Filter.EPVS));

            // NAME and DATE become selectedSort when chosen and feed the Sorter built in
            // getLinkObjects.
            available_sorts.add(new AbstractListPanel.SortItem(AdminConsoleUtils.getMessages().justNameSort(), "NAME"));
            available_sorts.add(new AbstractListPanel.SortItem(AdminConsoleUtils.getMessages().justDateSort(), "DATE"));
            break;
        case ENVIRONMENT_VARIABLES_INDEX:
            // environment variables have no sorts or filters
            break;
        }
        if (sortMenu != null)
        {
            sortMenu.clear();
            rebuildSortMenu(sortMenu);
        }
    }

    /**
     * Loads rows for the current view and always passes callback a plain list, unwrapping
     * ComplexResult with getList where needed. Example: on the exposing view with selectedSort
     * NAME and selectedFilter ALL, it queries exposed items by this snapshot's id and tip flag,
     * with the arguments 0 and -1, a NAME Sorter and Filter.ALL.
     */
    protected void getLinkObjects(final AsyncCallback callback)
    {
        if (grid == null)
        {
        }
        switch (currentTabIndex)
        {
        case EXPOSING_INDEX:
            ClientExposedItem exposedItemQuery = new ClientExposedItem();
            exposedItemQuery.setId(thisSnapshot.getId());
            exposedItemQuery.setTip(thisSnapshot.isTip());
            Sorter sorter = new Sorter(selectedSort);
            // Only exposed items use the user's current filter and sort selections.
            AdminConsoleUtils.getProcessAdminService().getData(exposedItemQuery, 0, -1, selectedFilter,
                    sorter, new AsyncCallback<ComplexResult<ClientExposedItem>>()
                    {

                        public void onFailure(Throwable caught)
                        {
                            callback.onFailure(caught);
                        }

                        public void onSuccess(ComplexResult<ClientExposedItem> result)
                        {
                            callback.onSuccess(result.getList());
                        }

                    });
            break;
        case ROLE_BINDINGS_INDEX:
            ClientRoleBindingEntry roleBindingQuery = new ClientRoleBindingEntry();
            roleBindingQuery.setId(thisSnapshot.getId());
            // Role bindings always use Filter.ALL and no sort, whatever the menus show.
            AdminConsoleUtils.getProcessAdminService().getData(roleBindingQuery, 0, -1, Filter.ALL,
                    Sorter.getNoneSort(), new AsyncCallback<ComplexResult<ClientRoleBindingEntry>>()
                    {
                        public void onFailure(Throwable caught)
                        {
                            callback.onFailure(caught);
                        }

                        public void onSuccess(ComplexResult<ClientRoleBindingEntry> result)
                        {
                            callback.onSuccess(result.getList());
                        }

                    });
            break;
        case ENVIRONMENT_VARIABLES_INDEX:
            // Environment variables come back as a plain list and are forwarded unchanged.
            AdminConsoleUtils.getProcessAdminService().getEnvironmentVariables(
                    getSnapshot().getId(), new AsyncCallback<List<ClientEnvironmentVariable>>()
                    {

                        public void onFailure(Throwable caught)
                        {
                            callback.onFailure(caught);
                        }

                        public void onSuccess(List<ClientEnvironmentVariable> result)
                        {
                            callback.onSuccess(result);
                        }

                    });
            break;
        // An unknown index still answers callback, with an empty list.
        default:
            callback.onSuccess(new ArrayList<AbstractClientObject>());
        }
    }

    /**
     * Creates the row widget for one fetched object. The casts rely on currentTabIndex still
     * matching the view that produced the object; a mismatch throws ClassCastException. An unknown
     * index gives an empty FlowPanel.
     */
    protected Widget getLinkPanel(AbstractClientObject theObject)
    {
        switch (currentTabIndex)
        {
        case EXPOSING_INDEX:
            return new ExposedItemPanel((ClientExposedItem) theObject, thisSnapshot, this);
        case ROLE_BINDINGS_INDEX:
            return new RoleBindingPanel((ClientRoleBindingEntry) theObject, this);
        case ENVIRONMENT_VARIABLES_INDEX:
            return new EnvironmentVariableObjectPanel((ClientEnvironmentVariable) theObject, this);
        }
        return new FlowPanel();
    }

    /**
     * Makes one link per TAB_ORDER entry, copying the loop index into a final local so each
     * listener switches to its own view. The link at currentTabIndex is marked selected; an index
     * outside 0 to 2 would make get throw IndexOutOfBoundsException.
     */
    protected List<PipesMenu.ActionLink> getPipesLinks()
    {
        List<PipesMenu.ActionLink> actionLinks = new ArrayList<PipesMenu.ActionLink>();

        for (int i = 0; i < TAB_ORDER.length; i++)
        {
            final int tabIndex = i;

            actionLinks.add(new PipesMenu.ActionLink(TAB_ORDER[i], new ClickListener()
            {
                public void onClick(Widget sender)
                {
                    setCurrent(tabIndex);
                }
            }));
        }

        actionLinks.get(currentTabIndex).selected = true;

        return actionLinks;
    }

    /**
     * Stores the index, highlights the matching pipe link and rebuilds the whole view through
     * manualRefresh.
     */
    public void setCurrent(int tabIndex)
    {
        currentTabIndex = tabIndex;
        selectPipeAction(currentTabIndex);
        manualRefresh();
    }

    /**
     * Dispatches on the widget's runtime type. Any widget other than an exposed item or role
     * binding panel is cast to EnvironmentVariableObjectPanel, so it must be one.
     */
    protected void displayObject(AbstractClientObject theObject, Widget widget)
    {
        if (widget instanceof ExposedItemPanel)
        {
            ((ExposedItemPanel) widget).displayObject((ClientExposedItem) theObject);
        }
        else if (widget instanceof RoleBindingPanel)
        {
            ((RoleBindingPanel) widget).displayObject((ClientRoleBindingEntry) theObject);
        }
        else
        {
            ((EnvironmentVariableObjectPanel) widget).displayObject((ClientEnvironmentVariable) theObject);
        }
    }

    /**
     * Help content follows the current view; any other index falls back to the installed apps
     * text.
     */
    public String getInformationContent()
    {
        switch (currentTabIndex)
        {
        case ROLE_BINDINGS_INDEX:
            return AdminConsoleUtils.getHelpMessages().roleBindingsInfo_content();
        case ENVIRONMENT_VARIABLES_INDEX:
            return AdminConsoleUtils.getHelpMessages().envVariablesInfo_content();
        case EXPOSING_INDEX:
            return AdminConsoleUtils.getHelpMessages().exposedItemInfo_content();
        }
        return AdminConsoleUtils.getHelpMessages().installedAppsInformation_content();
    }

    /**
     * Same mapping as getInformationContent, but returns the help URL for each view.
     */
    public String getInformationURL()
    {
        switch (currentTabIndex)
        {
        case ROLE_BINDINGS_INDEX:
            return AdminConsoleUtils.getHelpMessages().roleBindingsInfo_url();
        case ENVIRONMENT_VARIABLES_INDEX:
            return AdminConsoleUtils.getHelpMessages().envVariablesInfo_url();
        case EXPOSING_INDEX:
            return AdminConsoleUtils.getHelpMessages().exposedItemInfo_url();
        }
        return AdminConsoleUtils.getHelpMessages().installedAppsInformation_url();
    }

    public String getInformationTitle()
    {
        switch (currentTabIndex)
        {
        case ROLE_BINDINGS_INDEX:
            return AdminConsoleUtils.getHelpMessages().roleBindingsInfo_title();
        case ENVIRONMENT_VARIABLES_INDEX:
            return AdminConsoleUtils.getHelpMessages().envVariablesInfo_title();
        case EXPOSING_INDEX:
            return AdminConsoleUtils.getHelpMessages().exposedItemInfo_title();
        }
        return AdminConsoleUtils.getHelpMessages().installedAppsInformation_content();
    }

    /**
     * Returns link text rather than a URL; the address comes from getInformationURL.
     */
    public String getHelpLink()
    {
        switch (currentTabIndex)
        {
        case ROLE_BINDINGS_INDEX:
            return AdminConsoleUtils.getHelpMessages().roleBindingsInfo_linkText();
        case ENVIRONMENT_VARIABLES_INDEX:
            return AdminConsoleUtils.getHelpMessages().envVariablesInfo_linkText();
        case EXPOSING_INDEX:
            return AdminConsoleUtils.getHelpMessages().exposedItemInfo_linkText();
        }
        return AdminConsoleUtils.getHelpMessages().installedAppsInformation_linkText();
    }

    /**
     * Resets the view in a fixed order: style first, then grid nulled and links cleared so rows
     * from the previous view are dropped. rebuildSortsAndFilters runs before rebuildFilterPanel,
     * so the panel sees the new lists, and the links, actions and help follow.
     */
    public void manualRefresh()
    {
        switchCssStyleOfTab(currentTabIndex);
        grid = null;
        links.clear();
        rebuildSortsAndFilters();
        rebuildFilterPanel();
        rebuildLinks();
        rebuildActions();
        refreshInformation();
    }

    /**
     * setStyleName replaces every existing style name, so exactly one view class remains on the
     * panel; an index outside 0 to 2 gets installedAppsTab.
     */
    private void switchCssStyleOfTab(int tabIndex)
    {
        switch (tabIndex)
        {
        case EXPOSING_INDEX:
            setStyleName("exposingTab");
            break;
        case ROLE_BINDINGS_INDEX:
            setStyleName("roleBindingsTab");
            break;
        case ENVIRONMENT_VARIABLES_INDEX:
            setStyleName("environmentVariablesTab");
            break;
        default:
            setStyleName("installedAppsTab");
            break;
        }
    }

    /**
     * Public entry to the inherited rebuildLinks for callers outside this class's hierarchy.
     */
    public void forceRebuildLinks()
    {
        rebuildLinks();
    }

    // suppress the browser's own context menu
    public void onBrowserEvent(Event event)
    {
        // Context menu events arrive because the constructor sank them; after preventDefault,
        // every event still goes to super.
        if (event.getTypeInt() == Event.ONCONTEXTMENU)
        {
            event.preventDefault();
        }
        super.onBrowserEvent(event);
    }
}
