package com.alvilin.client.delegate;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Ties a delegate interface to the bean it fronts: the name of the JNDI constant of its home and
 * the bean's remote interface. Read at run time by whoever builds delegates.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DelegateBean
{
    /**
     * Names the constant that holds the JNDI name, not the JNDI name itself.
     */
    String jndiConstant();

    /**
     * Given as a name string rather than as a Class value.
     */
    String remoteInterfaceName();
}
