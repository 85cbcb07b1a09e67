/*
 * Hosts a set of keyed repository panels supplied by the subclass and shows one of them at a time,
 * cross-fading from the old panel to the new one. The constructor fills the panel map through
 * initPanels and picks the default key. setCurrent swaps the visible panel. goToPage only records
 * a pending key in newPanel, which the next refresh turns into the visible panel. The container
 * also keeps breadcrumb links and passes selection changes on to registered listeners.
 */
package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.alvilin.gwtcommon.client.clientObjects.AbstractClientObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractContainerPanel extends FlowPanel {
    public static final String LIST_PANEL_KEY = "list panel key";
    public static final String DETAILS_PANEL_KEY = "details panel key";

    private List<PipesMenu.ActionLink> crumbs = new ArrayList<PipesMenu.ActionLink>();

    private List<ISelectionListener> selectionListeners = new ArrayList<ISelectionListener>();

    private Map<String, AbstractRepositoryPanel> panelMap = null;

    private String current = null;
    private String newPanel = null;

    public AbstractContainerPanel() {
        setStyleName("twMainPanel");
        // initPanels runs inside the superclass constructor, so an override runs before the
        // subclass's own field initializers and cannot rely on them.
        panelMap = initPanels();
        // Nothing is added to the panel here, so the widget count stays zero until the first
        // setCurrent, and the first-time check depends on that.
        current = getDefaultPanelKey();

    }

    protected String getDefaultPanelKey() {
        return LIST_PANEL_KEY;
    }

    protected abstract Map<String, AbstractRepositoryPanel> initPanels();

    public final void setCurrent(String panelKey) {
        // Unknown keys are ignored, which leaves the displayed panel and any pending key
        // unchanged.
        if (!panelMap.containsKey(panelKey)){
            return;
        }

        final boolean isFirstTime = getWidgetCount() == 0;
        final boolean oldIsNew = panelKey.equals(current);
        // Asking again for the panel already on screen only refreshes it, with no fade.
        if (oldIsNew && !isFirstTime) {
            getCurrentPanel().refresh();
            return;
        } else {
            final AbstractRepositoryPanel oldPanel = getCurrentPanel();
            if (!oldIsNew && !isFirstTime)
                CommonUtils.setPosition(oldPanel, CommonUtils.StylePosition.Absolute);
            current = panelKey;
            AbstractRepositoryPanel newPanel = getCurrentPanel();
            newPanel.refresh();
            newPanel.setOpacity(0);
            this.add(newPanel);
            FadeAnimation fadeInNewPanelAnimation = new FadeAnimation(newPanel);
            // The command given to fadeTo removes the old panel and restores its relative
            // positioning so it lays out normally when shown again; on first display there is no
            // old panel to remove.
            fadeInNewPanelAnimation.fadeTo(1, 200, new Command() {
                public void execute() {
                    if (!oldIsNew && !isFirstTime) {
                        AbstractContainerPanel.this.remove(oldPanel);
                        CommonUtils.setPosition(oldPanel, CommonUtils.StylePosition.Relative);
                    }
                }
            });
        }
        // This is reached only on the switch path; the refresh-only path returns earlier and
        // leaves any pending key set.
        newPanel = null;
    }

    /**
     * A key recorded by goToPage takes precedence over the current one.
     */
    public void refresh() {
        if (newPanel != null) {
            setCurrent(newPanel);
        } else {
            setCurrent(current);
        }
    }

    public void refreshContents() {
        getCurrentPanel().refreshContents();
    }

    public void addSelectionListener(ISelectionListener listener) {
        // Duplicate registrations are ignored, so each listener is told once per selection.
        if (!selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
        }
    }

    public void removeSelectionListener(ISelectionListener listener) {
        if (selectionListeners.contains(listener)) {
            selectionListeners.remove(listener);
        }
    }

    public void setSelectedObject(AbstractClientObject theObject) {
        for (ISelectionListener listener : selectionListeners) {
            listener.selectionChanged(theObject);
        }
    }

    public void addCrumb(PipesMenu.ActionLink action) {
        crumbs.add(action);
    }

    /**
     * Returns the live list, so changes made by callers change the stored crumbs.
     */
    public List<PipesMenu.ActionLink> getCrumbs() {
        return crumbs;
    }

    protected AbstractRepositoryPanel getCurrentPanel() {
        return panelMap.get(current);
    }

    /**
     * The first token picks the panel and the rest are passed down to it. For example,
     * [LIST_PANEL_KEY, "42"] records the list key and calls that panel's goToPage with ["42"]. An
     * empty list returns without invoking the callback.
     */
    public void goToPage(List<String> tokens, final AsyncCallback callback) {
        if (tokens.size() == 0)
            return;

        String token = tokens.get(0);
        if (panelMap.containsKey(token)) {
            AbstractRepositoryPanel panel = panelMap.get(token);
            newPanel = token;
            if (tokens.size() > 1) {
                panel.goToPage(CommonUtils.subList(tokens, 1, tokens.size()), callback);
            } else {
                callback.onSuccess(this);
            }
        } else {
            // For an unknown token the user sees two alerts, and the callback is never called.
            Window.alert("AbstractContainerPanel.goToPage token: " + token);
            Window.alert(CommonUtils.getCommonMessages().unableToNavigateError());
        }
    }

     public void setOpacity(double opacity) {
        getElement().getStyle().setProperty("opacity", "" + opacity);
    }
}
