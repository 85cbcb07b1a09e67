/*
 * Marker annotation naming an EJB implementation class and delegate interface.
 */
package com.alvilin.server;

public @interface CoreBean {
    String ejbImplClassName() default "";
    String delegateInterfaceName() default "";
}
