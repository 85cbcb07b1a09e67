package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusListener;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.MouseListenerAdapter;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a series of selectable tabs that correspond with TabPanels The tabbar uses a click/active/select action where you select a tab and
 * it displays the corresponding panel
 * 
 */
public class RepositoryTabBar extends FlowPanel implements SourcesTabEvents {
    /**
     * Holds the same list object passed to the constructor, so later calls to addTabs with that
     * list also change this field.
     */
    protected List<Tab> tabs = new ArrayList<Tab>(); // the set of tabs to be managed
    /**
     * Holds one FocusPanel per added tab in add order; a tab's position here is the index passed
     * to selectTab and to listeners.
     */
    protected List tabPanels = new ArrayList(); // the corresponding TabPanels
    protected List<TabListener> listeners = new ArrayList<TabListener>(); // TabListeners
    /**
     * Index into tabPanels. It starts at 0 even when no tab exists, so selectTab needs at least
     * one tab to run.
     */
    private int selectedTab = 0; // the currently selected tab

    /**
     * Creates a tab bar showing the given tabs
     * 
     * @param tabs the tabs to show
     */
    public RepositoryTabBar(List<Tab> tabs) {
        // The list is kept by reference, not copied.
        this.tabs = tabs;

        setStyleName("tab");
        // Each tab is built and added in list order, so list position becomes tab index.
        addTabs(tabs);
    }

    /**
     * Adds the given tabs
     * 
     * @param tabList the tabs to add
     */
    public void addTabs(List<Tab> tabList) {
        for (int i = 0; i < tabList.size(); i++)
            addTab(tabList.get(i));

    }

    /**
     * Adds a new tab onto the panel.
     * 
     * @param tab the new tab
     */
    public void addTab(Tab tab) {

        // do spacing if this is the first item
        if (tabPanels.size() == 0) {
            // The spacer goes in only before the first tab, so it always stays the first child of
            // this panel.
            final FlowPanel spacer = new FlowPanel();
            CommonUtils.addAutomationId(spacer, "gwtcommon.client.repositoryTabBar.flowPanel_0");
            spacer.setStyleName("tabSpacer");
            spacer.add(new HTML("&nbsp;"));
            add(spacer);
        }

        // display clickable tab
        final FocusPanel tabPanel = new FocusPanel();
        // Focus is dropped at once so the tab shows no focus outline after a click.
        tabPanel.addFocusListener(new FocusListener() {
            public void onFocus(Widget sender) {
                // hopefully remove any border
                tabPanel.setFocus(false);
            }

            public void onLostFocus(Widget sender) {
                // do nothing
            }
        });
        CommonUtils.addAutomationId(tabPanel, "gwtcommon.client.repositoryTabBar.focusPanel_tabPanel");

        // The panel is recorded before its index is read, so the first tab gets 0, the second 1,
        // and so on.
        tabPanels.add(tabPanel);
        // Captured as final so the click listener below selects this tab's own index.
        final int index = tabPanels.size() - 1;

        tabPanel.setStyleName("actualtab");
        tabPanel.addStyleName("inline");

        Widget widget = tabPanel;

        // if we have an image, wrap text and image in a container
        if (tab.image != null) {
            FlowPanel fp = new FlowPanel();
            CommonUtils.addAutomationId(fp, "gwtcommon.client.repositoryTabBar.flowPanel_parent");
            fp.addStyleName("inline");
            fp.setStyleName("tabContainer");
            tabPanel.add(fp);
            widget = fp;
        }

        HTML html = new HTML(tab.label);
        ((Panel) widget).add(html);
        // The label is put into the automation id as is, so two tabs with the same label get the
        // same id.
        CommonUtils.addAutomationId(html, "gwtcommon.client.repositoryTabBar.html_" + tab.label);

        if (tab.image != null) {
            ((Panel) widget).add(tab.image);
            tab.image.setStyleName("chevronPlaced");
            tab.image.addStyleName("inline");
        }

        // Centres the tab content through the element's align attribute.
        DOM.setElementAttribute(tabPanel.getElement(), "align", "center");
        add(tabPanel);

        // add a clicklistener to show the corresponding FormPanel
        tabPanel.addClickListener(new ClickListener() {
            public void onClick(Widget sender) {
                selectTab(index);
            }
        });
    }

    /**
     * Selects a tab on the TabBar
     * 
     * @param index the index of the tab
     */
    public void selectTab(final int index) {
        // fire event to listeners
        for (int i = 0; i < listeners.size(); i++) {
            final TabListener listener = listeners.get(i);

            if (!listener.onBeforeTabSelected(this, index)) {
                return; // don't do anything if a listener cancels
            }
        }

        // hide current then show the selected one
        final FocusPanel old = (FocusPanel) tabPanels.get(selectedTab);
        // The selected tab is marked by the DOM id "tab-selected", so only one tab may hold it;
        // the old one is cleared first.
        old.getElement().setAttribute("id", "");
        this.selectedTab = index;

        // No bounds check is made: an index outside 0..size-1 throws here, after the old tab has
        // lost its id and selectedTab has already changed.
        final FocusPanel selected = (FocusPanel) tabPanels.get(selectedTab);
        selected.getElement().setAttribute("id", "tab-selected");

        // fire event to listeners
        for (int i = 0; i < listeners.size(); i++) {
            final TabListener listener = listeners.get(i);
            listener.onTabSelected(this, selectedTab);
        }
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void addTabListener(TabListener listener) {
        if (!this.listeners.contains(listener))
            this.listeners.add(listener);
    }

    public void removeTabListener(TabListener listener) {
        if (this.listeners.contains(listener))
            this.listeners.remove(listener);
    }

    /**
     * Return the index of the selected tab
     * 
     * @return index of selected tab
     */
    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * Definition of a tab, a label with an optional image
     * 
     * 
     */
    static public class Tab {
        public String label = ""; // textual label
        public Image image = null; // an image

        public Tab(String label, Image image) {
            this.label = label;
            this.image = image;
        }
    }

    /**
     * crude tooltip implementation that allows for a list of actions and an information panel right under the mouse attack point
     * 
     * 
     */
    static public abstract class TabPopup extends PopupPanel {

        private static final String ACTION_DIV_HTML_1 = "<div class=\"wsAction\" id=\"";
        private static final String ACTION_DIV_HTML_2 = "\"></div>\n";

        private boolean reallyVisible;

        private List actions = new ArrayList();

        public TabPopup(List actions) {
            super(true); // autohide
            this.actions = actions;

            setAnimationEnabled(true);
        }

        protected abstract void getFlyoverInformation(AsyncCallback callback);

        /**
         * Builds new content on every call and replaces the old widget. Each call also starts a
         * new getFlyoverInformation request.
         */
        protected void rebuildPopup() {
            setStyleName("wsMenuWrapper");
            FocusPanel focusContainer = new FocusPanel();
            CommonUtils.addAutomationId(focusContainer, "gwtcommon.client.repositoryTabBar.focusPanel_0");

            FlowPanel container = new FlowPanel();
            CommonUtils.addAutomationId(container, "gwtcommon.client.repositoryTabBar.flowPanel_0");
            focusContainer.add(container);

            // Writes one placeholder div per action, with the action name as its id, so the loop
            // below can attach each link by that name. Two actions with the same name would clash.
            StringBuffer html = new StringBuffer();
            // prerender the names of all the extensions
            for (int i = 0; i < actions.size(); i++) {
                PipesMenu.ActionLink action = (PipesMenu.ActionLink) actions.get(i);
                html.append(ACTION_DIV_HTML_1);
                html.append(action.name);
                html.append(ACTION_DIV_HTML_2);
            }

            HTMLPanel htmlPanel = new HTMLPanel(html.toString());
            CommonUtils.addAutomationId(htmlPanel, "gwtcommon.client.repositoryTabBar.htmlPanel_0");
            for (int i = 0; i < actions.size(); i++) {
                PipesMenu.ActionLink action = (PipesMenu.ActionLink) actions.get(i);

                HorizontalPanel actionPanel = new HorizontalPanel();
                CommonUtils.addAutomationId(actionPanel, "gwtcommon.client.repositoryTabBar.hPanel_0");
                if (action.icon != null)
                    actionPanel.add(action.icon);
                Hyperlink link = new Hyperlink(action.name, "#");
                CommonUtils.addAutomationId(link, "gwtcommon.client.repositoryTabBar.link_0");
                if (action.listener != null)
                    link.addClickListener(action.listener);
                actionPanel.add(link);
                htmlPanel.add(actionPanel, action.name);
            }

            container.add(htmlPanel);

            final FlowPanel infoPanel = new FlowPanel();
            CommonUtils.addAutomationId(infoPanel, "gwtcommon.client.repositoryTabBar.fPanel_0");
            container.add(infoPanel);

            // Failures are ignored and the info panel stays empty. On success the result must be a
            // Widget, or the cast throws.
            getFlyoverInformation(new AsyncCallback() {

                @Override
                public void onFailure(Throwable caught) {
                }

                @Override
                public void onSuccess(Object result) {
                    Widget w = (Widget) result;
                    infoPanel.add(w);
                }
            });

            // hide on mouseleave
            focusContainer.addMouseListener(new MouseListenerAdapter() {

                @Override
                public void onMouseLeave(Widget sender) {
                    hide();
                }

            });

            setWidget(focusContainer);
        }

        @Override
        public void setPopupPositionAndShow(PositionCallback callback) {
            // we need to rebuild the content each time we show
            rebuildPopup();

            super.setPopupPositionAndShow(callback);

            // Set after the show call, so isVisible stays false while the popup is being
            // positioned.
            reallyVisible = true;
        }

        @Override
        public void hide() {
            super.hide();
            reallyVisible = false;
        }

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            reallyVisible = visible;
        }

        @Override
        protected void onDetach() {
            super.onDetach();
            reallyVisible = false;
        }

        @Override
        public boolean isVisible() {
            // Returns the tracked flag, not the superclass's state.
            return reallyVisible;
        }

    }

    /**
     * MouseOverImage allows for a popup to be displayed over the top left corner of the image, it accounts for hover
     * and positional issues
     * 
     * 
     */
    static public class MouseOverImage extends Image {

        private TabPopup popup = null;

        public MouseOverImage(String imageUrl, TabPopup popup) {
            super(imageUrl);

            this.popup = popup;
        }

        @Override
        public void onBrowserEvent(Event event) {
            // hide the popup (but only if the mouse is not over the popup)
            if (DOM.eventGetType(event) == Event.ONMOUSEOUT && (popup != null && popup.isVisible())) {
                int currentX = DOM.eventGetClientX(event);
                int currentY = DOM.eventGetClientY(event);

                int left = popup.getAbsoluteLeft();
                int top = popup.getAbsoluteTop();

                // check if the mouse is over the popup
                if (currentX >= left && currentX <= (left + popup.getOffsetWidth()) && currentY >= top
                        && currentY <= (top + getOffsetHeight())) {
                    // do nothing
                } else {
                    popup.hide();
                }
            } else if (DOM.eventGetType(event) == Event.ONMOUSEOVER && (popup != null && !popup.isVisible())) {
                // rebuild popup
                popup.rebuildPopup();

                // show popup
                popup.setPopupPositionAndShow(new PopupPanel.PositionCallback() {
                    public void setPosition(int offsetWidth, int offsetHeight) {
                        // Places the popup 4px right and 4px below the image's top-left corner,
                        // e.g. image at (100,50) puts it at (104,54).
                        popup.setPopupPosition(getAbsoluteLeft() + 4, getAbsoluteTop() + 4);
                    }
                });
            } else {
                super.onBrowserEvent(event);
            }
        }
    }
}
