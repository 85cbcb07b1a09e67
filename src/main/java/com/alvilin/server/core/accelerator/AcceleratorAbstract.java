/*
 * Empty abstract base for accelerator implementations; it adds nothing to the interface.
 */
package com.alvilin.server.core.accelerator;

public abstract class AcceleratorAbstract implements Accelerator {
}
