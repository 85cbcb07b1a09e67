package com.alvilin.gwtcommon.client;

/**
 * Tells its listeners when to refresh, between start and stop.
 */
public interface IRefresher {
    public void addListener(IRefreshListener listener);

    public void removeListener(IRefreshListener listener);

    public void start();

    public void stop();
}
