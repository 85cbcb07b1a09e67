/*
 * Empty serializable bean; with no declared serialVersionUID, the JVM computes one.
 */
package com.alvilin.core.config.server;

public class TransformationsConfig implements java.io.Serializable
{
}
