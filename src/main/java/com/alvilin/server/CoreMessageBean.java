/*
 * Marker annotation naming an EJB implementation class.
 */
package com.alvilin.server;

public @interface CoreMessageBean {
    String ejbImplClassName() default "";
}
