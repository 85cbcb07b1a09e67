package com.alvilin.gwtcommon.client;

/**
 * A widget that can reload what it shows.
 */
public interface IRefreshableWidget {
    public void refresh();
}
