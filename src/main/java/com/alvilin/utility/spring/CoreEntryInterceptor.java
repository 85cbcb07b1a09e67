/*
 * Sets the inside-core flag for the duration of each intercepted call: true for an
 * AbstractDelegate target, false for an AbstractMessageListenerDelegate target, unchanged for
 * anything else.
 */
package com.alvilin.utility.spring;

import com.alvilin.client.delegate.common.AbstractDelegate;
import com.alvilin.core.TWEnvironment;
import com.alvilin.server.delegate.common.AbstractMessageListenerDelegate;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class CoreEntryInterceptor implements MethodInterceptor {

    public Object invoke(MethodInvocation methodInvocation) throws Throwable {
        boolean old = TWEnvironment.isInsideCore();
        try {
            Object thisObject = methodInvocation.getThis();
            if (thisObject instanceof AbstractDelegate) {
                TWEnvironment.setInsideCore(true);
            }
            else if (thisObject instanceof AbstractMessageListenerDelegate) {
                TWEnvironment.setInsideCore(false);
            }
            return methodInvocation.proceed();
        } finally {
            // Restoring the saved value in finally lets nested calls unwind correctly even when
            // proceed throws.
            TWEnvironment.setInsideCore(old);
        }
    }

}
