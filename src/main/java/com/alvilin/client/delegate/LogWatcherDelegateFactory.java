/*
 * Exposes a single shared factory instance. Each newInstance call asks the Registry for whatever
 * LogWatcherDelegate implementation it supplies, and the factory caches nothing itself.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class LogWatcherDelegateFactory implements AbstractDelegateFactory<LogWatcherDelegate> {

    private static final LogWatcherDelegateFactory instance = new LogWatcherDelegateFactory();
    public static LogWatcherDelegateFactory getInstance() { return instance; }

    public LogWatcherDelegate newInstance() {
        return Registry.getInstance().getDelegate(LogWatcherDelegate.class);
    }
}
