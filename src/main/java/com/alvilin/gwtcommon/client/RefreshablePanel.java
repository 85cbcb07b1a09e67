package com.alvilin.gwtcommon.client;

import com.google.gwt.user.client.ui.FlowPanel;

/**
 * A panel which can be refreshed
 * 
 */
public abstract class RefreshablePanel extends FlowPanel implements IRefreshableWidget {

   /**
    * Called when the panel should be refreshed.
    */
   @Override
   public abstract void refresh();
}
