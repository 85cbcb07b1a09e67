/*
 * Eagerly created singleton factory; newInstance returns whatever UserStatusServicesDelegate the
 * Registry supplies for that interface.
 */
package com.alvilin.client.delegate;

import com.alvilin.client.delegate.common.AbstractDelegateFactory;
import com.alvilin.core.Registry;

public class UserStatusServicesDelegateFactory implements AbstractDelegateFactory<UserStatusServicesDelegate> {

    private static final UserStatusServicesDelegateFactory instance = new UserStatusServicesDelegateFactory();

    public static UserStatusServicesDelegateFactory getInstance() {
        return instance;
    }

    /**
     * Asks the Registry on every call; whether the same object comes back each time depends on the
     * Registry.
     */
    public UserStatusServicesDelegate newInstance() {
        return Registry.getInstance().getDelegate(UserStatusServicesDelegate.class);
    }
}
