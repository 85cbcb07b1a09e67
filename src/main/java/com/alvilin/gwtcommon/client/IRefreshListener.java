package com.alvilin.gwtcommon.client;

/**
 * Told by an {@link IRefresher} each time the display should be refreshed.
 */
public interface IRefreshListener {
    public void refresh(RefreshEvent event);
}
