/*
 * Empty serializable class with no fields, so its instances carry no settings.
 */
package com.alvilin.core.config.server;

public class InstrumentationConfig implements java.io.Serializable
{
}
