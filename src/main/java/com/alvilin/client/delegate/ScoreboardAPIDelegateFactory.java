/*
 * Singleton factory for ScoreboardAPIDelegate that asks the Registry singleton for an
 * implementation on every newInstance call. Apart from its one eagerly created instance, the
 * factory keeps no state of its own.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class ScoreboardAPIDelegateFactory implements AbstractDelegateFactory<ScoreboardAPIDelegate> {

    private static final ScoreboardAPIDelegateFactory instance = new ScoreboardAPIDelegateFactory();

    public static ScoreboardAPIDelegateFactory getInstance() {
        return instance;
    }

    @Override
    public ScoreboardAPIDelegate newInstance() {
        return Registry.getInstance().getDelegate(ScoreboardAPIDelegate.class);
    }
}
