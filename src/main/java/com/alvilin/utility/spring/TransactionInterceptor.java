/*
 * Applies transaction settings from a TransactionType annotation to intercepted calls by routing
 * them through ProgrammaticTransactionSupport.execute. The annotation is looked up first on the
 * target class's method with the same name and parameter types, so one placed on the
 * implementation counts. If that method has none, the annotation on the target class is used. When
 * there is no target or no annotation, the call proceeds with no transaction handling.
 */
package com.alvilin.utility.spring;

import com.alvilin.core.AlraNoCallable;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class TransactionInterceptor implements MethodInterceptor {

    private static final Logger logger = Logger.getLogger(TransactionInterceptor.class);
    private final ProgrammaticTransactionSupport pts;

    public TransactionInterceptor(ProgrammaticTransactionSupport pts) {
        this.pts = pts;
    }

    public Object invoke(final MethodInvocation invocation) throws Throwable {
    	Method method = invocation.getMethod();
        Object targetObject = invocation.getThis();
        TransactionType type = null;
        if (targetObject != null) {
            Class<?> targetClass = targetObject.getClass();
            // getMethod sees only public methods, so the intercepted method must be public on the
            // target class or NoSuchMethodException is thrown.
            Method directMethod = targetClass.getMethod(method.getName(), method.getParameterTypes());
            type = directMethod.getAnnotation(TransactionType.class);
            if (type == null) {
                type = targetClass.getAnnotation(TransactionType.class);
            }
        }
        if (type != null) {
            DefaultTransactionDefinition definition = new DefaultTransactionDefinition(type.propagation().value());
            // A timeout of 0 or less leaves the definition's default in place, so
            // executeInNewTransaction substitutes defaultTimeoutSeconds.
            if (type.timeoutSeconds() > 0) {
                definition.setTimeout(type.timeoutSeconds());
            }
            definition.setReadOnly(type.readOnly());
            // The annotation's default retry limit of -1 equals UNSPECIFIED_RETRY_LIMIT, so
            // unannotated limits fall back to defaultRetryLimit.
            return pts.execute(definition, type.retryOnDeadlockLimit(), new AlraNoCallable<Object, Throwable>() {
                @Override
                public Object call() throws Throwable {
                    return invocation.proceed();
                }
            });
        } else {
            return invocation.proceed();
        }
    }

}
