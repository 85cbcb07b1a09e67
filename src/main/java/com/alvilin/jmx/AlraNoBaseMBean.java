package com.alvilin.jmx;

/**
 * Management interface common to the server's JMX beans.
 */
public interface AlraNoBaseMBean
{
    /**
     * The only attribute JMX sees through this interface. Other public methods of AlraNoBase are
     * not part of the management interface.
     */
    String getDisplayName();
}
