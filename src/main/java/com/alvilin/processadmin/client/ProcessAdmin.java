/*
 * GWT entry point that builds the admin console panel, makes it the only widget in the root panel,
 * and starts a timer refresher. Each refresh event then calls refreshContents on that panel.
 */
package com.alvilin.processadmin.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.RootPanel;
import com.alvilin.gwtcommon.client.AbstractRepositoryPopup;
import com.alvilin.gwtcommon.client.CommonUtils;
import com.alvilin.gwtcommon.client.IRefreshListener;
import com.alvilin.gwtcommon.client.IRefresher;
import com.alvilin.gwtcommon.client.RefreshEvent;
import com.alvilin.gwtcommon.client.TimerRefresher;

public class ProcessAdmin implements EntryPoint, IRefreshListener
{
    /**
     * Static and null until onModuleLoad runs, so getAdminConsolePanel returns null before the
     * module has loaded.
     */
    private static AdminConsolePanel panel = null;
    private IRefresher refresher = null;

    public void onModuleLoad()
    {
        panel = new AdminConsolePanel();

        CommonUtils.addAutomationId(panel, "repository.client.processAdmin.adminConsolePanel_0");
        RootPanel.get().clear();
        RootPanel.get().add(panel);

        refresher = getRefresher();
        // The listener is registered before start so that no refresh event fires without reaching
        // this class.
        refresher.addListener(this);
        refresher.start();

        //preload images used by repository popups
        AbstractRepositoryPopup.preloadImages();
    }

    private IRefresher getRefresher()
    {
        return new TimerRefresher();
    }

    public void refresh(RefreshEvent event)
    {
        panel.refreshContents();
    }

    public static AdminConsolePanel getAdminConsolePanel()
    {
        return panel;
    }
}
