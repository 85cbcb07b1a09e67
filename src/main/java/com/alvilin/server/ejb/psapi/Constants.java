/*
 * Holds the resource bundle name as a static constant.
 */
package com.alvilin.server.ejb.psapi;

public class Constants
{

    /**
     * Resource bundle name.
     */
    final public static String RESOURCE_BUNDLE_NAME = "ProcessPortal";

    protected Constants()
    {
    }

}
